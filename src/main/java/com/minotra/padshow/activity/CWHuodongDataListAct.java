/*
 * Shows a list of items fetched from a server and lets the user open one or go on to create a new
 * post. onCreate copies its settings from the launching intent, then starts loadData. loadData
 * posts to dataListUrl and rebuilds flowLayout with one HDDataView per item from the reply's data
 * node. Pull-to-refresh calls the same loadData through reload. Tapping a tile opens its href in
 * CWWebViewActivity. The publish button forwards the hint texts and the upload URL to CWPostAct.
 */
package com.minotra.padshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.Activity;
import com.minotra.sharedme.bean.UploadConfig;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.impl.CWWebViewActivity;
import com.minotra.sharedme.view.FlowLayout;
import com.minotra.sharedme.view.HDDataView;

import java.util.ArrayList;

import unnamed.InjectView;

public class CWHuodongDataListAct extends com.minotra.sharedme.impl.BaseActivity {

	// bind activity property
	@InjectView(id = R.id.pull_refresh_scrollview)
	public PullToRefreshScrollView refreshLayout;
	@InjectView
	public FlowLayout flowLayout;
	@InjectView
	public ImageView loadingImage;

	// values
    public ArrayList<Activity> activities;
	
	/**
	 * title, subject, saySomething and postHint are read from the intent in onCreate and sent on
	 * unchanged to CWPostAct under the same keys.
	 */
	public String title;
	public String subject;
	public String saySomething;
	public String postHint;
	/**
	 * Defaults to 0 when the extra is absent, and 0 makes the publish button show a notice instead
	 * of opening CWPostAct.
	 */
	public int category;
	public String dataListUrl;
	public String uploadUrl;

	// item click opens the item's page
	public HDDataView.IViewCallback itemCallback = new HDDataView.IViewCallback() {

		@Override
		public void onItemClick(int index, Activity act) {
			
			// The tapped item's href and title are all the web page needs; the index argument is
			// not used.
			Intent i = new Intent(CWHuodongDataListAct.this,
					CWWebViewActivity.class);
			
			i.putExtra("url", act.href);
			i.putExtra("title", act.title);

			startActivity(i);
			CWHuodongDataListAct.this.overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};
	
	// -------------- implementation --------------------
	
	@Override
	public void btnright2Click() {
		if(category == 0){
			showTextMessage("提示", "本村站长尚未开通发布功能");
			return;
		}
		// CWPostAct reads these same key strings back, including TAG_UPDLOAD_URL, so a key renamed
		// here must be renamed there too.
		Intent intent = new Intent(CWHuodongDataListAct.this, CWPostAct.class);
		intent.putExtra("TAG_CATAGORY", category);
		intent.putExtra("TAG_UPDLOAD_URL", uploadUrl);
		intent.putExtra("K_TITLE_HIT", title);
		intent.putExtra("K_SUBJECT_HIT", subject);
		intent.putExtra("K_SAYSOMETHING_HIT", saySomething);
		intent.putExtra("K_POST_HIT", postHint);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addView(R.layout.cw_act_huodong_datalist);
        
        // get bundle
        this.title = getIntent().getStringExtra("K_TITLE_HIT");
        this.subject = getIntent().getStringExtra("K_SUBJECT_HIT");
        this.saySomething = getIntent().getStringExtra("K_SAYSOMETHING_HIT");
        this.postHint = getIntent().getStringExtra("K_POST_HIT");
        this.category = getIntent().getIntExtra("TAG_CATAGORY", 0);
        this.dataListUrl = getIntent().getStringExtra("TAG_DATALIST_URL");
        this.uploadUrl = getIntent().getStringExtra("TAG_UPDLOAD_URL");
        
        setTitle(title);
        
        btnLeft.setVisibility(View.VISIBLE);
		setButtonText(btnRight2, "发布");
		
		// onSuccess hides this image; after a failed request only a toast is shown and the image
		// stays visible.
		loadingImage.setVisibility(View.VISIBLE);

		// apply callback
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull runs the whole request again and replaces the list rather than adding to
				// it.
				CWHuodongDataListAct.reload(CWHuodongDataListAct.this);
			}
		});
		
		refreshLayout.setRefreshing();

		// load data
		loadData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(AppContext.exitRequested){
			finish();
		}
	}
	
	
	//-----------------------------------------------------------------------
	// private impl
	//-----------------------------------------------------------------------
	
	/**
	 * Data List is server data list , now reload it from net
	 * 
	 * @param act
	 */
	public static void reload(CWHuodongDataListAct act) {
		act.loadData();
	}
	
	/**
	 * Each call builds a new client and posts to dataListUrl with an empty path and no parameters,
	 * registering the reply's data node as Activity objects.
	 */
	public final void loadData() {

		HttpClent<UploadConfig> client = new HttpClent<UploadConfig>(getApplicationContext());
		client.setGenericClass(UploadConfig.class);
		client.setHttpCallBack(new HttpCallBack() {

			@Override
			public void onSuccess(Object item, Object[] extend) {
				@SuppressWarnings("unchecked")
				ArrayList<Activity> datas = (ArrayList<Activity>)item;
				activities = datas;
				
				// Clearing first makes a reload replace the tiles; an empty reply leaves the
				// layout empty.
				flowLayout.removeAllViews();
				
				// Each tile gets its position in the list as its index, for example 0, 1 and 2 for
				// a three-item reply.
				int index = 0;
				for (Activity sd : activities) {
					HDDataView view = new HDDataView(CWHuodongDataListAct.this);
					view.setData(index, sd);
					view.setListener(itemCallback);
					flowLayout.addView(view);
					index++;
				}
				
				loadingImage.setVisibility(View.GONE);
			}
			
			@Override
			public void onFinish() {
				// Stops the pull indicator once the request has ended.
				refreshLayout.onRefreshComplete();
			}
			
			
			
			@Override
			public void onFailure(Throwable error, String msg) {
				showToast(msg);
			}
		});
		
		String url = dataListUrl;
		client.setUrlServer(url);
		client.setUrlPath("");
		
		client.addNode("data", Activity.class);
		client.setLogTag("leju");
		client.sendPostRequest();
	}
}
