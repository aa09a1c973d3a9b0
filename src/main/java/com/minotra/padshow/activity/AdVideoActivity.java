/*
 * Loops the first video listed by AdFlashMeta.getRes() over a cover image picked by screen
 * orientation, and adds each stretch of playback time to an hourly counter in preferences.
 * onCreate wires the buttons and checks a stored end date or launch counter; on pass it registers
 * the download callback and USB listener, then starts playback, with a second attempt posted 2 s
 * later. playVideo and the handler share the playing flag: while a video runs, or while its file
 * is missing, playVideo re-posts MSG_PLAY every 5 s, and the completion listener clears the flag
 * so the next call restarts the video.
 */
package com.minotra.padshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdFlashMeta;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AdListener;
import unnamed.DateUtil;
import unnamed.DownloadCallback;
import unnamed.HideOnAnimationEndListener;
import unnamed.ImmersiveHelper;

public class AdVideoActivity extends Activity {

	/**
	 * Target of MSG_PARSE_FLAG text updates; clicking it opens the goods grid at index 0 with
	 * showGrid 1.
	 */
	Button dummyButton;
	AdFlashMeta adMeta;
	/**
	 * Wall-clock millis when the current playback began; 0 means no unsaved time, and savePlayTime
	 * sets it back to 0 after banking.
	 */
	private long startTime = 0L;
	private String logTag = "AdVideoActivity";
	/**
	 * Set by playVideo when it starts a video, and cleared on completion and when onResume finds
	 * the view idle; while true, playVideo only reschedules itself.
	 */
	boolean playing = false;

