/*
 * Shows the products in AppContext.adGoods so each can be paired with a serial index and, in
 * weight model, given a weight sent over the serial port. onCreate posts a delayed message that
 * runs setupViews, which registers the activity as the weight listener, checks the data, picks
 * visible columns from config TYPx and WKMx, fills pairing numbers and loads the SerialAdapter.
 * Choosing a row stores selectedPosition, and the next onPickUp or onResponse callback writes to
 * that product and clears the choice. setWeight and disableCollector start a five second handler
 * timeout that a matching reply cancels; otherwise tipMessage is shown. Changes are persisted
 * through AdGoods.save.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.view.NumEditorView;

import unnamed.SerialAdapter;
import unnamed.ScaleListener;

public class ConfigUsbSerialActivity extends Activity implements ScaleListener {

    /**
     * Created once, on the first setupViews run; later runs reuse it and only reload its items.
     */
    public SerialAdapter adapter = null;
    /**
     * Row waiting for a scale reply or pick-up; -1 means none. onItemSelected sets it, and
     * onPickUp and onResponse reset it to -1 after one event.
     */
    public int selectedPosition = -1;

    /**
     * Prefix a reply must start with to count for the OKGETWT and OKDISWT branches of onResponse;
     * setWeight and disableCollector set it before writing a command.
     */
    public String expectedReply = "";

    public TextView logView;
    public Handler handler;
    /**
     * Text the timeout message shows; setupViews sets a generic failure text and each command
     * replaces it with its own.
     */
    public String tipMessage = null;

    // 修改exhibitor hub地址
    public LinearLayout changeHubLayout = null;
    public Button confirmButton;
    public Button cancelButton;

    /**
     * Product index that openEditor opens the hub editor for; confirmListener writes back to this
     * index, so openEditor must run first.
     */
    public int editPosition = -1;
    /**
     * Both editors exist only after setupViews has run in weight model.
     */
    public NumEditorView hubEditor;
    public NumEditorView cjqEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_usb_serial);

        // Bound to the main looper so both delayed messages run on the UI thread and may touch
        // views.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 延迟初始化页面
                if (msg.what == 0x8001) {
                    // Drops any duplicate of the same message still queued, so one delayed post
                    // runs setupViews once.
                    if (handler.hasMessages(msg.what))
                        handler.removeMessages(msg.what);
                    setupViews();
                }

                // 串口应答超时提示
                if (msg.what == 0x8000) {
                    // Only reached when resetTimeout's five seconds pass without onResponse
                    // removing the message; it reports the failure text of the last command.
                    if (handler.hasMessages(msg.what))
                        handler.removeMessages(msg.what);

                    String text = tipMessage;
                    AppContext.showSnackbar(AppContext.currentActivity, text, 5000);
                }
            }
        };

        // Hidden here; setupViews still binds its toggle, and appendLog writes nothing while the
        // log view is not visible.
        findViewById(R.id.showlog_button).setVisibility(View.GONE);

        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) findViewById(R.id.logTextView);
                tv.setText("");
            }
        });

        // setupViews runs 100 ms after creation through the handler instead of directly in
        // onCreate.
        handler.sendEmptyMessageDelayed(0x8001, 100L);
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener set in setupViews so AppContext stops passing scale events to
        // this finished activity.
        AppContext.instance.setWeightListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // region 页面
    public final void setupViews() {
        // From here on this activity gets onPickUp and onResponse callbacks; onDestroy passes null
        // to stop them.
        AppContext.instance.setWeightListener(this);

        logView = (TextView) findViewById(R.id.logTextView);
        findViewById(R.id.showlog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logView.getVisibility() == View.VISIBLE) {
                    logView.setVisibility(View.GONE);
                } else
                    logView.setVisibility(View.VISIBLE);
            }
        });

        // With no data, the toast text depends on the loading mode (xls or usb), and the screen
        // closes at once.
        if (AppContext.adGoods == null) {
            String text = getResources().getString(R.string.text_no_data);
            if(AppContext.instance.isXlsModel())
                text = getResources().getString(R.string.text_need_login_admin_config_data);
            else if(AppContext.instance.isUsbModel())
                text = getResources().getString(R.string.text_need_use_usb_config_data);
            AppContext.showToast(text);
            finish();
            return;
        }

        if(AppContext.adGoods.data.products.size() == 0){
            String text = getResources().getString(R.string.no_data);
            AppContext.showToast(text);
            finish();
            return;
        }

        // The guard keeps buttons and the selection listener bound only once, since
        // assignDefaultSerials calls setupViews again.
        if(adapter == null){
            adapter = new SerialAdapter(this, 0);


            adapter.onItemSelectedListener = new SerialAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, AdGood good) {
                    // When TYPx is 9, rows cannot be picked: a toast depending on the startup mode
                    // explains where pairing is set, and selectedPosition stays unchanged.
                    if (AppContext.adGoods.data.config.TYPx == 9) {
                        if (AppContext.isStartupZero()) {
                            AppContext.showToast("请插入U盘进行展品配对");
                        } else if (AppContext.isStartupOne()) {
                            AppContext.showToast("请在云平台预置展品配对号");
                        }
                        return;
                    }
                    selectedPosition = index;
                }
            };

            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save persists the current products and closes; Default only rewrites them in
                    // memory and reloads, so defaults are lost unless saved.
                    saveChanges(ConfigUsbSerialActivity.this);
                    finish();
                }
            });
            findViewById(R.id.default_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDefaults(ConfigUsbSerialActivity.this);
                }
            });
        }

        String text = getResources().getString(R.string.act_usbserial_title);
        ((TextView) findViewById(R.id.titleTextView)).setText(text);


        // 重量模式
        if(AppContext.adGoods.data.config.isWeightModel()){
            // 重量模式
            ((TextView) findViewById(R.id.titleTextView)).setText(getResources().getString(R.string.act_usbserial_title));
            adapter.weightMode = true;

            int TYPx = AppContext.adGoods.data.config.TYPx;
            if(TYPx == 2 || TYPx == 1){
                findViewById(R.id.col_c1).setVisibility(View.VISIBLE);
                findViewById(R.id.col_c2).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.col_c1).setVisibility(View.GONE);
                findViewById(R.id.col_c2).setVisibility(View.GONE);
            }
            findViewById(R.id.col_wt).setVisibility(View.VISIBLE);
            findViewById(R.id.col_serialno).setVisibility(View.VISIBLE);
            findViewById(R.id.col_serial_btn).setVisibility(View.GONE);
            findViewById(R.id.default_button).setVisibility(View.VISIBLE);

            int WKMx = AppContext.adGoods.data.config.WKMx;

            // 无人值守模式
            if(WKMx == 5){
                adapter.weightMode = false;

                findViewById(R.id.col_c1).setVisibility(View.GONE);
                findViewById(R.id.col_c2).setVisibility(View.GONE);
                findViewById(R.id.col_wt).setVisibility(View.GONE);
                findViewById(R.id.col_serialno).setVisibility(View.VISIBLE);
                findViewById(R.id.col_serial_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.default_button).setVisibility(View.VISIBLE);
            }
            else if(WKMx == 6){
                // A互动模式
                findViewById(R.id.col_c2).setVisibility(View.GONE);
            }
        }
        else{
            // Outside weight model, both branches give the same layout: adapter weight mode off,
            // only the serial number and serial button columns shown.
            if(AppContext.adGoods.data.config.isGDModel()) {
                adapter.weightMode = false;

                findViewById(R.id.col_c1).setVisibility(View.GONE);
                findViewById(R.id.col_c2).setVisibility(View.GONE);
                findViewById(R.id.col_wt).setVisibility(View.GONE);
                findViewById(R.id.col_serialno).setVisibility(View.VISIBLE);
                findViewById(R.id.col_serial_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.default_button).setVisibility(View.VISIBLE);
            }
            else{
                adapter.weightMode = false;

                findViewById(R.id.col_c1).setVisibility(View.GONE);
                findViewById(R.id.col_c2).setVisibility(View.GONE);
                findViewById(R.id.col_wt).setVisibility(View.GONE);
                findViewById(R.id.col_serialno).setVisibility(View.VISIBLE);
                findViewById(R.id.col_serial_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.default_button).setVisibility(View.VISIBLE);
            }
        }

        // 设置展品配对号和初始值
        if(AppContext.adGoods.data.config.isWeightModel()){
            int TYPx = AppContext.adGoods.data.config.TYPx;

            // 记录最后一个C1和C2
            int maxc1 = 1;
            int maxc2 = 1;
            // 初始化展品配对号
            for (int i = 0; i < AppContext.adGoods.data.products.size(); i++) {
                AdGood product = AppContext.adGoods.data.products.get(i);
                // 启用展品
                if(product.enabled){
                    // 设置对重量的支持
                    int w1 = 0;
                    // Digits-only weights longer than four characters keep their last four:
                    // "12345" gives 2345; empty or non-digit text leaves w1 at 0, which disables
                    // the product below.
                    if (!TextUtils.isEmpty(product.weight) && TextUtils.isDigitsOnly(product.weight)) {
                        String val = product.weight;
                        val = val.trim(); // NOTE: 去掉字符串两边的空格
                        // 如果长度超过4位，取最后的4位
                        if(val.length() > 4)
                            val = val.substring(val.length() - 4);
                        w1 = Integer.parseInt(val);
                    }

                    // 对数据重量的合法性进行检查
                    if (AppContext.adGoods.data.config.TYPx == 1) {
                        // 检查产品重量范围防止下位机出现错误
                        if (w1 < 30 || w1 > 3000) {
                            product.enabled = false;
                        }
                    }
                    if (AppContext.adGoods.data.config.TYPx == 2) {
                        // 检查产品重量范围防止下位机出现错误
                        if (w1 < 10 || w1 > 1000) {
                            product.enabled = false;
                        }
                    }
                    // 再次处理错误
                    if (w1 <= 0) {
                        product.enabled = false;
                    }
                    if((AppContext.adGoods.data.config.TYPx == 1 || AppContext.adGoods.data.config.TYPx == 2) && AppContext.adGoods.data.config.WKMx == 5){
                        // 无人值守模式，全部启用
                        product.enabled = true;
                    }
                }

                // 设置展品配对号, 检查是否C1或C2有配对号
                if(TYPx == 1) {
                    if(maxc2 >= (AppContext.adGoods.data.config.WKMx == 6 ? 999 : 6)) {
                        maxc2 = 1;
                        maxc1++;
                        // A互动模式只分配第一组
                        if (AppContext.adGoods.data.config.WKMx == 6)
                            break;
                    }
                    if(AppContext.adGoods.data.products.get(i).c1 <= 0) {
                        AppContext.adGoods.data.products.get(i).c1 = maxc1;
                        AppContext.adGoods.data.products.get(i).c2 = maxc2;
                        AppContext.adGoods.data.products.get(i).serial_index = maxc1 * 100 + maxc2;
                    }
                }
                else if (TYPx == 2) {
                    // For TYPx 2 the wrap happens at 4, so groups hold three: 101, 102, 103, then
                    // 201; WKMx 6 raises the limit to 99 and stops at the wrap.
                    if(maxc2 >= (AppContext.adGoods.data.config.WKMx == 6 ? 99 : 4)) {
                        maxc2 = 1;
                        maxc1++;
                        // A互动模式只分配第一组
                        if (AppContext.adGoods.data.config.WKMx == 6)
                            break;
                    }
                    if(AppContext.adGoods.data.products.get(i).c1 <= 0) {
                        AppContext.adGoods.data.products.get(i).c1 = maxc1;
                        AppContext.adGoods.data.products.get(i).c2 = maxc2;
                        AppContext.adGoods.data.products.get(i).serial_index = maxc1 * 100 + maxc2;
                    }
                }
                else if (TYPx == 6 || TYPx == 0) { // 重量产品，将SerialIndex强制设置为 hub * 100 + item
                    // Here the number comes from position, not groups: with hub 3, product 0 gets
                    // 301 and product 1 gets 302, overwriting any earlier value.
                    AppContext.adGoods.data.products.get(i).c1 = 0;
                    AppContext.adGoods.data.products.get(i).c2 = i + 1;
                    AppContext.adGoods.data.products.get(i).serial_index = AppContext.adGoods.data.config.hub * 100 + i + 1;
                }
                // Advances even for products that kept their own c1, so the count follows list
                // position, not assigned products.
                maxc2++;
            }
        }



        // 清除Hint
        if(adapter.hintView != null)
            adapter.hintView.setVisibility(View.GONE);
        adapter.hintView = null;

        // Clear and re-add so a second setupViews run shows the renumbered products instead of
        // appending duplicates.
        adapter.clear();
        adapter.addAll(AppContext.adGoods.data.products);
        adapter.notifyDataSetChanged();

        ListView listView = (ListView) findViewById(R.id.serialListView);
        listView.setAdapter(adapter);

        // 开启修改hub
        if(AppContext.adGoods.data.config.isWeightModel() && changeHubLayout == null) {
            changeHubLayout = findViewById(R.id.layout_change_hubcjq);
            confirmButton = findViewById(R.id.btn_change_confirm);
            cancelButton = findViewById(R.id.btn_change_cancel);
            confirmButton.setOnClickListener(confirmListener);
            cancelButton.setOnClickListener(cancelListener);

            hubEditor = new NumEditorView(this);
            hubEditor.setStep(1.0);
            hubEditor.setCallback(editorCallback, "change_hub");
            LinearLayout layout = findViewById(R.id.layout_edit_hub);
            layout.addView(hubEditor);

            cjqEditor = new NumEditorView(this);
            cjqEditor.setStep(1.0);
            cjqEditor.setCallback(editorCallback, "change_cjq");
            layout = findViewById(R.id.layout_edit_cjq);
            layout.addView(cjqEditor);
        }

        tipMessage = getResources().getString(R.string.text_set_fialed);

    }

    public NumEditorView.INumEditorCallback editorCallback = new NumEditorView.INumEditorCallback() {
        @Override
        public void onButtonClick(String key, double value, String text) {
        }
    };

    /**
     * Writes the edited pair back: hub 2 and cjq 5 give serial_index 205. Updates the adapter item
     * and any row text views the adapter holds, then saves at once through AdGoods.save.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeHubLayout.setVisibility(View.GONE);
            // 重新设置
            int hubNum = hubEditor.getValue();
            int cjqNum = cjqEditor.getValue();

            // 重新设置exhibitors的HUB地址
            long serial_index = AppContext.adGoods.data.products.get(editPosition).serial_index = hubNum * 100 + cjqNum;
            if (AppContext.adGoods.data.config.TYPx == 2) {
                AppContext.adGoods.data.products.get(editPosition).serial_index = serial_index;
            }

            adapter.getItem(editPosition).c1 = hubNum;
            adapter.getItem(editPosition).c2 = cjqNum;
            if (adapter.c1TextView != null) {
                adapter.c1TextView.setText("" + hubNum);
                adapter.c2TextView.setText("" + cjqNum);
            }
            if (adapter.serialTextView != null) {
                adapter.serialTextView.setText("" + adapter.getItem(editPosition).serial_index);
            }
            adapter.refreshView();
            AdGoods.save(ConfigUsbSerialActivity.this);
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeHubLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Restarts the five second timeout, so only the latest command's reply is awaited; an earlier
     * pending timeout is dropped.
     */
    public final void resetTimeout() {
        if (handler.hasMessages(0x8000))
            handler.removeMessages(0x8000);

        handler.sendEmptyMessageDelayed(0x8000, 5 * 1000L);
    }

    /**
     * Skips silently before setupViews has found the view, and while the log is hidden, so hidden
     * output is not kept.
     */
    public final void appendLog(String text) {
        if (logView == null)
            return;

        if (logView.getVisibility() == View.VISIBLE) {
            logView.append("\r\n");      //换行
            logView.append(text);
        }
    }
    // endregion


    // region 功能按钮
    // 保存
    public static void saveChanges(ConfigUsbSerialActivity activity){
        activity.saveData();
    }

    // 默认
    public static void resetDefaults(ConfigUsbSerialActivity activity){
        activity.assignDefaultSerials();
    }
    // endregion

    // region Serial Monitor 方法
    @Override
    public void onPickUp(long serialIndex) {
        AdGoodConfig config = AppContext.adGoods.data.config;
        int TYPx = config.TYPx;

        if (TYPx == 9) {
            return;
        }

        if (selectedPosition < 0) // 没有等待项，退出
            return;

        // TYPx 0, 3, 4, 5 and 6 always take the index; TYPx 1 and 2 take it only with WKMx 5.
        // Other types leave the product unchanged but still clear the choice.
        if (TYPx == 0 || TYPx == 3 || TYPx == 4 || TYPx == 5 || TYPx == 6) {
            adapter.setSerialIndex(selectedPosition, serialIndex);
            AppContext.adGoods.data.products.get(selectedPosition).serial_index = serialIndex;
        } else if ((TYPx == 1 || TYPx == 2) && config.WKMx == 5) { // 称重类
            // 设置无人值守模式的sn
            adapter.setSerialIndex(selectedPosition, serialIndex);
            AppContext.adGoods.data.products.get(selectedPosition).serial_index = serialIndex;
        }
        selectedPosition = -1;
    }

    @Override
    public void onResponse(String text) {
        if (text == null) {
            return;
        }

        // Removes every OKCHK marker before the prefix checks below, so those checks see the text
        // that follows it.
        if (text.length() > 0) {
            text = text.replace("OKCHK", "");
        }

        appendLog(text);
        if (selectedPosition >= 0) {
            appendLog("产品INDEX：" + AppContext.adGoods.data.products.get(selectedPosition).serial_index);
        }

        // A weight reply counts only when it also starts with expectedReply; the weight is read
        // from one character past that prefix, and a match cancels the timeout.
        if (text.startsWith("OKGETWT") && text.startsWith(expectedReply)) {
            String weight = text.substring(expectedReply.length() + 1);

            handler.removeMessages(0x8000);

            String tip = getResources().getString(R.string.text_qry_weight_ok) + weight;
            AppContext.showSnackbar(AppContext.currentActivity, tip, 3000);
            appendLog("成功查询采集器重量为：" + weight);

            // With a row chosen, the reported weight goes into the adapter item, the row editor
            // and the stored product, which is enabled and saved.
            if (selectedPosition >= 0) {
                adapter.getItem(selectedPosition).weight = weight;
                if (adapter.weitghtEdit != null) {
                    adapter.weitghtEdit.setText(weight);
                }
                AppContext.adGoods.data.products.get(selectedPosition).weight = weight;
                adapter.setEnabledAt(selectedPosition, true);
                saveData();
            }
        }

        // Accepted on prefix alone. The stored weight comes from the row editor, left padded to
        // four digits ("25" gives "0025"), or "0000" when no editor is shown.
        if (text.startsWith("OKCHGWT")) {
            handler.removeMessages(0x8000);

            String tip = getResources().getString(R.string.text_tip_updated_weight);
            AppContext.showToast(tip);
            appendLog("成功更改采集器重量");

            if (selectedPosition >= 0) {
                String weight = "0000";
                if (adapter.weitghtEdit != null) {
                    weight = adapter.weitghtEdit.getText().toString();
                }
                while (weight.length() < 4)
                    weight = String.format("0%s", weight);

                AppContext.adGoods.data.products.get(selectedPosition).weight = weight;
                adapter.setEnabledAt(selectedPosition, true);
                saveData();
            }
        }

        // Confirms disableCollector: the row is disabled, its weight emptied and the data saved.
        if (text.startsWith("OKDISWT") && text.startsWith(expectedReply)) {
            handler.removeMessages(0x8000);
            String tip = getResources().getString(R.string.text_tip_set_cjq_noused_ok);
            AppContext.showToast(tip);

            appendLog("成功将采集器修改为【未启用】:" + text);

            if (selectedPosition >= 0) {
                AppContext.adGoods.data.products.get(selectedPosition).enabled = false;
                adapter.setEnabledAt(selectedPosition, false);
                adapter.getItem(selectedPosition).weight = "";
                if (adapter.weitghtEdit != null) {
                    adapter.weitghtEdit.setText("");
                }
                saveData();
            }

        }

        // 清除当前选择的项目
        selectedPosition = -1;
    }
    // endregion


    // region 私有方法

    /**
     * 描述：设置重量
     *
     * @param weight
     */
    public final void setWeight(String weight) {
        if (TextUtils.isEmpty(weight))
            weight = "0";
        // 强制4位数
        while (weight.length() < 4)
            weight = String.format("0%s", weight);
        // 如果长度超过4位，取最后的4位
        if(weight.length() > 4)
            weight = weight.substring(weight.length() - 4);
        if (weight.equalsIgnoreCase("0000")) {
            String text = getResources().getString(R.string.text_tip_input_weight);
            AppContext.showSnackbar(this, text, 1000);
            return;
        }

        // 设置重量
        int tempW = Integer.parseInt(weight);
        if (AppContext.adGoods.data.config.TYPx == 1) {
            if (tempW < 30 || tempW > 3000) {
                AppContext.showSnackbar(this, getResources().getString(R.string.text_weight_range_of_exhibit) + "30 ～ 3000", 1000);
                return;
            }
        }
        if (AppContext.adGoods.data.config.TYPx == 2) {
            if (tempW < 10 || tempW > 1000) {
                AppContext.showSnackbar(this, getResources().getString(R.string.text_weight_range_of_exhibit) + "10 ～ 1000", 1000);
                return;
            }
        }
        // Needs a chosen row; selectedPosition must be valid here, since -1 is passed straight to
        // the adapter.
        AdGood good = adapter.getItem(selectedPosition);
        // The command joins CHGWTH, the product's c1 command text, C, its c2 command text, W and
        // the four-digit weight; success is reported as OKCHGWT in onResponse.
        String cmd = String.format("CHGWTH%sC%sW%s", good.getC1SerialCmd(), good.getC2SerialCmd(), weight);
        expectedReply = "OKCHGWT";

        AppContext.instance.writeSerial(cmd);

        // Set before the timeout starts so a missing reply shows this text instead of the default.
        tipMessage = getResources().getString(R.string.text_tip_set_cjq_fail);

        resetTimeout();
        appendLog("设置采集器重量: " + cmd);
        appendLog("产品INDEX：" + AppContext.adGoods.data.products.get(selectedPosition).serial_index);
    }

    /**
     * 功能：将采集器设置为未启用
     */
    public final void disableCollector() {
        AdGood good = adapter.getItem(selectedPosition);
        String cmd = String.format("DISWTH%sC%s", good.getC1SerialCmd(), good.getC2SerialCmd());
        // Unlike setWeight, the expected reply is the whole command with OK in front, which
        // onResponse compares as a prefix.
        expectedReply = "OK" + cmd;

        AppContext.instance.writeSerial(cmd);

        tipMessage = getResources().getString(R.string.text_tip_fial_to_set_cjq_noused);

        resetTimeout();

        appendLog("不启用采集器: " + cmd);
        appendLog("产品INDEX：" + AppContext.adGoods.data.products.get(selectedPosition).serial_index);
    }

    // 保存更改
    public final void saveData(){
        // Saves through the application context, so it can still run while the activity is
        // finishing.
        AdGoods.save(AppContext.instance.getApplicationContext());
    }

    /**
     * Opens the hub and cjq editor with the product's current c1 and c2; blocked with a toast when
     * TYPx is 9, the same rule as row selection.
     */
    public final void openEditor(int arrayIndex) {
        if (AppContext.adGoods.data.config.TYPx == 9) {
            if (AppContext.isStartupZero()) {
                AppContext.showToast("请插入U盘进行展品配对");
            } else if (AppContext.isStartupOne()) {
                AppContext.showToast("请在云平台预置展品配对号");
            }
            return;
        }

        hubEditor.setValue(AppContext.adGoods.data.products.get(arrayIndex).c1);
        cjqEditor.setValue(AppContext.adGoods.data.products.get(arrayIndex).c2);
        changeHubLayout.setVisibility(View.VISIBLE);
        editPosition = arrayIndex;
    }

    /**
     * 功能：分配默认SerialIndex
     */
    public final void assignDefaultSerials(){

        if(AppContext.adGoods == null){
            return;
        }
        AdGoodConfig config = AppContext.adGoods.data.config;
        String configName = config.ec_config_file;

        // 开始对默认参数进行赋值
        int startIndex = config.hub * 100 + config.hub_cjq;
        int len = AppContext.adGoods.data.products.size();
        for (int i = 0; i < len; i++) {
            AdGood item = AppContext.adGoods.data.products.get(i);
            item.serial_index = startIndex + i;
            item.enabled = true;
        }

        // 重量设置
        if(AppContext.adGoods.data.config.isWeightModel()){
            int TYPx = AppContext.adGoods.data.config.TYPx;

            // 记录最后一个C1和C2
            int maxc1 = 1;
            int maxc2 = 1;
            // 初始化展品配对号
            for (int i = 0; i < AppContext.adGoods.data.products.size(); i++) {

                // 默认不启用
                AppContext.adGoods.data.products.get(i).enabled = false;
                // 如果是无人值守模式，设置为启用
                if(AppContext.adGoods.data.config.WKMx == 5){
                    AppContext.adGoods.data.products.get(i).enabled = true;
                }

                // 设置展品配对号
                if(TYPx == 1) {
                    // WKMx 6, 8 and 5 use one large group and stop at its end; other modes wrap
                    // every five, as in setupViews, but here c1 is assigned even if already set.
                    int tmpCL = AppContext.adGoods.data.config.WKMx == 6
                            || AppContext.adGoods.data.config.WKMx == 8
                            || AppContext.adGoods.data.config.WKMx == 5  ? 999 : 6;
                    if (maxc2 >= tmpCL) {
                        maxc2 = 1;
                        maxc1++;
                        // 这些模式只分配第一组
                        if (AppContext.adGoods.data.config.WKMx == 6
                                || AppContext.adGoods.data.config.WKMx == 8
                                || AppContext.adGoods.data.config.WKMx == 5)
                            break;
                    }
                    AppContext.adGoods.data.products.get(i).c1 = maxc1;
                    AppContext.adGoods.data.products.get(i).c2 = maxc2;
                    AppContext.adGoods.data.products.get(i).serial_index = maxc1 * 100 + maxc2;
                }
                else if (TYPx == 2) {
                    // Same rule for TYPx 2 with groups of three, using 999 for WKMx 6, 8 and 5
                    // where setupViews uses 99 only for WKMx 6.
                    if (maxc2 >= (AppContext.adGoods.data.config.WKMx == 6
                            || AppContext.adGoods.data.config.WKMx == 8
                            || AppContext.adGoods.data.config.WKMx == 5 ? 999 : 4)) {
                        maxc2 = 1;
                        maxc1++;
                        // 这些模式只分配第一组
                        if (AppContext.adGoods.data.config.WKMx == 6
                                || AppContext.adGoods.data.config.WKMx == 8
                                || AppContext.adGoods.data.config.WKMx == 5)
                            break;
                    }
                    AppContext.adGoods.data.products.get(i).c1 = maxc1;
                    AppContext.adGoods.data.products.get(i).c2 = maxc2;
                    AppContext.adGoods.data.products.get(i).serial_index = maxc1 * 100 + maxc2;
                }
                else if (TYPx == 6 || TYPx == 0) { // 重量产品，将SerialIndex强制设置为 hub * 100 + item
                    AppContext.adGoods.data.products.get(i).c1 = 0;
                    AppContext.adGoods.data.products.get(i).c2 = i + 1;
                    AppContext.adGoods.data.products.get(i).serial_index = AppContext.adGoods.data.config.hub * 100 + i + 1;
                }
                maxc2++;
            }
        }

        // 重新加载
        setupViews();
    }
    // endregion
}
