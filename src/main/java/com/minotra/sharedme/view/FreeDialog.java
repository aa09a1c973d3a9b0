/*
 * A two-button dialog with a title, message and image, built from view_dialog, whose annotated
 * fields are bound by ImageUtils.inject. The annotations' onClicK values name confim and
 * cancelDialog. Both methods first cancel the dialog and then call the matching optional callback.
 * The text setters hide a title or button when given empty text.
 */
package com.minotra.sharedme.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jstar.plus.R;

import unnamed.ImageUtils;
import unnamed.InjectView;

public class FreeDialog extends Dialog {

	@InjectView(id = R.id.dialog_title)
	public TextView title;

	@InjectView(id = R.id.dialog_msg)
	public TextView message;

	@InjectView(id = R.id.dialog_imageview)
	public ImageView imageView;

	@InjectView(id = R.id.dialog_left_btn, onClicK = "confim")
	public Button confim;

	@InjectView(id = R.id.dialog_right_btn, onClicK = "cancelDialog")
	public Button cancle;

	public ConfirmCallBack mConfirmBack = null;
	public CancelCallBack mCancelBack = null;

	public FreeDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(View.inflate(context, R.layout.view_dialog, null));
		// Runs after setContentView so the inflated layout with these ids is already in place.
		ImageUtils.inject(this);
	}

	public void cancelDialog() {
		// The dialog is cancelled before the callback runs, so any OnCancelListener fires first.
		cancel();
		if (null != mCancelBack) {
			mCancelBack.onCancelBack();
		}
	}

	public void confim() {
		// This also goes through cancel(), so a cancel listener runs on confirm too.
		cancel();
		if (null != mConfirmBack) {
			mConfirmBack.onCallBack();
		}
	}

	/** 设置Callback */
	public void setCancelCallBack(CancelCallBack cancleback) {
		this.mCancelBack = cancleback;
	}

	/** 设置Callback */
	public void setConfirmCallBack(ConfirmCallBack confirmback) {
		this.mConfirmBack = confirmback;
	}
	
	/** 设置左侧按钮文字 */
	public void setLeftBtnText(String str) {
		// Null or empty text hides the button, and a later non-empty call sets its text without
		// making it visible again.
		if (TextUtils.isEmpty(str)) {
			confim.setVisibility(View.GONE);
		} else {
			confim.setText(str);
		}
	}

	/** 设置信息 */
	public void setMessage(String str) {
		message.setText(str);
	}
	
	/** 设置右侧按钮文字 */
	public void setRightBtnText(String str) {
		if (TextUtils.isEmpty(str)) {
			cancle.setVisibility(View.GONE);
		} else {
			cancle.setText(str);
		}
	}

	/** 设置标题 */
	public void setTitle(String str) {
		if (TextUtils.isEmpty(str)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(str);
		}
	}

	/** 接口 */
	public interface ConfirmCallBack {
		public void onCallBack();
	}

	public interface CancelCallBack {
		public void onCancelBack();
	}
}
