/*
 * Edits the serial and hub settings held in AppContext.adGoods.data.config and exchanges text
 * commands with the controller over AppContext.instance.writeSerial. onCreate fills one
 * NumEditorView per setting from the stored config and registers mDataListener and mWeightListener
 * with AppContext.instance, which onDestroy clears again. Each send stores the reply it expects in
 * pendingCommand and calls startTimeout. mDataListener then matches the device reply, cancels the
 * timeout and copies the confirmed value into the config. Serial port, baud rate, serial id and
 * the auto-check flag are written only by saveConfig, which persists them with AdGoods.save and
 * then closes the screen.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.view.NumEditorView;

import unnamed.DataCallback;
import unnamed.ScaleListener;

/**
 * 智能盒子串口配置接口页面
 */
public class ConfigHubInterfaceActivity extends Activity {
	/**
	 * Used as the what of the one delayed timeout message; any matched reply removes it, so the
	 * toast appears only when no reply arrives in time.
	 */
	private static final int MESSAGE_ID_TIMEOUT = 32768;

	/**
	 * These static forwarders are what the click listeners below call; each simply runs the
	 * instance method of the same purpose.
	 */
	public static void invokeSaveConfig(ConfigHubInterfaceActivity target) {
		target.saveConfig();
	}

	public static void invokeQueryHardwareType(ConfigHubInterfaceActivity target) {
		target.queryHardwareType();
	}

	public static void invokeQueryWorkMode(ConfigHubInterfaceActivity target) {
		target.queryWorkMode();
	}

	public static void invokeQueryTriggerMode(ConfigHubInterfaceActivity target) {
		target.queryTriggerMode();
	}

	public static void invokeSyncWeight(ConfigHubInterfaceActivity target) {
		target.syncWeight();
	}

	public static void invokeRefresh(ConfigHubInterfaceActivity target) {
		target.refresh();
	}

	/**
	 * The numeric value is dropped here; onEditorAction works only with the key and the editor's
	 * text.
	 */
	public static void dispatchEditorClick(ConfigHubInterfaceActivity target, String key, double value, String stringValue) {
		target.onEditorAction(key, stringValue);
	}

	/**
	 * Query replies are recognised by their five-character prefix and checked first, so they never
	 * depend on pendingCommand; any other reply is treated as a confirmation only when it equals
	 * pendingCommand, ignoring case.
	 */
	public DataCallback mDataListener = new DataCallback() {
		@Override public void fireZero(String data) {}
		@Override public void fireData(String data) {
			if (data.startsWith("OKTYP")) {
				messageHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				// The text after the prefix is parsed as an integer, for example "OKTYP12" gives
				// substring "12" and value 12; the config then takes the editor's value, not the
				// parsed number directly.
				typxEditor.setValue(Integer.parseInt(data.substring(5)));
				AppContext.adGoods.data.config.TYPx = typxEditor.getValue();
				AppContext.adGoods.data.config.setType(typxEditor.getStringValue());
				AppContext.showToast("获取成功");
			}
			else if (data.startsWith("OKWKM")) {
				messageHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				workModelEditor.setValue(Integer.parseInt(data.substring(5)));
				AppContext.adGoods.data.config.WKMx = workModelEditor.getValue();
				AppContext.showToast("获取成功");
			}
			else if (data.startsWith("OKPTM")) {
				messageHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				ptmEditor.setValue(Integer.parseInt(data.substring(5)));
				AppContext.adGoods.data.config.PTMx = ptmEditor.getValue();
				AppContext.showToast("获取成功");
			}
			else if (data.startsWith("OK") && data.equalsIgnoreCase(pendingCommand)) {
				messageHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				AppContext.showToast("设置成功");
				// The config is updated only after the device confirms, using the editor's value
				// at the time the reply arrives.
				if (pendingCommand.startsWith("OKCHGTYP")) {
					AppContext.adGoods.data.config.TYPx = typxEditor.getValue();
					AppContext.adGoods.data.config.setType(typxEditor.getStringValue());
				}
				if (pendingCommand.startsWith("OKCHGWKM"))
					AppContext.adGoods.data.config.WKMx = workModelEditor.getValue();
				if (pendingCommand.startsWith("OKCHGPTM"))
					AppContext.adGoods.data.config.PTMx = ptmEditor.getValue();
			}
		}
	};
	
