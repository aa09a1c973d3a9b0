/*
 * Drives a selection screen with two toggleable options (top and bottom), an intro guide animation
 * and a 10-second idle timeout. Toggle clicks flip topVisible or bottomVisible and call
 * refreshControls, which shows or hides each line, blinks the matching image and restarts the
 * timeout; unless guideLocked is set, it also cancels and hides the guide. When at least one
 * option is on, the middle button plays a spark animation, and 2 s later 4098 resets the toggles
 * and opens the video screen with videoType. All timing runs through one handler whose message
 * codes form a chain.
 */
package com.minotra.padshow.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jstar.plus.R;

import unnamed.ImmersiveHelper;

public class Fullscreen5Activity extends Activity {

	/**
	 * Passed as the "vtype" extra to the video screen, which turns "hh" into the file name
	 * yg_hh.mp4.
	 */
	public String videoType = "hh";

	public boolean topVisible = false;
	public boolean bottomVisible = false;
	// 为 true 时刷新控件不会中断引导动画
	public boolean guideLocked = false;

	public ImageView leftSpark = null;
	public ImageView rightSpark = null;

	public ImageView textImage = null;
	public ImageView fdjImage = null;
	public ImageView evImage = null;

	public ImageView fdjLine = null;
	public ImageView evLine = null;
	public ImageView hhLine = null;

	/**
	 * 4097 is the idle timeout: it reposts itself every 10000 ms and finishes the activity when
	 * autoFinish is true.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4097:
				/**
				 * 界面超时自动返回主页
				 */
				Fullscreen5Activity.this.handler.removeMessages(msg.what);
				Fullscreen5Activity.this.handler.sendEmptyMessageDelayed(4097,
						10000);
				if (autoFinish) {
					Fullscreen5Activity.this.handler.removeMessages(4097);
					Fullscreen5Activity.this.finish();
				}

