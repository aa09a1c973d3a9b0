/*
 * Shows three tappable images and a blinking line image, and closes itself after an idle period. A
 * self-reposting handler message acts as a 10-second countdown: onResume arms it and sets
 * autoFinish, and when it fires with autoFinish still true the activity finishes. Tapping an image
 * or the btn_mt button clears autoFinish and cancels the countdown before starting another screen,
 * so this one stays on the back stack. onResume rearms the countdown on return.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.jstar.plus.R;

public class Fullscreen3Activity extends Activity {

	/**
	 * Each 4097 first reposts itself 10000 ms ahead. Then, if autoFinish is true, it cancels that
	 * repost and finishes. With autoFinish false it keeps ticking every 10 s without closing.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:
				/**
				 * 界面超时自动返回主页
				 */
				Fullscreen3Activity.this.handler.removeMessages(msg.what);
				Fullscreen3Activity.this.handler.sendEmptyMessageDelayed(4097,
						10000);
				if (autoFinish) {
					Fullscreen3Activity.this.handler.removeMessages(4097);
					Fullscreen3Activity.this.finish();
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean autoFinish = true;
	public ImageView linesImage;

	public OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The countdown and the blink are stopped before leaving so this screen does not
			// finish behind the next one; onResume restores both.
			autoFinish = false;
			handler.removeMessages(4097);
			stopBlink(linesImage);
			Object tagobj = v.getTag();
			// Each image's tag must hold an integer string such as "2"; a null or non-numeric tag
			// throws here.
			int vtype = Integer.parseInt(tagobj.toString());
			Intent intent = new Intent(Fullscreen3Activity.this,
					Fullscreen5Activity.class);
			intent.putExtra("vtype", vtype);
			startActivity(intent);
		}
	};

	public final void startBlink(View view) {
		if (null == view) {
			return;
		}
		// Alpha fades from 1 to 0.3 over 300 ms, then back in reverse, repeating forever, so one
		// full blink cycle takes 600 ms.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen3);
		findViewById(R.id.imgView1).setOnClickListener(clickListener);
		findViewById(R.id.imgView2).setOnClickListener(clickListener);
		findViewById(R.id.imgView3).setOnClickListener(clickListener);
		Button dumButton = (Button) findViewById(R.id.dummy_button);
		dumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				autoFinish = true;
				handler.removeMessages(4097);
				finish();
			}
		});
		findViewById(R.id.btn_mt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Fullscreen3Activity.this,
						Fullscreen6Activity.class);
				startActivity(intent);
				autoFinish = false;
				handler.removeMessages(4097);
			}
		});

		ImageView sp1 = (ImageView) findViewById(R.id.imgView_s1);
		ImageView sp2 = (ImageView) findViewById(R.id.imgView_s2);
		ImageView sp3 = (ImageView) findViewById(R.id.imgView_s3);
		linesImage = (ImageView) findViewById(R.id.imgView_lines);
		startBlink(linesImage);
	}

	@Override
	public void onResume() {
		super.onResume();
		autoFinish = true;
		handler.removeMessages(4097);
		handler.sendEmptyMessageDelayed(4097, 10000);
		startBlink(linesImage);
	}
}
