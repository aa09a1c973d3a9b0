/*
 * Lets the user choose between the photoelectric and weighing input systems, but only when config
 * data exists; otherwise it shows a hint that depends on the data source and closes. The weighing
 * button sets run_model to "weight", saves, and returns the chosen system's label as the activity
 * result.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoods;

import unnamed.ConfigModeClickListener;

/**
 * 用户配置系统输入方式，包括光电系统，称重系统。
 */
public class ConfigInputTypeActivity extends Activity{
	public static void invokeSaveAndFinish(ConfigInputTypeActivity activity) { activity.saveAndFinish(); }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_input_type);
		if (AppContext.adGoods == null) {
			String hint;
			if (AppContext.instance.isXlsModel())
				hint = "请登录管理后台配置展品数据";
			else if (AppContext.instance.isUsbModel())
				hint = "请插入USB更新配置展品数据";
			else
				hint = "请先配置展品数据";
			AppContext.showToast(hint);
			finish();
			return;
		}
		// The photoelectric choice is handled by ConfigModeClickListener, which receives this
		// activity.
		findViewById(R.id.btn_gd_system).setOnClickListener(new ConfigModeClickListener(this));
		findViewById(R.id.btn_weight_system).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AppContext.adGoods.data.config.run_model = "weight";
				invokeSaveAndFinish(ConfigInputTypeActivity.this);
			}
		});
	}

	/**
	 * Returns result code 8 with the label in "select_run_model_text", chosen by isWeightModel
	 * after the config has been saved.
	 */
	public final void saveAndFinish() {
		if (AppContext.adGoods == null)
			return;
		AdGoods.save(AppContext.instance.getApplicationContext());
		String hint = AppContext.adGoods.data.config.isWeightModel() ? "称重系统" : "光电系统";
		Intent data = new Intent();
		data.putExtra("select_run_model_text", hint);
		setResult(8, data);
		finish();
	}
}