				break;
			}

			if (msg.what == 4098) {

				rightSpark.clearAnimation();
				leftSpark.clearAnimation();

				topVisible = false;
				bottomVisible = false;
				// refreshControls reposts 4097, so the removal below must come after it; otherwise
				// the timeout would finish this screen while the video screen is open.
				refreshControls();

				autoFinish = false;
				handler.removeMessages(4097);

				Intent intent = new Intent(Fullscreen5Activity.this,
						Fullscreen4Activity.class);
				intent.putExtra("vtype", videoType);
				startActivity(intent);
			}

			// Guide chain started from onCreate: 4099 at 1 s stops the intro blinks, then
			// 0x00020001 100 ms later shows guide1. 0x00020002 and 0x00020003 follow 2 s apart and
			// swap in guide2 and guide3, and 0x00080000 hides guide3 2 s after that, about 7.1 s
			// after creation.
			if (msg.what == 4099) {
				stopBlink(fdjImage);
				stopBlink(evImage);
				stopBlink(textImage);
				handler.sendEmptyMessageDelayed(0x00020001, 100);
			}

			if (msg.what == 0x00020001) {
				handler.removeMessages(msg.what);
				handler.sendEmptyMessageDelayed(0x00020002, 2000);
				guide1.setVisibility(View.VISIBLE);
				startBlink(guide1);
			}

			if (msg.what == 0x00020002) {
				handler.removeMessages(msg.what);
				handler.sendEmptyMessageDelayed(0x00020003, 2000);
				guide1.setVisibility(View.GONE);
				guide2.setVisibility(View.VISIBLE);
				stopBlink(guide1);
				startBlink(guide2);
			}
			if (msg.what == 0x00020003) {
				handler.removeMessages(msg.what);
				handler.sendEmptyMessageDelayed(0x00080000, 2000);
				stopBlink(guide1);
				stopBlink(guide2);
				guide1.setVisibility(View.GONE);
				guide2.setVisibility(View.GONE);
				guide3.setVisibility(View.VISIBLE);
				startBlink(guide3);
			}

			if (msg.what == 0x00080000) {
				stopBlink(guide1);
				stopBlink(guide2);
				stopBlink(guide3);
				guide3.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	public boolean autoFinish = true;

	public final void startBlink(View view) {
		if (null == view) {
			return;
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	public final void stopBlink(View view) {
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}

	/**
	 * Applies topVisible and bottomVisible to the lines and blinking images. Every call restarts
	 * the 10 s timeout, so any toggle counts as activity.
	 */
	public final void refreshControls() {
		// Cancelling the four guide messages stops the chain at whatever step it reached, so
		// toggling during the intro ends the guide.
		if (!guideLocked) {
			handler.removeMessages(0x00020001);
			handler.removeMessages(0x00020002);
			handler.removeMessages(0x00020003);
			handler.removeMessages(0x00080000);
			stopBlink(guide1);
			stopBlink(guide2);
			stopBlink(guide3);
			guide1.setVisibility(View.GONE);
			guide2.setVisibility(View.GONE);
			guide3.setVisibility(View.GONE);
		}

		fdjLine.setVisibility(topVisible ? View.VISIBLE : View.GONE);
		evLine.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
		if (topVisible)
			startBlink(fdjImage);
		else
			stopBlink(fdjImage);
		if (bottomVisible)
			startBlink(evImage);
		else
			stopBlink(evImage);

		handler.removeMessages(4097);
		handler.sendEmptyMessageDelayed(4097, 10000);
	}

	public ImageView guide1;
	public ImageView guide2;
	public ImageView guide3;

	public View contentView;
	public View controlsView;

	public boolean controlsVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen5);
		controlsVisible = true;
		controlsView = findViewById(R.id.fullscreen_content_controls);
		contentView = findViewById(R.id.fullscreen_content);

		evLine = (ImageView) findViewById(R.id.imgView_line_ev);

		hhLine = (ImageView) findViewById(R.id.imgView_line_hh);
		hhLine.setVisibility(View.GONE);

		fdjLine = (ImageView) findViewById(R.id.imgView_line_fdj);

		leftSpark = (ImageView) findViewById(R.id.imgView_lz_l);
		rightSpark = (ImageView) findViewById(R.id.imgView_lz_r);

		textImage = (ImageView) findViewById(R.id.imgView_text);
		fdjImage = (ImageView) findViewById(R.id.imgView_fdj);
		evImage = (ImageView) findViewById(R.id.imgView_ev);

		guide1 = (ImageView) findViewById(R.id.imageview_yd_1);
		guide2 = (ImageView) findViewById(R.id.imageview_yd_2);
		guide3 = (ImageView) findViewById(R.id.imageview_yd_3);
		guide1.setVisibility(View.GONE);
		guide2.setVisibility(View.GONE);
		guide3.setVisibility(View.GONE);

		findViewById(R.id.btn_top).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				topVisible = !topVisible;
				refreshControls();
			}
		});
		findViewById(R.id.btn_bottom).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						bottomVisible = !bottomVisible;
						refreshControls();
					}
				});
		findViewById(R.id.btn_mid).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With neither option on, the button does nothing; each accepted press queues one
				// 4098 for 2000 ms after the spark animation starts.
				if (bottomVisible || topVisible) {
					leftSpark.clearAnimation();
					Animation animation = AnimationUtils.loadAnimation(
							Fullscreen5Activity.this, R.anim.tip);
					animation.setInterpolator(new LinearInterpolator());
					leftSpark.startAnimation(animation);

					rightSpark.clearAnimation();
					Animation animation2 = AnimationUtils.loadAnimation(
							Fullscreen5Activity.this, R.anim.tip);
					animation2.setInterpolator(new LinearInterpolator());
					rightSpark.startAnimation(animation2);
					/**
					 * 播放视频
					 */
					handler.sendEmptyMessageDelayed(4098, 2000);
				}
			}
		});

		contentView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (controlsVisible) {
					hideControls();
				} else {
					hideControls();
				}
			}
		});

		View dummyButton = findViewById(R.id.dummy_button);
		dummyButton.setVisibility(View.GONE);

		ImmersiveHelper.init();
		refreshControls();
		startBlink(fdjImage);
		startBlink(evImage);
		startBlink(textImage);
		handler.sendEmptyMessageDelayed(4099, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		rightSpark.clearAnimation();
		leftSpark.clearAnimation();
		topVisible = false;
		bottomVisible = false;
		refreshControls();
		autoFinish = true;
		handler.removeMessages(4097);
		handler.sendEmptyMessageDelayed(4097, 10000);
	}

	/**
	 * Hides the action bar when one exists, then the controls panel, and records that in
	 * controlsVisible.
	 */
	public final void hideControls() {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}
		controlsView.setVisibility(View.GONE);
		controlsVisible = false;
	}

}
