/*
 * Fetches a list of UploadConfig entries with a POST to "cwt/hd" carrying the current user id, and
 * shows each entry as an HDView tile in a FlowLayout. A load runs on create, on pull-to-refresh,
 * and on resume when AppContext.needRefreshHuodong is set. Tapping a tile opens
 * CWHuodongDataListAct with that entry's fields passed as extras.
 */
package com.minotra.padshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.UploadConfig;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.view.FlowLayout;
import com.minotra.sharedme.view.HDView;

import java.util.ArrayList;

import unnamed.InjectView;

public class CWHuodongAct extends com.minotra.sharedme.impl.BaseActivity {

	
	@InjectView(id = R.id.pull_refresh_scrollview )
	private PullToRefreshScrollView scrollView;
	@InjectView
	private FlowLayout flowLayout;
	/**
	 * Holds the result of the last successful load and is replaced as a whole each time.
	 */
	ArrayList<UploadConfig> uploadConfigs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.cw_act_huodong);
		setTitle("发现");
		btnLeft.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
		// A pull reloads directly without calling setRefreshing, since the pull itself is already
		// showing the indicator.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData(CWHuodongAct.this);
			}
		});
		// Called before every load, at creation and on a flagged resume. onRefreshComplete()
		// follows when the request finishes.
		scrollView.setRefreshing();
		loadUploadConfigs();
	};

	@Override
	public void btnright2Click() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before loading, so each time it is set it triggers only one reload.
		if(AppContext.needRefreshHuodong){
			AppContext.needRefreshHuodong = false;
			scrollView.setRefreshing();
			loadUploadConfigs();
		}
	}

	private void loadUploadConfigs(){
		HttpClent<UploadConfig> httpClent  = new HttpClent<UploadConfig>(getApplicationContext());
		httpClent.setGenericClass(UploadConfig.class);
		httpClent.setHttpCallBack(new HttpCallBack<UploadConfig>() {
			@Override
			public void onFinish() {
				closeLoadingDialog();
				scrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast(strMsg);
			}

			@Override
			public void onSuccess(Object obj, Object[] paras) {
				uploadConfigs = (ArrayList<UploadConfig>) obj;
				// The old tiles are removed first, so a reload replaces the list rather than
				// appending to it. idx becomes the position reported back through onItemClick.
				flowLayout.removeAllViews();
				int idx = 0;
				for (UploadConfig uc: uploadConfigs) {
					HDView h = new HDView(CWHuodongAct.this);
					h.setData(idx, uc);
					h.setListener(itemCallback);
					flowLayout.addView(h);
					idx ++;
				}
			}
		});
		String sUserId = AppContext.getCurrentUserId();
		httpClent.setUrlPath("cwt/hd");
		httpClent.addParam("cunid", sUserId);
		httpClent.addNode("data", UploadConfig.class);
		httpClent.setLogTag("leju");
		httpClent.sendPostRequest();
	}

	public static void refreshData(CWHuodongAct activity){
		activity.loadUploadConfigs();
	}
	/**
	 * The tapped entry's category, list and upload URLs and its hint texts are passed as extras,
	 * and the new screen slides in from the right.
	 */
	private HDView.IViewCallback itemCallback = new HDView.IViewCallback() {
		@Override
		public void onItemClick(int position, UploadConfig item){
			Intent intent = new Intent(CWHuodongAct.this, CWHuodongDataListAct.class);
			intent.putExtra("TAG_CATAGORY", item.catagory);
			intent.putExtra("TAG_DATALIST_URL", item.datalist);
			intent.putExtra("TAG_UPDLOAD_URL", item.upload);
			intent.putExtra("K_TITLE_HIT", item.title);
			intent.putExtra("K_SUBJECT_HIT", item.subject);
			intent.putExtra("K_SAYSOMETHING_HIT", item.content);
			intent.putExtra("K_POST_HIT", item.posthit);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
