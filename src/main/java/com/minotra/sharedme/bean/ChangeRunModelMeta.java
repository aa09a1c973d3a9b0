/*
 * Switches the device between its "xls" and "usb" run modes on a pushed message. It stores the new
 * mode, wipes downloaded files and cached ad data while keeping device settings, then relaunches
 * from the start screen and closes the current one. DoProcess decides whether to switch, and
 * doChange calls doClearData and restartApp in that order.
 */
package com.minotra.sharedme.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.minotra.padshow.activity.FlashActivity;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

public class ChangeRunModelMeta extends Meta {
	public static String TAG_TYPE = "change_device_run_model";

	public ChangeRunModelData content = new ChangeRunModelData();

	public static void DoProcess(String data, Meta meta) {
		ChangeRunModelMeta runModelMeta = StringUtils.fromJson(data, ChangeRunModelMeta.class);
		ChangeRunModelData cnd = runModelMeta.content;

		if (cnd == null)
			return;

		String model = cnd.model;

		if (TextUtils.isEmpty(model))
			return;

		// the device already runs the requested model: nothing to change
		if (model.equalsIgnoreCase(AppContext.instance.isXlsModel() ? "xls" : "usb"))
			return;

		// doChange flips to the other mode whatever non-matching value was sent, e.g. "abc" on an
		// xls device switches it to usb.
		doChange();
	}

	public static void doChange() {
		if(AppContext.instance.isXlsModel()){
			// startup 0 pairs with run_model usb, 1 with xls.
			AppContext.putIntPref("startup", 0);
			AppContext.putStringPref("run_model", "usb");
		}else{
			AppContext.putIntPref("startup", 1);
			AppContext.putStringPref("run_model", "xls");
		}
		AppContext.instance.reloadRunModel();
		
		doClearData();

		// Saved before restartApp, so the screen finished afterwards is the one in front when the
		// switch began.
		Activity mmCurrentActivity = null;
		if (AppContext.currentActivity != null)
			mmCurrentActivity = AppContext.currentActivity;
		restartApp();
		if (mmCurrentActivity != null)
			mmCurrentActivity.finish();
	}

	public static void doClearData() {
		//删除旧文件
		List<File> files = new ArrayList<File>();
		AdProductMeta.getFiles(AppContext.sdcardDir + "/", files);
		for (File f : files) {
			if (f.exists())
				f.delete();
		}

		//清楚旧数据
		AppContext.adGoods.data.products.clear();
		AppContext.adGoods.data.categorys.clear();

		// The kept settings are read from the old config before it is replaced below, since a new
		// AdGoodConfig would not hold them.
		int TYPx = AppContext.adGoods.data.config.TYPx;
		
		StringUtils.log("old: ", TYPx);

		AdGoodConfig cfg = null;
		cfg = AppContext.adGoods.data.config;

		int WKMx = cfg.WKMx;
		int PTMx = cfg.PTMx;
		int serial_btl = cfg.serial_btl;
		String serial_id = cfg.serial_id;
		int serial_num = cfg.serial_num;
		
		
		AppContext.adGoods.data.config = new AdGoodConfig();
		
		cfg = AppContext.adGoods.data.config;
		cfg.TYPx = TYPx;
		cfg.setType("" + TYPx);
		
		cfg.WKMx = WKMx;
		cfg.PTMx = PTMx;
		cfg.serial_btl = serial_btl;
		cfg.serial_id = serial_id;
		cfg.serial_num = serial_num;

		AdVideo.getInstance().Reset();
		AdGoods.save(AppContext.instance.getApplicationContext());
	}

	public static void restartApp() {
		AppContext.wsPending = true;
		Intent restartIntent = new Intent(AppContext.instance.getApplicationContext(), FlashActivity.class);
		restartIntent.putExtra("auto_start", true);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AppContext.instance.getApplicationContext().startActivity(restartIntent);
	}

	public class ChangeRunModelData {
		public String model;

	}

}
