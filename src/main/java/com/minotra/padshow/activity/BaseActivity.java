/*
 * An abstract base activity that runs deferred work through one Handler on the main looper. The
 * post methods replace any pending message with the same code, and the handler calls the matching
 * hook. Subclasses must implement onCheckPermissions and onInitialize, while the other hooks
 * default to doing nothing. The class also offers alpha fades built on ObjectAnimator that report
 * back through onFadeInFinished and onViewHidden, a screen size read once and cached, and a fade
 * transition applied on every resume.
 */
package com.minotra.padshow.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jstar.plus.R;

public abstract class BaseActivity extends Activity {

	/**
	 * Because the handler is bound to the main looper, every hook runs on the UI thread whichever
	 * thread posts. Each case drops the queued copies of its code before calling its hook, so a
	 * burst of identical messages runs the hook once.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_PERMISSION:
				mainHandler.removeMessages(MSG_CHECK_PERMISSION);
				onCheckPermissions();
				break;
			case MSG_INITIALIZE:
				mainHandler.removeMessages(MSG_INITIALIZE);
				onInitialize();
				break;
			case MSG_RESTART:
				mainHandler.removeMessages(MSG_RESTART);
				onRestartRequest();
				break;
			case MSG_EXTRA:
				mainHandler.removeMessages(MSG_EXTRA);
				onExtraEvent();
				break;
			case MSG_TIMEOUT:
				mainHandler.removeMessages(MSG_TIMEOUT);
				onTimeout();
				break;
			case MSG_TOAST:
				mainHandler.removeMessages(MSG_TOAST);
				// A null obj is ignored. Otherwise the text goes to showMessage, which does
				// nothing unless a subclass overrides it.
				Object obj = msg.obj;
				if(obj != null){
					showMessage(obj.toString());
				}
				break;
            case MSG_UPDATE:
                mainHandler.removeMessages(MSG_UPDATE);
				int data = msg.arg1;
				onUpdate();
                break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * These codes only need to be distinct within this handler; other activities' handlers keep
	 * their own message codes.
	 */
	public static final int MSG_CHECK_PERMISSION = 65537;
	public static final int MSG_INITIALIZE = 65538;
	public static final int MSG_RESTART = 65539;
	public static final int MSG_EXTRA = 65540;
	public static final int MSG_TIMEOUT = 65541;
	public static final int MSG_TOAST = 65542;
    public static final int MSG_UPDATE = 65543;

	/**
	 * This is the display hook for MSG_TOAST text and is empty here.
	 */
	protected void showMessage(String message) {

	}

	public static void showKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		// The view takes focus before the keyboard is requested, so the input attaches to it.
		if (inputMethodManager != null) {
			view.requestFocus();
			inputMethodManager.showSoftInput(view, 0);
		}
	}

	/**
	 * Any pending timeout is replaced. For example, calling postTimeout(2000) twice 1 s apart
	 * fires onTimeout once, 2 s after the second call.
	 */
	public void postTimeout(int milli) {
		if (mainHandler.hasMessages(MSG_TIMEOUT)) {
			mainHandler.removeMessages(MSG_TIMEOUT);
		}
		mainHandler.sendMessageDelayed(
				mainHandler.obtainMessage(MSG_TIMEOUT), milli);
	}

	public void showViewById(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The view is made visible before the animation starts. A zero duration shows it at once and
	 * never calls onFadeInFinished.
	 */
	public void fadeIn(final View v, long duration) {
		v.setVisibility(View.VISIBLE);

		if (duration == 0) {
			return;
		}

		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.0F, 1.0F);
		animator.setDuration(duration);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				onFadeInFinished();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animator.start();
	}

	public void fadeOutDefault(View v) {
		fadeOut(v, 1000);
	}

	public void fadeInDefault(View v) {
		fadeIn(v, 1000);
	}

	/**
	 * A zero duration hides the view at once without calling onViewHidden. Otherwise GONE and
	 * onViewHidden follow onAnimationEnd, which Animator also delivers after a cancel.
	 */
	public void fadeOut(View v, long duration) {

		if (duration == 0) {
			v.setVisibility(View.GONE);
			return;
		}

		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1.0F, 0.0F);
		animator.setDuration(duration);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				v.setVisibility(View.GONE);
				onViewHidden(v);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animator.start();
		}

	protected void onViewHidden(View v) {
	}

	/**
	 * Only a positive repeatCount is applied, which gives repeatCount + 1 passes. For example,
	 * 1000 ms with 10 repeats runs about 11 s, and since each pass restarts from alpha 0 the view
	 * blinks. onFadeInFinished fires once, at the very end.
	 */
	public void fadeInRepeat(final View v, long duration, int repeatCount) {
		v.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.0F, 1.0F);
		animator.setDuration(duration);
		if (repeatCount > 0) {
			animator.setRepeatCount(repeatCount);
		}
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				onFadeInFinished();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animator.start();
	}

	protected void onFadeInFinished() {

	}

	public void hideViewById(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void postInitializeDelayed(long milli) {
		if (mainHandler.hasMessages(MSG_INITIALIZE)) {
			mainHandler.removeMessages(MSG_INITIALIZE);
		}
		mainHandler.sendMessageDelayed(
				mainHandler.obtainMessage(MSG_INITIALIZE), milli);
	}

	public void postPermissionCheckDelayed(long milli) {
		if (mainHandler.hasMessages(MSG_CHECK_PERMISSION)) {
			mainHandler.removeMessages(MSG_CHECK_PERMISSION);
		}
		mainHandler.sendMessageDelayed(
				mainHandler.obtainMessage(MSG_CHECK_PERMISSION), milli);
	}

	protected abstract void onCheckPermissions();

	protected abstract void onInitialize();

	protected void onRestartRequest() {
	}

    protected void onUpdate() {
    }

	protected void onTimeout() {
	}

	protected void onExtraEvent() {
	}

	/**
	 * A width of 0 means the size has not been read yet. Once read, the values stay as they were
	 * on that first call.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private void initScreenSize() {
		if (screenWidth == 0) {
			final WindowManager manager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			final DisplayMetrics metrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
	}

	public int getScreenHeight() {
		initScreenSize();
		return screenHeight;
	}

	public int getScreenWidth() {
		initScreenSize();
		return screenWidth;
	}

	/**
	 * These two methods fix the default delays at 100 ms for initialization and 10 ms for the
	 * permission check.
	 */
	public void postInitialize() {
		postInitializeDelayed(100);
	}

	public void postPermissionCheck() {
		postPermissionCheckDelayed(10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 设置Activity转场动画效果（淡入淡出）
		overridePendingTransition(R.anim.appear, R.anim.disappear);
	}

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
