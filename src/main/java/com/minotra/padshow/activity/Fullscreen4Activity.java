/*
 * Plays a locally stored video chosen by the "vtype" string extra and closes after a fixed time.
 * onCreate builds the file path from the extra, or finishes at once when the extra is absent or
 * empty. Otherwise it posts message 4096 one second later. That message starts the video, fades
 * out the placeholder image and posts 8192 for two minutes later, and 8192 finishes the activity.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jstar.plus.R;

import unnamed.HideOnAnimationEndListener;
import unnamed.VideoCompletionListener;

public class Fullscreen4Activity extends Activity {

	public View contentView;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4096:
				handler.removeMessages(msg.what);
				Fullscreen4Activity _this = Fullscreen4Activity.this;
				// videoPath is always set before 4096 is posted, because onCreate returns without
				// posting when the extra is empty.
				Uri uri = Uri.parse(_this.videoPath);
				VideoView videoView = (VideoView) findViewById(R.id.videoView);
				videoView.setMediaController(new MediaController(_this));
				videoView.setOnCompletionListener(new VideoCompletionListener(
						_this));
				videoView.setVideoURI(uri);
				videoView.start();
				videoView.requestFocus();

				ImageView gif = (ImageView) findViewById(R.id.imgView);
				gif.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(_this,
						R.anim.disappear);
				animation.setInterpolator(new LinearInterpolator());
				animation.setAnimationListener(new HideOnAnimationEndListener(_this, gif));
				gif.startAnimation(animation);

				// 1000 * 120 ms is two minutes, counted from when playback is started here.
				_this.handler.sendEmptyMessageDelayed(8192, 1000 * 120);
				break;
			}

			if (msg.what == 8192) {
				Fullscreen4Activity.this.handler.removeMessages(msg.what);
				Fullscreen4Activity.this.finish();
			}
			super.handleMessage(msg);
		}
	};

	public int retries = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen4);

		contentView = findViewById(R.id.fullscreen_content);
		// An empty listener still marks the view clickable, so taps on the content area are
		// consumed and do nothing.
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		String vtype = "";
		Intent intent = getIntent();
		if (intent.hasExtra("vtype")) {
			vtype = intent.getStringExtra("vtype");
		}

		if (vtype.length() == 0) {
			finish();
			return;
		}

		// For example, a vtype of "hh" yields yg_hh.mp4 at the root of external storage.
		videoPath = Environment.getExternalStorageDirectory() + "/yg_" + vtype
				+ ".mp4";

		Button dummyButton = (Button) findViewById(R.id.dummy_button);
		dummyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		handler.sendEmptyMessageDelayed(4096, 1000);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public String videoPath = null;

}
