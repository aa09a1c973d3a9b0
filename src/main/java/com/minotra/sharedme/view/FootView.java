/*
 * Inflates a footer layout with a progress bar and a status text, and switches it between loading,
 * error, no-more-data and hidden states. Callers attach the view from getLayout() and then call
 * one state method at a time. Only loadingData shows the progress bar again after errorMsg or
 * noMoreDate hides it.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jstar.plus.R;

public class FootView {
	public View footView;
	public ProgressBar mProgressBar;
	public TextView mActionText;
	public Context mContext;

	public FootView(final Context context) {
		this.mContext = context;
		// With a null parent the root's layout_ attributes are not applied until the view is
		// attached to a container.
		this.footView = LayoutInflater.from(context).inflate(
				R.layout.view_foot_loading, null);
		mActionText = (TextView) footView.findViewById(R.id.action_text);
		mProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar2);
	}

	public void errorMsg(String msg) {
		footView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mActionText.setText(msg);
	}

	/** 子View */
	public View getLayout() {
		return this.footView;
	}

	/** 加载数据 */
	public void loadingData() {
		footView.setVisibility(View.VISIBLE);
		// Re-shows the bar that errorMsg or noMoreDate set to GONE.
		footView.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
		((TextView) footView.findViewById(R.id.action_text))
				.setText(mContext.getString(R.string.hint_data_loading));
	}

	/** 无数据，隐藏底部视图 */
	public void noDate() {
		// Hides the whole footer and leaves the children's visibility unchanged, so a later state
		// call must reset them.
		footView.setVisibility(View.GONE);
	}

	public void noMoreDate() {
		footView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mActionText.setText(mContext.getString(R.string.hint_data_nomore));
	}
}
