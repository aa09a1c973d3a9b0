/*
 * Hosts five tab activities in a TabHost and switches between them from a RadioGroup menu. Each
 * menu change sends an event name to EventTracker. A back press inside 2000 ms of the last hint
 * calls finish, and finish is overridden to end the whole process. onCreate stores the activity in
 * the static instance, builds the tabs in a fixed index order, sizes the tab indicators, selects
 * tab 0 and sets AppContext.instance.serialRetryCount to 1.
 */
package com.minotra.sharedme;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.AdVideoActivity;
import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.padshow.activity.OneTextEditAct;
import com.minotra.sharedme.usercenter.MineAct;

import unnamed.AppMessage;
import unnamed.EventTracker;

public class Main2Activity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	public TabHost tabHost;
	public RadioGroup menuGroup;

	public static Main2Activity instance = null;

	/**
	 * Starting at 0 makes the first back press always show the hint, since the current time minus
	 * 0 is above 2000.
	 */
	public long lastBackPressTime = 0;

	/**
	 * performClick on the radio child at the same position runs onCheckedChanged, which sets the
	 * tab again from that button's id. The final tab is therefore the one the id maps to.
	 */
	public void selectTab(int pos) {
		tabHost.setCurrentTab(pos);
		menuGroup.getChildAt(pos).performClick();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// While AppContext.startupCount is above 0, back is consumed and neither the hint nor
			// exit happens.
			if (AppContext.startupCount > 0) {
				return true;
			}
			// With a hint at t, a press at t+1500 calls finish, while a press at t+2500 shows the
			// hint again and restarts the window.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				AppMessage.Style style = AppMessage.HINT_STYLE;
				final int layoutId = com.devspark.appmsg.R.layout.app_msg;

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(layoutId, null);
				AppMessage hint = AppMessage.makeText(this, "再按一次退出", style, view, true, 0.0F);
				hint.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();

		// Killing the process after super.finish() means every finish() call on this activity ends
		// the app, not just this screen.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for request code 101 stop here and are not passed to the superclass.
		if (requestCode != 101) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio_yewu, and any id not in the switch, leave this empty, so the tracker then receives
		// "".
		String baiduEvent = "";
		
		switch (checkedId) {
		case R.id.radio_mainmenu:
			baiduEvent = "HomePageTabBarClick";
			tabHost.setCurrentTab(0);
			break;
		case R.id.radio_near:
			baiduEvent = "NearByTabBarClick";
			tabHost.setCurrentTab(1);
			break;

		case R.id.radio_youhui:
			baiduEvent = "DiscountTabBarClick";
			// The menu ids do not map in order: radio_youhui selects tab 3 and radio_yewu selects
			// tab 2.
			tabHost.setCurrentTab(3);
			break;
		
		case R.id.radio_yewu:
			tabHost.setCurrentTab(2);
			break;
		
		case R.id.radio_more:
			baiduEvent = "MoreTabBarClick";
			tabHost.setCurrentTab(4);
			break;
		}

		EventTracker.INSTANCE.onEvent(this, baiduEvent, null, -1L, 1);
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		instance = this;

		setContentView(R.layout.act_main2);

		tabHost = (TabHost) findViewById(R.id.tab_host);
		tabHost.setup(getLocalActivityManager());

		TabHost.TabSpec spec;

		// The tabs get indices 0 to 4 in the order they are added, and the switch in
		// onCheckedChanged depends on that order. Tabs 3 and 4 both host MineAct.
		spec = tabHost.newTabSpec("index");
		spec.setIndicator("index");

        spec.setContent(new Intent(this, AdVideoActivity.class));

		tabHost.addTab(spec);

        spec = tabHost.newTabSpec("business");
        spec.setIndicator("business");

        spec.setContent(new Intent(this, GoodsGridActivity.class));

        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("yewu");
        spec.setIndicator("yewu");

        spec.setContent(new Intent(this, OneTextEditAct.class));

        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("mine");
        spec.setIndicator("mine");

        spec.setContent(new Intent(this, MineAct.class));

        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("about");
        spec.setIndicator("about");

        spec.setContent(new Intent(this, MineAct.class));

        tabHost.addTab(spec);

		// Tab 4 is selected here and tab 0 again further down, so tab 0 is the one shown when
		// onCreate ends.
		tabHost.setCurrentTab(4);

		menuGroup = (RadioGroup) findViewById(R.id.menuGroup);
		menuGroup.setOnCheckedChangeListener(this);

		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = tabWidget.getChildTabViewAt(i);
			int fixHeight = 120;
			int fixFont = 28;
			// Layout height is in pixels, and setTextSize with one argument uses sp, giving 120 px
			// indicators with 28 sp white titles.
			view.getLayoutParams().height = fixHeight;
			final TextView tv = (TextView) view
					.findViewById(android.R.id.title);
			tv.setTextSize(fixFont);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white));
		}

		tabHost.setCurrentTab(0);

		refreshCustomerType();
		menuGroup.setVisibility(View.VISIBLE);


		AppContext.instance.serialRetryCount = 1;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();

	}

	public void refreshCustomerType()
	{
		RadioButton radio_yewu = (RadioButton) findViewById(R.id.radio_yewu);
		// The yewu menu button is always hidden here.
		radio_yewu.setVisibility(View.GONE);

		if (AppContext.shouldSaveCustomerType && (AppContext.currentUser != null)) {
			// The flag is cleared before the pref is written, so the customer type is saved once
			// for each time the flag is raised.
			AppContext.shouldSaveCustomerType = false;
			AppContext.putStringPref(this, "KEY_CUSTOMER_TYPE", AppContext.currentUser.customer_type);
		}
	}
}