	/**
	 * Only pick-up events are shown to the user; weight responses are ignored on this screen.
	 */
	public ScaleListener mWeightListener = new ScaleListener() {
		@Override public void onResponse(String sign) {
		}
		@Override public void onPickUp(long num) {
			AppContext.showToast("收到拿起物品：" + num);
		}
	};
	
	/**
	 * 定义超时计时。
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		// The handler is bound to the main looper, so this toast always runs on the UI thread.
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_ID_TIMEOUT)
				AppContext.showToast("设备无数据反馈！");
			super.handleMessage(msg);
		};
	};

	/**
	 * Holds the exact confirmation expected for the last command sent; while it is empty, no
	 * confirmation reply can match.
	 */
	public String pendingCommand = "";

	/**
	 * Restarts rather than stacks the timer: two sends within the window leave a single timeout
	 * measured from the later send.
	 */
	public final void startTimeout() {
		if (messageHandler.hasMessages(MESSAGE_ID_TIMEOUT))
			messageHandler.removeMessages(MESSAGE_ID_TIMEOUT);
		// The device has 2000 ms to answer before "no data" is shown.
		messageHandler.sendEmptyMessageDelayed(MESSAGE_ID_TIMEOUT, 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_hub_interface);

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				findViewById(R.id.layout_rights).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Closes without saving; edits not yet sent or saved are lost.
				ConfigHubInterfaceActivity.invokeRefresh(ConfigHubInterfaceActivity.this);
				finish();
			}
		});
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// saveConfig finishes the activity itself whenever config data exists.
				ConfigHubInterfaceActivity.invokeSaveConfig(ConfigHubInterfaceActivity.this);
				ConfigHubInterfaceActivity.invokeRefresh(ConfigHubInterfaceActivity.this);
			}
		});
		
		// The listeners above are set before this check; without the return, the config reads
		// below would run on a null adGoods.
		if (AppContext.adGoods == null) {
			AppContext.showToast(getResources().getString(R.string.text_no_config_data));
			finish();
			return;
		}
		int serial_num = AppContext.adGoods.data.config.serial_num;
		int serial_btl = AppContext.adGoods.data.config.serial_btl;

		// 设置编号
		((EditText) findViewById(R.id.serial_id)).setText(AppContext.adGoods.data.config.serial_id);

		// 单片机串口
		serialPortEditor = new NumEditorView(this);
		serialPortEditor.setValue(serial_num);
		serialPortEditor.setStep(1);
		// The serial editors show no send button, so their values reach the config only through
		// saveConfig.
		serialPortEditor.setConfirmButtonEnabled(false, "发送到控制器");
		serialPortEditor.setCallback(editorCallback, "serial_port");
		((LinearLayout)findViewById(R.id.layout_serial_sets)).addView(serialPortEditor);

		// 单片机波特率
		serialBaudEditor = new NumEditorView(this);
		// The stored serial_btl is passed together with seven baud-rate labels, and the step is
		// set to 100.
		serialBaudEditor.setValue(serial_btl, new String[]{"600",  "1200", "2400",  "4800",  "9600", "19200",  "38400"});
		serialBaudEditor.setStep(100);
		serialBaudEditor.setConfirmButtonEnabled(false, "发送到控制器");
		serialBaudEditor.setCallback(editorCallback, "serial_bor");
		((LinearLayout)findViewById(R.id.layout_serial_bor_sets)).addView(serialBaudEditor);

		// 宿主编码
		hubNumEditor = new NumEditorView(this);
		hubNumEditor.setStep(1);
		int hub = AppContext.adGoods.data.config.hub;
		hubNumEditor.setValue(hub);
		// Confirm clicks on the hub editors come back through editorCallback with the key given
		// here, and onEditorAction uses that key to build the command.
		hubNumEditor.setConfirmButtonEnabled(true, "更改HUB");
		hubNumEditor.setCallback(editorCallback, "hub_num");
		((LinearLayout)findViewById(R.id.layout_hub_num)).addView(hubNumEditor);

		// 采集器编码
		int hub_cjq = AppContext.adGoods.data.config.hub_cjq;
		hubCjqEditor = new NumEditorView(this);
		hubCjqEditor.setValue(hub_cjq);
		hubCjqEditor.setStep(1);
		hubCjqEditor.setConfirmButtonEnabled(true, "更改采集器");
		hubCjqEditor.setCallback(editorCallback, "hub_cjq");
		((LinearLayout)findViewById(R.id.layout_hub_cjq)).addView(hubCjqEditor);
		
		// 智能硬件类型
		typxEditor = new NumEditorView(this);
		typxEditor.setValue(AppContext.adGoods.data.config.TYPx);
		typxEditor.setStep(1);
		((FrameLayout)findViewById(R.id.layout_edit_typx)).addView(typxEditor);
		findViewById(R.id.btn_change_typx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For value 5, this sends "CHGTYP:5" and expects the device to echo "OKCHGTYP:5".
				pendingCommand = "OKCHGTYP" + ":" + typxEditor.getValue();
				AppContext.instance.writeSerial("CHGTYP" + ":" + typxEditor.getValue());
				startTimeout();
			}
		});
		findViewById(R.id.btn_get_typx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeQueryHardwareType(ConfigHubInterfaceActivity.this);
			}
		});
		
		workModelEditor = new NumEditorView(this);
		workModelEditor.setValue(AppContext.adGoods.data.config.WKMx);
		workModelEditor.setStep(1);
		((FrameLayout)findViewById(R.id.layout_edit_workmodel)).addView(workModelEditor);
		findViewById(R.id.btn_change_workmodel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingCommand = "OKCHGWKM" + ":" + workModelEditor.getValue();
				AppContext.instance.writeSerial("CHGWKM" + ":" + workModelEditor.getValue());
				startTimeout();
			}
		});
		findViewById(R.id.btn_get_workmodel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeQueryWorkMode(ConfigHubInterfaceActivity.this);
			}
		});

		ptmEditor = new NumEditorView(this);
		ptmEditor.setValue(AppContext.adGoods.data.config.PTMx);
		ptmEditor.setStep(1);
		((FrameLayout)findViewById(R.id.layout_edit_ptm)).addView(ptmEditor);
		findViewById(R.id.btn_change_ptm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingCommand = "OKCHGPTM" + ":" + ptmEditor.getValue();
				AppContext.instance.writeSerial("CHGPTM" + ":" + ptmEditor.getValue());
				startTimeout();
			}
		});
		findViewById(R.id.btn_get_ptm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeQueryTriggerMode(ConfigHubInterfaceActivity.this);
			}
		});

		((LinearLayout)findViewById(R.id.layout_serial_sets)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.layout_serial_bor_sets)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.layout_hub_num)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layout_hub_cjq)).setVisibility(View.GONE);

		autoCheckSerialBox = ((CheckBox) findViewById(R.id.autoCheckSerial));
		// The checkbox starts from the stored flag; toggling it only calls refresh, and saveConfig
		// persists the new state.
		autoCheckSerialBox.setChecked(AppContext.adGoods.data.config.AutoCheckSerialStatus);
		autoCheckSerialBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigHubInterfaceActivity.onAutoCheckChanged(ConfigHubInterfaceActivity.this, isChecked);
			}
		});
		// This is registered only after the editors exist, because reply handling writes straight
		// into them.
		AppContext.instance.setDataListener(mDataListener);
		AppContext.instance.setWeightListener(mWeightListener);
		findViewById(R.id.syncWeightButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				invokeSyncWeight(ConfigHubInterfaceActivity.this);
			}
		});
		findViewById(R.id.autoLoadUSBDataButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Leaves without saving the edits made on this screen.
				AppContext.instance.loadUSBData();
				finish();
			}
		});
		findViewById(R.id.autoLoadUSBDataButton2).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AppContext.instance.onLoadUSBDataConfig(true);
				finish();
			}
		});
	}

	/**
	 * These are assigned in onCreate and stay null if the activity closed early for lack of config
	 * data.
	 */
	public NumEditorView hubNumEditor;
	public NumEditorView hubCjqEditor;

	public NumEditorView typxEditor;
	public NumEditorView workModelEditor;
	public NumEditorView ptmEditor;
	
	public NumEditorView serialPortEditor;
	public NumEditorView serialBaudEditor;
	
	public CheckBox autoCheckSerialBox;
	
	@Override
	public void onDestroy() {
		// From here on, device replies and pick-up events stop reaching this activity and its
		// editors.
		AppContext.instance.setDataListener(null);
		AppContext.instance.setWeightListener(null);
		super.onDestroy();
	}
	
	/**
	 * 接收数码设置按钮回调方法。
	 */
	public NumEditorView.INumEditorCallback editorCallback = new NumEditorView.INumEditorCallback() {
		// Passes every confirm click from the hub and serial editors to onEditorAction.
		@Override public void onButtonClick(String key, double value, String text) {
			ConfigHubInterfaceActivity.dispatchEditorClick(ConfigHubInterfaceActivity.this, key, value, text);
		}
	};
	
	/**
	 *  定义数据编辑组件的回调。
	 */
	public final void onEditorAction(String key, String data) {
		// The serial_port and serial_bor keys deliberately send nothing; those values are kept
		// until saveConfig.
		if (key == null)
			return;
		if (key.equalsIgnoreCase("serial_port") || key.equalsIgnoreCase("serial_bor")) {
		} else if(key.equalsIgnoreCase("hub_num")) {
			// For example, data "7" sends "CHGDSNH7" and expects "OKCHGDSNH7"; no padding is
			// applied here.
			String cmd = "CHGDSNH" + data;
			pendingCommand = "OK" + cmd;
			AppContext.instance.writeSerial(cmd);
			startTimeout();
		} else if(key.equalsIgnoreCase("hub_cjq")) {
			String hub = hubNumEditor.getStringValue();
			if (hub.length() < 2)
				hub = "0" + hub;
			
			// The collector code is padded to two characters, so "7" becomes "07" and the command
			// sent is "CHGDSNC07".
			if (data.length() < 2)
				data = "0" + data;
			String cmd = "CHGDSNC" + data;
			pendingCommand = "OK" + cmd;
			AppContext.instance.writeSerial(cmd);
			startTimeout();
		}
	}

	/**
	 * 保存配置并关闭。
	 */
	public final void saveConfig() {
		// When there is no config, nothing is saved and the activity stays open.
		if(AppContext.adGoods != null){
			String serial_id = ((EditText)findViewById(R.id.serial_id)).getText().toString();
			
			AppContext.adGoods.data.config.serial_num = serialPortEditor.getValue();
			AppContext.adGoods.data.config.serial_btl = serialBaudEditor.getValue();
			AppContext.adGoods.data.config.serial_id = serial_id;
			AppContext.adGoods.data.config.AutoCheckSerialStatus = autoCheckSerialBox.isChecked();
			// Save and reset each catch their own exceptions, so a failed save still lets the
			// reset run and the screen close.
			try {
				AdGoods.save(AppContext.instance);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				AppContext.instance.onReset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * 智能硬件查询
	 */
	public final void queryHardwareType() {
		// The reply "OKTYP<n>" is caught by the prefix branch of mDataListener before
		// pendingCommand is compared.
		pendingCommand = "OK" + "INQTYP";
		AppContext.instance.writeSerial("INQTYP");
		startTimeout();
	}


	public final void queryWorkMode() {
		pendingCommand = "OK" + "INQWKM";
		AppContext.instance.writeSerial("INQWKM");
		startTimeout();
	}

	public final void queryTriggerMode() {
		pendingCommand = "OK" + "INQPTM";
		AppContext.instance.writeSerial("INQPTM");
		startTimeout();
	}

	public final void refresh() {
	}

	/**
	 * Toggling the checkbox only triggers refresh; the flag itself is read again in saveConfig.
	 */
	public static void onAutoCheckChanged(ConfigHubInterfaceActivity target, boolean isChecked) {
		target.refresh();
	}
	
	public final void syncWeight() {
		// The weight string from runer is sent to the device unchanged; when it is null, no
		// command is sent and no timeout starts.
		String weight = AppContext.adGoods.data.runer.getWeightData();
		if (weight == null)
			AppContext.showToast("无展品重量信息");
		else {
			// The confirmation must be exactly "OKCHGWT", ignoring case, whatever weight text was
			// sent.
			pendingCommand = "OKCHGWT";
			AppContext.instance.writeSerial(weight);
			startTimeout();
		}
	}

}
