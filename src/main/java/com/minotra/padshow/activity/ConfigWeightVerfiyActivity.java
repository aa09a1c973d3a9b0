/*
 * Builds serial commands for scale calibration and pallet numbering from on-screen editors, sends
 * them through AppContext.instance.writeSerial, and checks the replies. Each button stores the
 * reply it waits for in expectedReply and restarts a 5-second timeout on the main-looper handler.
 * dataListener is registered in onCreate and cleared in onDestroy. It logs incoming text, cancels
 * the timeout and reports success when a reply matches. It also turns pallet and collector-number
 * replies into the display texts and editor values. If nothing matches in time, the handler shows
 * failureMessage or a default failure text.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.view.NumEditorView;

import unnamed.CloseClickListener;
import unnamed.ConfigWeightClickListener;
import unnamed.DataCallback;
import unnamed.TestClickListener;

public class ConfigWeightVerfiyActivity extends Activity implements View.OnClickListener {
    /**
     * Static forwarder to appendLog; the anonymous dataListener reaches the activity's log through
     * it.
     */
    public static void appendLogOf(ConfigWeightVerfiyActivity activity, String text) {
        activity.appendLog(text);
    }

    // (Re)starts the reply timeout: if no expected reply arrives within 5s, a failure message is shown
    public final void restartTimeout() {
        // Removing the queued timeout first keeps a single pending one, so the 5 seconds always
        // count from the latest command.
        if (this.handler.hasMessages(32768)) {
            this.handler.removeMessages(32768);
        }
        this.handler.sendEmptyMessageDelayed(32768, 5000);
    }

    public static void clearPendingFlagOf(ConfigWeightVerfiyActivity activity) {
        activity.clearPendingFlag();
    }

    /**
     * Resets the dsnReceived flag on the shared AppContext instance.
     */
    public final void clearPendingFlag() {
        AppContext.instance.dsnReceived = false;
        AdGoods goods = AppContext.adGoods;
    }

    public static void toggleTypeOf(ConfigWeightVerfiyActivity activity) {
        activity.toggleTypx();
    }

    /**
     * Swaps TYPx between 1 and 2 in the shared config; any other value is left as is, and the
     * resulting value is shown in a toast.
     */
    public final void toggleTypx() {
        AdGoodConfig config = AppContext.adGoods.data.config;
        if (config.TYPx == 1) {
            config.TYPx = 2;
        } else if (config.TYPx == 2) {
            config.TYPx = 1;
        }
        AppContext.showToast("" + AppContext.adGoods.data.config.TYPx);
    }

    public NumEditorView cjhEditor;
    /**
     * Runs on the main looper, so the timeout message and its UI work happen on the UI thread
     * whichever thread restartTimeout is called from.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Drops any further queued messages with the same code, so one delivery handles all
            // duplicates.
            removeMessages(msg.what);
            if (msg.what == 32768) {

                // failureMessage is only set by the query, set and factory-reset buttons and is
                // never cleared, so a timeout after any other command shows the text left by the
                // last of those buttons.
                String msg2 = ConfigWeightVerfiyActivity.this.failureMessage;
                if (TextUtils.isEmpty(msg2)) {
                    msg2 = ConfigWeightVerfiyActivity.this.getResources().getString(R.string.text_unsuccessful);
                }
                // The snackbar goes to AppContext.currentActivity, which may not be this screen.
                AppContext.showSnackbar(AppContext.currentActivity, msg2, 3000);
            }
        }
    };
    public NumEditorView idcGoodsCountEditor;
    public TextView logTextView;
    public NumEditorView cjqEditor;
    public NumEditorView weight1000gEditor;
    public NumEditorView zeroTphEditor;
    public NumEditorView tph1000gEditor;
    public NumEditorView setTphEditor;
    public NumEditorView setTpcjhEditor;
    public TextView tphTextView;
    public TextView tpcjhTextView;
    /**
     * Hub and collector numbers come from the shared config in onCreate; both are embedded in the
     * SETSGWH and CHGNIPH commands.
     */
    public int hubNum = 1;
    public int hubCjqNum = 1;
    /**
     * Compared case-insensitively with each OK reply; an exact match cancels the timeout and shows
     * the success toast.
     */
    public String expectedReply = "";
    public String failureMessage = "";
    public DataCallback dataListener = new DataCallback() {
        @Override
        public void fireData(String text) {
            // OKCHK replies are dropped before logging or matching.
            if (text.startsWith("OKCHK")) {
                return;
            }
            ConfigWeightVerfiyActivity.appendLogOf(ConfigWeightVerfiyActivity.this, text);
            if (text.startsWith("OK")) {
                if (text.equalsIgnoreCase(ConfigWeightVerfiyActivity.this.expectedReply)) {
                    ConfigWeightVerfiyActivity.this.handler.removeMessages(32768);
                    AppContext.showToast(ConfigWeightVerfiyActivity.this.getResources().getString(R.string.text_successful));
                }
                // Only a 10-character reply qualifies, and character 9 is taken as the pallet
                // digit. For example, a trailing "A" becomes "10" through normalizeNumber. This
                // reply never equals the 8-character expectedReply "OKINQCSN", so the timeout is
                // cancelled here rather than by the exact-match check.
                if (text.startsWith("OKINQCSN") && text.length() == 10) {
                    ConfigWeightVerfiyActivity.this.handler.removeMessages(32768);
                    String tph = normalizeNumber(text.substring(9));
                    String msg = ConfigWeightVerfiyActivity.this.getResources().getString(R.string.text_current_connect_tph) + tph;
                    AppContext.showSnackbar(AppContext.currentActivity, msg, 3000);
                    ConfigWeightVerfiyActivity.this.tphTextView.setText(tph);
                    ConfigWeightVerfiyActivity.this.setTphEditor.setValue(Integer.parseInt(tph));
                }
                // Matches the set-pallet reply. For example, "OKSETCSNHA" gives "A", which becomes
                // "10" in the text view and 10 in the editor.
                if (text.startsWith("OKSETCSN") && text.length() == 10) {
                    ConfigWeightVerfiyActivity.this.handler.removeMessages(32768);
                    String tph = normalizeNumber(text.substring(9));
                    ConfigWeightVerfiyActivity.this.tphTextView.setText(tph);
                    ConfigWeightVerfiyActivity.this.setTphEditor.setValue(Integer.parseInt(tph));
                }
                // Takes the last two characters as the collector number, e.g. "OKINQCCNC07" shows
                // "07" and sets the editor to 7.
                if (text.startsWith("OKINQCCNC") && text.length() == 11) {
                    ConfigWeightVerfiyActivity.this.handler.removeMessages(32768);
                    String tphCjq = text.substring(9);
                    String msg = ConfigWeightVerfiyActivity.this.getResources().getString(R.string.text_current_connect_tpcjh) + tphCjq;
                    AppContext.showSnackbar(AppContext.currentActivity, msg, 3000);
                    ConfigWeightVerfiyActivity.this.tpcjhTextView.setText(tphCjq);
                    ConfigWeightVerfiyActivity.this.setTpcjhEditor.setValue(Integer.parseInt(tphCjq));
                }
                // Only two-digit numbers reach this branch. A three-digit set such as
                // "OKSETCCNC123" is 12 characters long, so it is handled only by the exact-match
                // check.
                if (text.startsWith("OKSETCCNC") && text.length() == 11) {
                    ConfigWeightVerfiyActivity.this.handler.removeMessages(32768);
                    String tphCjq = text.substring(9);
                    ConfigWeightVerfiyActivity.this.tpcjhTextView.setText(tphCjq);
                    ConfigWeightVerfiyActivity.this.setTpcjhEditor.setValue(Integer.parseInt(tphCjq));
                }
                // A factory-reset reply also clears the locally stored WT settings on the shared
                // goods data.
                if (text.equalsIgnoreCase("OKCLEALL")) {
                    AppContext.adGoods.data.clearWTSets();
                    AppContext.showToast(ConfigWeightVerfiyActivity.this.getResources().getString(R.string.text_successful));
                }
            }
        }

        @Override
        public void fireZero(String text) {

        }
    };

    @Override
    public void onClick(View v) {
        // Each button id appears in only one branch, so at most one command is sent per click even
        // though the first test is a separate if.
        int id = v.getId();
        if (id == R.id.btn_send_one_cmd) {
            // The hub number goes unpadded and the collector number is padded to two digits, e.g.
            // hub 3 and collector 5 give "SETSGWH3C05", which expects "OKSGWH3C05".
            String cmd = "SETSGWH" + getHubNumText() + "C" + getHubCjqText();
            this.expectedReply = "OKSGWH" + getHubNumText() + "C" + getHubCjqText();
            AppContext.instance.writeSerial(cmd);
            restartTimeout();
            appendLog("单个物品重量信息(托盘上只有一个物品) : " + cmd);
        }
        if (id == R.id.btn_send_zero_cmd) {
            // The pallet number must be 1 to 10. Null from toHexDigit means out of range and shows
            // the range toast instead of sending.
            String value = toHexDigit(this.zeroTphEditor);
            if (TextUtils.isEmpty(value)) {
                AppContext.showToast(getResources().getString(R.string.text_pallet_number_range_is));
            } else {
                // The pallet digit is appended directly, e.g. pallet 10 gives "SETZEROHA".
                String cmd = "SETZEROH" + value;
                this.expectedReply = "OKZEROH" + value;
                AppContext.instance.writeSerial(cmd);
                restartTimeout();
                appendLog("零指令: " + cmd);
            }
        } else if (id == R.id.btn_send_1000g_cmd) {
            String value = toHexDigit(this.tph1000gEditor);
            if (TextUtils.isEmpty(value)) {
                AppContext.showToast(getResources().getString(R.string.text_pallet_number_range_is));
            } else {
                // For example, pallet 2 with weight 500 gives "SETSRWH2W0500".
                String cmd = "SETSRWH" + value + "W" + getPaddedWeight();
                this.expectedReply = "OKSRWH" + value + "W" + getPaddedWeight();
                AppContext.instance.writeSerial(cmd);
                restartTimeout();
                appendLog("标准物品重量信息 : " + cmd);
            }
        } else if (id == R.id.btn_send_getcjh_cmd) {
            // Like the single-item command with "G" plus the count appended, e.g. with the default
            // editor values "SETSGWH1C01G21".
            String cmd = "SETSGWH" + getHubNumText() + "C" + getHubCjqText() + "G" + this.cjhEditor.getValue();
            this.expectedReply = "OKSGWH" + getHubNumText() + "C" + getHubCjqText() + "G" + this.cjhEditor.getValue();
            AppContext.instance.writeSerial(cmd);
            restartTimeout();
            appendLog("单个物品重量信息(托盘上只有多个物品): " + cmd);
        } else if (id == R.id.btn_send_idc_goods_count) {
            String cmd = "CHGNIPH" + getHubNumText() + "C" + getHubCjqText() + "N" + this.idcGoodsCountEditor.getValue();
            // The expected reply is the command echoed with an "OK" prefix.
            this.expectedReply = "OK" + cmd;
            AppContext.instance.writeSerial(cmd);
            restartTimeout();
            appendLog("更改IDC托盘上物品数目: " + cmd);
        } else if (id == R.id.btn_query_tph) {
            AppContext.instance.writeSerial("INQCSN");
            this.expectedReply = new StringBuilder().append("OK").append("INQCSN").toString();
            this.failureMessage = getResources().getString(R.string.text_Failed_to_find_pallet_number_received);
            restartTimeout();
            appendLog(new StringBuilder().append("查询托盘号: ").append("INQCSN").toString());
        } else if (id == R.id.btn_set_tph) {
            String value = toHexDigit(this.setTphEditor);
            if (TextUtils.isEmpty(value)) {
                AppContext.showToast(getResources().getString(R.string.text_pallet_number_range_is));
                return;
            }
            // The command carries no "H", but the awaited reply does, e.g. value "3" sends
            // "SETCSN3" and expects "OKSETCSNH3".
            String cmd = "SETCSN" + value;
            AppContext.instance.writeSerial(cmd);
            this.expectedReply = "OKSETCSNH" + value;
            this.failureMessage = getResources().getString(R.string.text_unsuccessful);
            restartTimeout();
            // The log line is written when the command is sent, not when the reply arrives.
            appendLog("设置托盘号: " + value + "成功");
        } else if (id == R.id.btn_query_tpcjh) {
            AppContext.instance.writeSerial("INQCCN");
            this.expectedReply = new StringBuilder().append("OK").append("INQCCN").toString();
            this.failureMessage = getResources().getString(R.string.text_Failed_to_find_pallet_cjq_number_received);
            restartTimeout();
            appendLog(new StringBuilder().append("查询托盘采集号: ").append("INQCCN").toString());
        } else if (id == R.id.btn_set_tpcjh) {
            int tpCjh = this.setTpcjhEditor.getValue();
            if (tpCjh < 1 || tpCjh > 999) {
                AppContext.showToast("采集号范围为 1-999 ");
            } else {
                String cmd;
                // Values below 10 are zero-padded to two digits, e.g. 7 gives "SETCCN07".
                // substring(6) then takes "07", so the expected reply is "OKSETCCNC07".
                if (tpCjh < 10) {
                    cmd = "SETCCN".concat("0") + tpCjh;
                } else {
                    cmd = "SETCCN" + tpCjh;
                }
                AppContext.instance.writeSerial(cmd);
                this.expectedReply = "OKSETCCNC" + cmd.substring(6);
                this.failureMessage = getResources().getString(R.string.text_unsuccessful);
                restartTimeout();
                appendLog("设置托盘采集号: " + tpCjh + "成功");
            }
        } else if (id == R.id.btn_cleall) {
            AppContext.instance.writeSerial("CLEALL");
            this.expectedReply = new StringBuilder().append("OK").append("CLEALL").toString();
            this.failureMessage = getResources().getString(R.string.text_unsuccessful);
            restartTimeout();
            appendLog(new StringBuilder().append("出厂设置: ").append("CLEALL").append("成功").toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_weight_verfiy);

        // appendLog only writes while this view is visible, so hiding it here leaves the log
        // empty.
        findViewById(R.id.logTextView).setVisibility(View.GONE);

        findViewById(R.id.close_button).setOnClickListener(new CloseClickListener(this));

        findViewById(R.id.save_button).setOnClickListener(new ConfigWeightClickListener(this));
        // Hub numbers are read once when the screen is created, so later config changes are not
        // reflected until it is recreated.
        AdGoodConfig config = AppContext.adGoods.data.config;
        this.hubNum = config.hub;
        this.hubCjqNum = config.hub_cjq;
        ((TextView)findViewById(R.id.hub_num_textView)).setText(this.hubNum + "");
        ((TextView)findViewById(R.id.cjq_num_textView)).setText(this.hubCjqNum + "");

        this.cjhEditor = new NumEditorView(this);
        this.cjhEditor.setStep(1);
        this.cjhEditor.setValue(21);
        ((FrameLayout)findViewById(R.id.layout_cjh)).addView(this.cjhEditor);

        this.idcGoodsCountEditor = new NumEditorView(this);
        this.idcGoodsCountEditor.setStep(1);
        this.idcGoodsCountEditor.setValue(1);
        ((FrameLayout)findViewById(R.id.layout_idc_goods_count)).addView(this.idcGoodsCountEditor);

        this.cjqEditor = new NumEditorView(this);
        this.cjqEditor.setStep(1);
        this.cjqEditor.setValue(1);
        LinearLayout layout_edit_cjq = (LinearLayout)findViewById(R.id.layout_edit_cjq);
        layout_edit_cjq.addView(this.cjqEditor);
        // The collector editor is hidden only for TYPx 1 or 2; any other type leaves it visible.
        switch(AppContext.adGoods.data.config.TYPx){
            case 1:
                layout_edit_cjq.setVisibility(View.GONE);
                break;
            case 2:
                layout_edit_cjq.setVisibility(View.GONE);
                break;
        }

        this.weight1000gEditor = new NumEditorView(this);
        // Steps by 10 from 500. getPaddedWeight later fits the value into four characters.
        this.weight1000gEditor.setStep(10);
        this.weight1000gEditor.setValue(500);
        ((FrameLayout)findViewById(R.id.layout_1000g)).addView(this.weight1000gEditor);

        this.zeroTphEditor = new NumEditorView(this);
        this.zeroTphEditor.setStep(1);
        this.zeroTphEditor.setValue(1);
        ((LinearLayout)findViewById(R.id.layout_edit_zero_tph)).addView(this.zeroTphEditor);

        this.tph1000gEditor = new NumEditorView(this);
        this.tph1000gEditor.setStep(1);
        this.tph1000gEditor.setValue(1);
        ((LinearLayout)findViewById(R.id.layout_edit_1000g_tph)).addView(this.tph1000gEditor);

        this.setTphEditor = new NumEditorView(this);
        this.setTphEditor.setStep(1);
        this.setTphEditor.setValue(1);
        ((LinearLayout)findViewById(R.id.layout_edit_set_tph)).addView(this.setTphEditor);

        this.setTpcjhEditor = new NumEditorView(this);
        this.setTpcjhEditor.setStep(1);
        setTpcjhEditor.setValue(1);
        ((LinearLayout)findViewById(R.id.layout_edit_set_tpcjh)).addView(this.setTpcjhEditor);

        this.tphTextView = findViewById(R.id.showTph_textview);
        this.tpcjhTextView = findViewById(R.id.showTpCjh_textview);

        // Routes serial replies to this screen until onDestroy clears the listener.
        AppContext.instance.setDataListener(this.dataListener);

        View button = findViewById(R.id.test_button);
        // The test button is hidden, but its listener is still attached.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new TestClickListener(this));
    }

    // Weight as at least four digits; longer values are cut to their first four characters
    public final String getPaddedWeight() {
        String weight = this.weight1000gEditor.getStringValue();
        // Left-pads to four characters, e.g. 500 becomes "0500", while 12345 is cut to "1234".
        while (weight.length() < 4) {
            weight = "0" + weight;
        }
        if (weight.length() > 4) {
            weight = weight.substring(0, 4);
        }
        return weight;
    }

    public final String getHubNumText() {
        // Not padded, e.g. 12 gives "12".
        return "" + this.hubNum;
    }

    public final String getHubCjqText() {
        // Padded to at least two characters, e.g. 5 gives "05", while 123 stays "123".
        String hub = "" + this.hubCjqNum;
        if (hub.length() < 2) {
            hub = "0" + hub;
        }
        return hub;
    }

    // Editor value as a single pallet digit ("A" for 10); null when out of range
    public final String toHexDigit(NumEditorView editor) {
        int value = editor.getValue();
        // Only 1 to 10 pass. Values 1 to 9 return their own digit, e.g. 7 gives "7"; 10 gives "A";
        // 0, negatives and 11 or more give null.
        if (value <= 0) {
            return null;
        }
        if (value > 10) {
            return null;
        } else if (value == 10) {
            return "A";
        } else if (value == 11) {
            return "B";
        } else if (value == 12) {
            return "C";
        } else if (value == 13) {
            return "D";
        } else if (value == 14) {
            return "E";
        } else if (value == 15) {
            return "F";
        } else {
            return "" + value;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops later serial replies from reaching this destroyed activity and its
        // views.
        AppContext.instance.setDataListener(null);
        super.onDestroy();
    }

    public final void appendLog(String msg) {
        // The view is looked up lazily on first use and then cached.
        if (this.logTextView == null) {
            this.logTextView = (TextView) findViewById(R.id.logTextView);
        }
        if (this.logTextView.getVisibility() == View.VISIBLE) {
            // Each entry is followed by CRLF so it sits on its own line.
            this.logTextView.append(msg);
            this.logTextView.append("\r\n");
        }
    }

    /**
     * Turns the pallet field of a reply into decimal text. Empty input gives "0", digits pass
     * through, and an uppercase "A" becomes "10", so "A" gives "10".
     */
    public final String normalizeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        } else if (TextUtils.isDigitsOnly(number)) {
            return number;
        } else if (number.toUpperCase().contains("A")) {
            return number.replaceAll("A", "10");
        } else {
            return number;
        }
    }
}