	/**
	 * Banks the finished run first, then clears the flag so playVideo gets past its busy check and
	 * starts the same first entry again.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			saveActivityPlayTime(AdVideoActivity.this);
			playing = false;
			playVideo();
		}
	};
	/**
	 * When true, playVideo passes the path to setVideoPath instead of a parsed URI, and the path
	 * is used only if that file exists.
	 */
	private boolean useLocalFile=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen1);

		/********横竖屏显示的不同图片********/
		final ImageView imgView = (ImageView) findViewById(R.id.imgView);
		// Landscape loads the "adimgl" image and portrait loads "adimg"; any other orientation
		// value leaves the image view as the layout set it.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			String localIdPath = AppContext.getStringPref("adimgl");
			ImmersiveHelper.getInstance().loadInto(localIdPath, imgView);
        }
	    else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	String localIdPath = AppContext.getStringPref("adimg");
			ImmersiveHelper.getInstance().loadInto(localIdPath, imgView);
        }
		/*********************************/

		dummyButton = (Button) findViewById(R.id.dummy_button);
		dummyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
		    	openGoodsGridAt(AdVideoActivity.this, 0, 1);
            }
        });

		Button btn = (Button) findViewById(R.id.regButton);
		
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// The register button gets a fifth of each screen dimension; for example, 1920x1080 gives
		// 384x216. Only a long press on it stops playback.
		ViewGroup.LayoutParams p = btn.getLayoutParams();
		p.width = width / 5;
		p.height = height / 5;
		btn.setLayoutParams(p);
		btn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						stopActivityPlayback(AdVideoActivity.this);
						return true;
					}
		});

		boolean exit = true;
		// false once the allowed number of runs without an end date is used up
		boolean runAllowed = true;
		// With no stored end date, the launch counter cur_run is compared with the max_run value
		// read here. Below it, the counter is bumped and a fixed end date stands in for the stored
		// one.
		String overDate = AppContext.getStringPref("over_date");
		if (overDate.length() == 0) {
			final int maxRun = AppContext.getIntPref("max_run");
			if(maxRun == 0) AppContext.putIntPref("max_run", 10);
			int curRun = AppContext.getIntPref("cur_run");
			if (curRun < maxRun) {
				AppContext.putIntPref("cur_run", curRun + 1);
				overDate = "2018-12-01";
			} else {
				runAllowed = false;
			}
		}
		if(runAllowed){
			long curTime = new Date().getTime();
			try {
				// The screen stays open only if the end date parses and lies after now. A parse
				// exception is swallowed and leaves exit true, so the activity finishes.
				if (DateUtil.parse(overDate).getTime() > curTime) {
					exit = false;
				}
			} catch (Exception e) {
			}
		}
		// Returning here skips the handler posts, callback and listener setup below, so a rejected
		// launch leaves nothing scheduled.
		if (exit) {
			finish();
			return;
		}

		adMeta = AdFlashMeta.getInstance();
		adMeta.setDownloadCallback(1048576,
				new DownloadCallback(this));
		// This runs alongside the direct playVideo call. If that call started a video, this
		// message finds playing true and begins the 5 s recheck cycle.
		handler.sendEmptyMessageDelayed(MSG_PLAY, 2000);
		AppContext.instance.setUsbPickListener(new AdListener(this));
	    playVideo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad center opens the grid with showGrid 0, and every key still reaches the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			openGoodsGridAt(AdVideoActivity.this, 0, 0);
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		
		// The view is paused where it supports pausing and stopped otherwise, and the elapsed time
		// is banked either way.
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		if(videoView.isPlaying()){
			if(videoView.canPause()) videoView.pause();
			else videoView.stopPlayback();
		}
		savePlayTime();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// The busy flag is cleared only when the view is idle, which forces playVideo to start the
		// video again.
		if(!videoView.isPlaying()) {
			playing=false;
			playVideo();
		}
		AppContext.instance.requireRegistered(this);
	}

	@Override
	protected void onDestroy() {
		// The 5 s play check ends with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 停止播放，断开websocket。
	 */
	private void stopPlayback(){

		// The websocket is closed only if it exists and is open. Playback is then paused, its time
		// banked, and the room id cleared.
		if (AppContext.webSocket != null)
			if (AppContext.webSocket.isOpen())
				AppContext.webSocket.close();
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.pause();
		savePlayTime();
		AppContext.setRoomId("");

		AppContext.instance.requireRegistered(this);
	}

	private void savePlayTime() {
		// The guard makes repeated saves harmless. onPause followed by startGoodsGrid, for
		// example, counts the run only once because the first save zeroes startTime.
		if (startTime <= 0) return;
		
		long playedMillis = System.currentTimeMillis() - startTime;
		// The key is "TAG_VIDEO_PLAY_TOTAL" plus the current hour, so time is credited to the hour
		// in which it is saved. For example, a stored "12000" plus 3000 ms played becomes "15000".
		String tag_play_ol_date = new java.text.SimpleDateFormat("yyyyMMddHH").format(new Date());
		String tag = "TAG_VIDEO_PLAY_TOTAL" + tag_play_ol_date;
		
		String totalTime = AppContext.getStringPref(this, tag);
		
		if(TextUtils.isEmpty(totalTime)) totalTime = "0";
		long total=Long.parseLong(totalTime);
		total+=playedMillis;
		AppContext.putStringPref(this, tag, String.valueOf(total));
		startTime = 0L;
	}

	private final int MSG_PLAY = 0X1000;
	private final int MSG_PARSE_FLAG = 0X10001;
	private final int MSG_STOP = 0X10002;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each retry case first drops queued copies of its code, so at most one retry is ever
			// pending. Status texts are all shown, in the order they were sent.
			switch (msg.what) {
			case MSG_PLAY:
				handler.removeMessages(MSG_PLAY);
				playVideo();
				break;
			case MSG_PARSE_FLAG:
				// Every playVideo call first posts a single space, which blanks the text, and then
				// posts the no-video text when it has nothing to play. The texts are applied in
				// the order they were posted.
				dummyButton.setText(msg.obj.toString());
				break;
			case MSG_STOP:
				handler.removeMessages(MSG_STOP);
				stopPlayback();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void playVideo() {
		// The text is set through the handler instead of directly on the button.
		Message msg = new Message();
		msg.what = MSG_PARSE_FLAG;
		msg.obj = " ";
		handler.sendMessage(msg);
			
		SparseArray<String> list = AdFlashMeta.getRes();
		// An empty list shows the no-video text and schedules no retry. Playback then resumes only
		// through an already queued MSG_PLAY, onResume or the completion listener.
		if(list.size() == 0){
			msg = new Message();
			msg.what = MSG_PARSE_FLAG;
			msg.obj = "无视频";
			handler.sendMessage(msg);
			return;
		}
		String path = list.valueAt(0);
		File file = new File(path);
		// A listed but missing file schedules a retry 5 s out. Unlike the busy branch below, it
		// does not drop an MSG_PLAY that is already queued.
		if (!file.exists()) {
			msg = new Message();
			msg.what = MSG_PARSE_FLAG;
			msg.obj = "无视频";
			handler.sendMessage(msg);
			handler.sendEmptyMessageDelayed(MSG_PLAY, 5000);
			return;
		}
		// Any queued MSG_PLAY is replaced with one 5 s out, so at most one is pending and the
		// check repeats for as long as the video plays.
		if (playing) {
			handler.removeMessages(MSG_PLAY);
			handler.sendEmptyMessageDelayed(MSG_PLAY, 5000);
			return;
		}

		Uri uri = Uri.parse(path);
		String localPath = null;
		if(useLocalFile) {
			File localFile = new File(path);
			if (localFile.exists()) {
				localPath = localFile.getPath();
			}
		}
		final VideoView videoView = (VideoView) findViewById(R.id.videoView);
		if (useLocalFile) {
			videoView.setVideoPath(localPath);
		} else {
			videoView.setVideoURI(uri);
		}
		videoView.requestFocus();
		videoView.start();
		playing = true;
		videoView.setOnCompletionListener(completionListener);
		// Any unsaved earlier run is banked before startTime is overwritten. After the completion
		// listener this call is a no-op, because startTime is already 0.
		savePlayTime();
		startTime = System.currentTimeMillis();
		
		final ImageView imgView = (ImageView) findViewById(R.id.imgView);
		// The cover image fades from opaque to clear over 1 s, once, but only while it is visible.
		if(imgView.getVisibility() == View.VISIBLE){
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1000);
			animation.setRepeatCount(0);
			animation.setAnimationListener(new HideOnAnimationEndListener(this, imgView));
            
            imgView.clearAnimation();
            imgView.startAnimation(animation);
		}
	}

	/**
	 * These static entry points forward to private instance methods of the given activity.
	 */
	public static void stopActivityPlayback(AdVideoActivity activity){
		activity.stopPlayback();
	}
	
	public static void saveActivityPlayTime(AdVideoActivity activity){
		activity.savePlayTime();
	}

	/**
	 * This variant always passes showGrid 0.
	 */
	public static void openGoodsGrid(AdVideoActivity activity, long serialIndex){
		activity.startGoodsGrid(serialIndex, 0);
	}

	public static void openGoodsGridAt(AdVideoActivity activity, long serialIndex, int showGrid){
		activity.startGoodsGrid(serialIndex, showGrid);
	}

	private void startGoodsGrid(long serialIndex, int showGrid){
    	VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// Playback is paused and its time banked before any launch. A negative serialIndex only
		// pauses and starts nothing.
		if(videoView.canPause()) {
			videoView.pause();
		}
		savePlayTime();

		if(serialIndex >= 0){
			Intent intent = new Intent(AdVideoActivity.this, GoodsGridActivity.class);
			intent.putExtra("serial_index", serialIndex);
			intent.putExtra("show_grid", showGrid);
	    	startActivity(intent);
		}
	}
}
