/*
 * Robolectric tests that drive RegActivity and its settings screens through real clicks, then
 * check the results in prefs, toasts, started intents and the saved AdGoods config. Each test
 * calls device() to prepare permissions, prefs and data. The serial tests open a Hub whose
 * pseudo-terminal the app opens as its port, so the hub sees each command a screen writes and
 * answers with reply lines. Network tests run a Backend over a temporary folder, and reply
 * timeouts are reached by advancing the main looper.
 */
package com.jstar.plus;

import static com.jstar.plus.StartTest.next;
import static com.jstar.plus.StartTest.prefs;
import static com.jstar.plus.StartTest.toast;
import static com.jstar.plus.StartTest.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minotra.padshow.activity.BluesetupActivity;
import com.minotra.padshow.activity.ConfigGoodsUIActivity;
import com.minotra.padshow.activity.ConfigHubInterfaceActivity;
import com.minotra.padshow.activity.ConfigInputTypeActivity;
import com.minotra.padshow.activity.ConfigNetActivity;
import com.minotra.padshow.activity.ConfigUsbSerialActivity;
import com.minotra.padshow.activity.ConfigWeightVerfiyActivity;
import com.minotra.padshow.activity.FlashActivity;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.padshow.activity.RegActivity;
import com.minotra.padshow.activity.ResetActivity;
import com.minotra.padshow.activity.SettingActivity;
import com.minotra.padshow.activity.ToolsActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.services.SerialService;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J15-J25: the admin hub RegActivity and each of its screens; the hub is a socat pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Set by device() and by the QR test, which skips device(); tests read string resources from
     * it.
     */
    private Application app;

    /** A device allowed its permissions, in the given start mode (1 online, 0 offline), with its data loaded. */
    private AdGoodConfig device(int startup, String runModel) throws Exception {
        // An empty scan list gives the Wi-Fi code no networks to find.
        app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions, so every
        // permission the app asks for is granted.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        Host.run(600);
        // commit writes synchronously, so reloadRunModel sees the new startup and run_model.
        prefs().edit().putInt("startup", startup).putString("run_model", runModel).commit();
        AppContext.instance.reloadRunModel();
        // init must succeed, and the returned config is the live object the tests then change in
        // memory.
        assertTrue(AdGoods.init(app));
        return AppContext.adGoods.data.config;
    }

    @Before
    public void clean() {
        // adGoods is static and would otherwise carry one test's products and config into the
        // next.
        AppContext.adGoods = null;
    }

    /** The hub: the far end of a socat pseudo-terminal pair; the pad's end is named by the app's config. */
    private static final class Hub implements AutoCloseable {
        /**
         * The hub end of a socat terminal pair: the app gets the other end as its port, and this
         * end reads every byte the app writes and can send reply lines back.
         */
        final Process socat;
        final String dev;
        final StringBuffer got = new StringBuffer();
        final FileOutputStream out;

        Hub() throws Exception {
            // -d -d makes socat print each end's device path as a "PTY is" line on stderr, which
            // is merged into the stream read below; raw,echo=0 stops the terminal from altering or
            // echoing bytes.
            socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(socat.getInputStream()));
            List<String> ptys = new ArrayList<>();
            // Stops after two paths; if socat exits first, readLine returns null and the get below
            // throws.
            for (String l; ptys.size() < 2 && (l = r.readLine()) != null; ) {
                if (l.contains("PTY is ")) {
                    ptys.add(l.substring(l.indexOf("PTY is ") + 7).trim());
                }
            }
            // The first end goes to the app, and the test holds the second for reading and
            // writing.
            dev = ptys.get(0);
            FileInputStream in = new FileInputStream(ptys.get(1));
            out = new FileOutputStream(ptys.get(1));
            // A daemon thread collects everything the app writes into got, a StringBuffer so that
            // appends here and reads in heard are synchronized. It stops at the first read error,
            // such as when socat is destroyed.
            Thread t = new Thread(() -> {
                byte[] b = new byte[256];
                try {
                    for (int n; (n = in.read(b)) > 0; ) {
                        got.append(new String(b, 0, n));
                    }
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        int num() {
            // For example, "/dev/pts/7" gives 7, which link pairs with serial_id "pts/".
            return Integer.parseInt(dev.substring("/dev/pts/".length()));
        }

        void say(String line) throws Exception {
            // Lines end in CR LF, the same ending heard expects from the app.
            out.write((line + "\r\n").getBytes());
            out.flush();
        }

        boolean heard(String line) throws Exception {
            // got is never cleared, so a command sent earlier in the test still counts; the check
            // is a substring match on the line plus CR LF.
            return Host.runUntil(3000, () -> got.toString().contains(line + "\r\n"));
        }

        @Override
        public void close() {
            // Killing socat removes both terminals, which ends the reader thread.
            socat.destroy();
        }
    }

    /** Points the app's serial config at the hub and reopens the port as the app does (onReset, SerialService). */
    private static void link(Hub hub, AdGoodConfig config) throws Exception {
        config.serial_id = "pts/";
        config.serial_num = hub.num();
        // onReset makes the app reopen its port from the changed config before the services are
        // started and checked.
        AppContext.instance.onReset();
        started();
    }

    private static void started() throws Exception {
        Host.startServices();
        // Starts the services, then passes once a SerialService instance reports its port open
        // within 3000 ms.
        assertTrue(Host.runUntil(3000, () -> SerialService.getInstance() != null && SerialService.getInstance().portOpen));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static String started(Activity from) {
        Intent i = next(from);
        // Consumes one started intent; returns "" when the activity started nothing.
        return i == null ? "" : i.getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent forResult(Activity a, int code) {
        // Results with other request codes are consumed and skipped; returns null when none
        // matches.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == code) {
                return r.intent;
            }
        }
        return null;
    }

    private static void drain(Activity a) {
        // Clears the intents started while opening, so later checks see only those caused by
        // clicks.
        while (next(a) != null) {
        }
    }

    @Test
    public void regActivityEachButton() throws Exception {
        // Online start in the xls model with nothing configured yet.
        AdGoodConfig config = device(1, "xls");
        RegActivity reg = open(RegActivity.class);
        drain(reg);
        click(reg, R.id.btn_reg);
        // btn_reg hides the registration panel and btn_showreg brings it back.
        assertEquals(View.GONE, reg.findViewById(R.id.panel_reg).getVisibility());
        click(reg, R.id.btn_showreg);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.panel_reg).getVisibility());
        click(reg, R.id.btn_serial_debug);
        // Debug mode changes the button label and stores app_is_debug as 1.
        assertEquals("日志（已开启）", text(reg, R.id.btn_serial_debug));
        assertEquals(1, prefs().getInt("app_is_debug", 0));
        // Ten taps on the title reveal the app log view.
        for (int i = 0; i < 10; i++) {
            click(reg, R.id.title_syssetsTextView);
        }
        assertEquals(View.VISIBLE, reg.findViewById(R.id.scrollViewAppLogTextView).getVisibility());
        // With no terminal info set, activation stops with a toast; serial confirm then stops
        // because the product list is missing.
        click(reg, R.id.btn_active);
        Host.run(100);
        assertEquals("请先配置终端信息", toast());
        click(reg, R.id.btn_serial_confirm);
        assertEquals("请先配置展品列表", toast());
        // Paired arrays: the i-th button must start the i-th screen, and started() takes exactly
        // one intent per click.
        int[] ids = {R.id.btn_serial_reset, R.id.btn_net_sets, R.id.btn_goods_ui_config, R.id.btn_weight_verfiy, R.id.btn_integer_sets};
        Class<?>[] screens = {SettingActivity.class, ConfigNetActivity.class, ConfigGoodsUIActivity.class, ConfigWeightVerfiyActivity.class,
                ConfigHubInterfaceActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(reg, ids[i]);
            assertEquals(screens[i].getName(), started(reg));
        }
        click(reg, R.id.btn_system_setting);
        // The input type screen is started for a result with request code 36864, the same code the
        // input type test feeds back.
        assertEquals(ConfigInputTypeActivity.class.getName(), forResult(reg, 36864).getComponent().getClassName());
        click(reg, R.id.btn_system_weight);
        // The weight button changes run_model on the live config object.
        assertEquals("weight", config.run_model);

        click(reg, R.id.btn_reset_data);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The mobile is stored after the dialog opens and before its left button is pressed, so
        // its clearing shows that the confirm did it.
        prefs().edit().putString("USER_MOBILE", "13800000000").commit();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertEquals("", prefs().getString("USER_MOBILE", "x"));
        click(reg, R.id.btn_change_system_type);
        // The right button keeps the online start; the left one switches startup to 0 and closes
        // RegActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertEquals(1, prefs().getInt("startup", -1));
        click(reg, R.id.btn_change_system_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertEquals(0, prefs().getInt("startup", -1));
        assertTrue(reg.isFinishing());

        // Calling device() again restores startup 1 after the switch above.
        device(1, "xls");
        reg = open(RegActivity.class);
        click(reg, R.id.btn_reset);
        // Each mode button stores its run_model and starts the matching screen, with a fresh
        // RegActivity opened between them.
        assertEquals("reset", prefs().getString("run_model", ""));
        assertEquals(ResetActivity.class.getName(), started(reg));
        reg = open(RegActivity.class);
        click(reg, R.id.btn_reg_usb);
        assertEquals("usb", prefs().getString("run_model", ""));
        assertEquals(FlashActivity.class.getName(), started(reg));
        device(1, "xls");
        // The autostart extra opens the hub in its automatic mode.
        org.robolectric.android.controller.ActivityController<RegActivity> auto =
                Robolectric.buildActivity(RegActivity.class, new Intent().putExtra("autostart", true)).setup();
        click(auto.get(), R.id.btn_exit);
        assertTrue(auto.get().isFinishing() && AppContext.settingsClosed);
        auto.pause().stop().destroy();
        assertFalse(auto.get().messageHandler.hasMessages(8193)); // no activation retry once the screen is gone
    }

    @Test
    public void upgradeOfferedDownloadedAndModeKept_netInfoFilledAndActivationRefused() throws Exception {
        // The folder served by Backend holds two copies of a three-byte package and upgrade.json
        // pointing at the served copy; devices.json is written once device() has run, keyed by
        // AppContext.deviceId.
        File data = Files.createTempDirectory("be").toFile();
        new File(data, "files").mkdir();
        for (String apk : new String[]{"sies.apk", "files/sies.apk"}) {
            Files.write(new File(data, apk).toPath(), new byte[]{1, 2, 3});
        }
        try (FileWriter w = new FileWriter(new File(data, "upgrade.json"))) {
            w.write("{\"url\":\"http://127.0.0.1:8088/files/sies.apk\"}");
        }
        AdGoodConfig config = device(1, "xls");
        try (FileWriter w = new FileWriter(new File(data, "devices.json"))) {
            w.write("{\"" + AppContext.deviceId + "\":{\"name\":\"柜台A\",\"group\":\"饮料\"}}");
        }
        prefs().edit().putString("USER_MOBILE", "13800000000").commit();
        try (Backend backend = Backend.start(data)) {
            RegActivity reg = open(RegActivity.class);
            String offer = app.getString(R.string.text_has_new_version);
            // The button shows the new-version text once the upgrade check has answered.
            assertTrue(Host.runUntil(5000, () -> offer.equals(text(reg, R.id.btn_upgrade))));
            click(reg, R.id.btn_upgrade);
            // Clicking records startup_reinstall "1"; once the download is done the button shows
            // the saved file path.
            assertEquals("1", prefs().getString("startup_reinstall", ""));
            assertTrue(Host.runUntil(5000, () -> text(reg, R.id.btn_upgrade).endsWith(".apk")));
            // Three bytes, the same as the served file, so the whole body was written.
            assertEquals(3, new File(text(reg, R.id.btn_upgrade)).length());

            ConfigNetActivity net = open(ConfigNetActivity.class);
            // The network screen fills the name from devices.json, locks the field and stores the
            // group in DEVICE_GROUP.
            assertTrue(Host.runUntil(5000, () -> "柜台A".equals(text(net, R.id.txt_name))));
            assertFalse(net.findViewById(R.id.txt_name).isEnabled());
            assertEquals("饮料", prefs().getString("DEVICE_GROUP", ""));
            click(net, R.id.save_button);
            // Saving sends home/active; the server refuses it, which gives the unauthorised toast,
            // and no websocket room id is stored.
            assertTrue(Host.runUntil(5000, () -> toast().contains("未获授权")));
            assertTrue(backend.log().contains("home/active"));
            assertEquals("", prefs().getString("websocket_room_id", ""));
        }
    }

    @Test
    public void inputTypeWeighingSavedAndLabelledInAdmin() throws Exception {
        device(1, "xls");
        RegActivity reg = open(RegActivity.class);
        click(reg, R.id.btn_system_setting);
        // The intent RegActivity started for a result is used to build the input type screen, as
        // the system would.
        Intent request = forResult(reg, 36864);
        ConfigInputTypeActivity type = Robolectric.buildActivity(ConfigInputTypeActivity.class, request).setup().get();
        click(type, R.id.btn_weight_system);
        // Weighing returns result code 8, and feeding it back to RegActivity relabels its button.
        assertEquals(8, shadowOf(type).getResultCode());
        shadowOf(reg).receiveResult(request, 8, shadowOf(type).getResultIntent());
        assertEquals("称重系统", text(reg, R.id.btn_system_setting));
        // The choice is saved: reloading the data gives a weight-model config.
        assertTrue(AdGoods.init(app) && AppContext.adGoods.data.config.isWeightModel());
        type = open(ConfigInputTypeActivity.class);
        click(type, R.id.btn_gd_system);
        // A freshly opened screen returns the photoelectric label in select_run_model_text.
        assertEquals("光电系统", shadowOf(type).getResultIntent().getStringExtra("select_run_model_text"));
    }

    @Test
    public void goodsUiColourAndBoxesSaved() throws Exception {
        device(1, "xls");
        ConfigGoodsUIActivity ui = open(ConfigGoodsUIActivity.class);
        String before = text(ui, R.id.name_color_textView);
        click(ui, R.id.name_color_textView);
        View picker = ui.findViewById(R.id.color_picker_view);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.layout_select_color).getVisibility());
        // Host.run(200) runs before the picker's size is read, since the touch position is taken
        // from that size.
        Host.run(200);
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() * 0.3f;
        float y = picker.getHeight() * 0.1f;
        // Down and up at 30% of the width and 10% of the height pick a colour; the label must
        // change and the picker close.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        String chosen = text(ui, R.id.name_color_textView);
        assertFalse(chosen.equals(before));
        assertEquals(View.GONE, ui.findViewById(R.id.layout_select_color).getVisibility());
        CheckBox grid = ui.findViewById(R.id.showProductGridCheckBox);
        // The checkbox's starting state is kept so the saved flip can be checked after reopening.
        boolean shown = grid.isChecked();
        grid.performClick();
        click(ui, R.id.save_button);
        assertTrue(ui.isFinishing());
        AdGoods.init(app);
        // The saved colour text must equal what the label showed.
        assertEquals(chosen, AppContext.adGoods.data.config.name_color);
        ui = open(ConfigGoodsUIActivity.class);
        assertEquals(chosen, text(ui, R.id.name_color_textView));
        assertEquals(!shown, ((CheckBox) ui.findViewById(R.id.showProductGridCheckBox)).isChecked());
    }

    @Test
    public void hubInterfaceSavesPortAndQueriesHub() throws Exception {
        AdGoodConfig config = device(1, "xls");
        try (Hub hub = new Hub()) {
            // The port fields are typed as on a device: "pts/" plus the hub's terminal number,
            // with automatic port search off.
            ConfigHubInterfaceActivity screen = open(ConfigHubInterfaceActivity.class);
            ((EditText) screen.findViewById(R.id.serial_id)).setText("pts/");
            screen.serialPortEditor.setValue(hub.num());
            ((CheckBox) screen.findViewById(R.id.autoCheckSerial)).setChecked(false);
            click(screen, R.id.save_button);
            assertTrue(screen.isFinishing());
            // Saving finishes the screen; started() then waits for the port to open on the new
            // settings.
            started();
            AdGoods.init(app);
            screen = open(ConfigHubInterfaceActivity.class);
            assertEquals("pts/", text(screen, R.id.serial_id));
            assertEquals(hub.num(), screen.serialPortEditor.getValue());
            assertFalse(((CheckBox) screen.findViewById(R.id.autoCheckSerial)).isChecked());
            click(screen, R.id.btn_get_typx);
            // Querying the type writes INQTYP; the hub's OKTYP3 fills the editor, shows the
            // success toast and stores TYPx 3.
            assertTrue(hub.heard("INQTYP"));
            hub.say("OKTYP3");
            ConfigHubInterfaceActivity s = screen;
            assertTrue(Host.runUntil(3000, () -> s.typxEditor.getValue() == 3));
            assertEquals("获取成功", toast());
            assertEquals(3, AppContext.adGoods.data.config.TYPx);
            screen.workModelEditor.setValue(5);
            click(screen, R.id.btn_change_workmodel);
            // Work model 5 is sent as CHGWKM:5, and WKMx is stored only after the hub answers
            // OKCHGWKM:5.
            assertTrue(hub.heard("CHGWKM:5"));
            hub.say("OKCHGWKM:5");
            assertTrue(Host.runUntil(3000, () -> "设置成功".equals(toast())));
            assertEquals(5, AppContext.adGoods.data.config.WKMx);
            click(screen, R.id.btn_get_ptm);
            assertTrue(hub.heard("INQPTM"));
            // INQPTM gets no reply, so advancing the main looper 3 s gives the no-data toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("设备无数据反馈！", toast());
        }
    }

    @Test
    public void usbSerialPairsPickedUpProduct() throws Exception {
        AdGoodConfig config = device(1, "xls");
        // Set before link and save so the reopened port and the saved data include them.
        config.TYPx = 0;
        for (String name : new String[]{"可乐", "雪碧"}) {
            AdGood good = new AdGood();
            good.name = name;
            AppContext.adGoods.data.products.add(good);
        }
        try (Hub hub = new Hub()) {
            link(hub, config);
            AdGoods.save(app);
            ConfigUsbSerialActivity screen = open(ConfigUsbSerialActivity.class);
            Host.run(200);
            List<View> pair = new ArrayList<>();
            // One pair button per product, found by its text anywhere under the list.
            find(screen.findViewById(R.id.serialListView), "配对", pair);
            assertEquals(2, pair.size());
            pair.get(1).performClick();
            // After the second product's pair button is clicked, the hub's QRC00071 line must set
            // that product's serial_index to 7.
            hub.say("QRC00071");
            assertTrue(Host.runUntil(3000, () -> AppContext.adGoods.data.products.get(1).serial_index == 7));
            click(screen, R.id.save_button);
            AdGoods.init(app);
            assertEquals(7, AppContext.adGoods.data.products.get(1).serial_index);
            // After save and reload, the first product stays unpaired at 0.
            assertEquals(0, AppContext.adGoods.data.products.get(0).serial_index);
        }
    }

    /**
     * Depth-first over the view tree, root included; collects every TextView, buttons too, whose
     * text matches exactly.
     */
    private static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    @Test
    public void weightVerifyCommandsRepliesAndTimeout() throws Exception {
        AdGoodConfig config = device(1, "xls");
        // The weight model is set on the live config before the port is reopened.
        config.run_model = "weight";
        try (Hub hub = new Hub()) {
            link(hub, config);
            ConfigWeightVerfiyActivity screen = open(ConfigWeightVerfiyActivity.class);
            String ok = app.getString(R.string.text_successful);
            click(screen, R.id.btn_send_zero_cmd);
            assertTrue(hub.heard("SETZEROH1"));
            // The zero command SETZEROH1, answered with OKZEROH1, gives the success toast.
            hub.say("OKZEROH1");
            assertTrue(Host.runUntil(3000, () -> ok.equals(toast())));
            screen.setTpcjhEditor.setValue(5);
            click(screen, R.id.btn_set_tpcjh);
            // The value 5 is sent as two digits in SETCCN05, and the reply's value is shown as
            // "05".
            assertTrue(hub.heard("SETCCN05"));
            hub.say("OKSETCCNC05");
            assertTrue(Host.runUntil(3000, () -> "05".equals(text(screen, R.id.showTpCjh_textview))));
            assertEquals(ok, toast());
            click(screen, R.id.btn_query_tph);
            assertTrue(hub.heard("INQCSN"));
            // INQCSN gets no reply, so after 6 s of main-looper time the pallet-number failure
            // toast appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(app.getString(R.string.text_Failed_to_find_pallet_number_received), toast());
        }
    }

    /** Rules of the calibration commands: an out-of-range pallet sends nothing, a long weight keeps the 4-digit field. */
    @Test
    public void weightVerifyMalformedInputsSendNoMalformedCommand() throws Exception {
        AdGoodConfig config = device(1, "xls");
        config.run_model = "weight";
        try (Hub hub = new Hub()) {
            link(hub, config);
            org.robolectric.android.controller.ActivityController<ConfigWeightVerfiyActivity> shown =
                    Robolectric.buildActivity(ConfigWeightVerfiyActivity.class).setup();
            ConfigWeightVerfiyActivity screen = shown.get();
            // Pallet 11 is refused with the range toast before anything is sent; the later check
            // that SETCSN never appears confirms nothing went out.
            screen.setTphEditor.setValue(11);
            click(screen, R.id.btn_set_tph);
            assertEquals(app.getString(R.string.text_pallet_number_range_is), toast());
            screen.weight1000gEditor.setValue(12000);
            click(screen, R.id.btn_send_1000g_cmd);
            assertTrue(hub.heard("SETSRWH1W1200"));
            assertFalse(hub.got.toString().contains("SETCSN"));
            shown.pause().stop().destroy();
            assertTrue(AppContext.instance.serialDataListener == null); // the hub's replies no longer reach the closed screen
        }
    }

    @Test
    public void settingSavesSerialAndPosition() throws Exception {
        device(1, "xls");
        SettingActivity screen = open(SettingActivity.class);
        // Each pair is a field and its button; an empty field gives the enter-a-number toast.
        for (int[] field : new int[][]{{R.id.serial_num, R.id.btn_save}, {R.id.edit_product_pos_width, R.id.btn_set_product_pos_width},
                {R.id.edit_qrcode_width, R.id.btn_set_qrcode_width}}) {
            ((EditText) screen.findViewById(field[0])).setText("");
            click(screen, field[1]);
            assertEquals("请输入数字", toast());
        }
        ((EditText) screen.findViewById(R.id.serial_num)).setText("5");
        ((EditText) screen.findViewById(R.id.serial_btl)).setText("19200");
        click(screen, R.id.product_detail_position_button); // from the top (3): none, then right
        click(screen, R.id.product_detail_position_button);
        assertEquals("显示在【右侧】", text(screen, R.id.product_detail_position_button));
        // Saving stores TAG_SERIAL_NUM, writes port 5 and rate 19200 into the config, and starts
        // FlashActivity.
        click(screen, R.id.btn_save);
        assertEquals(5, prefs().getInt("TAG_SERIAL_NUM", 0));
        assertTrue(started(screen).endsWith("FlashActivity"));
        AdGoods.init(app);
        assertEquals(5, AppContext.adGoods.data.config.serial_num);
        assertEquals(19200, AppContext.adGoods.data.config.serial_btl);
        // the main screen shows a picked product's panel where it was chosen
        AdGood tea = new AdGood();
        // An enabled product at serial index 101, so a pickup on 101 matches it.
        tea.product_id = "7";
        tea.name = "Green Tea";
        tea.serial_index = 101;
        tea.enabled = true;
        AppContext.adGoods.data.products.add(tea);
        AppContext.putIntPref("device_run_count", 5);
        OfflineGridActivity grid = open(OfflineGridActivity.class);
        // The pickup shows the product title and places the panel at the END side, the right-hand
        // position chosen above.
        AppContext.instance.dispatchPickup(101);
        assertEquals("Green Tea", text(grid, R.id.pd_title));
        assertEquals(Gravity.END, ((FrameLayout.LayoutParams) grid.productPanel.getLayoutParams()).gravity);
        // Reopened settings show the saved port and position.
        screen = open(SettingActivity.class);
        assertEquals("5", text(screen, R.id.serial_num));
        assertEquals("显示在【右侧】", text(screen, R.id.product_detail_position_button));
    }

    @Test
    public void resetCommandsReachHub() throws Exception {
        AdGoodConfig config = device(1, "reset");
        try (Hub hub = new Hub()) {
            link(hub, config);
            // The group, name and more fields are set to 1, 2 and 3; each button's command, as the
            // hub hears it, carries the fields that button uses.
            ResetActivity screen = open(ResetActivity.class);
            ((EditText) screen.findViewById(R.id.txt_group)).setText("1");
            ((EditText) screen.findViewById(R.id.txt_name)).setText("2");
            ((EditText) screen.findViewById(R.id.txt_more)).setText("3");
            click(screen, R.id.btn_reg);
            assertTrue(hub.heard("SETZEROH1C2"));
            click(screen, R.id.btn_set1000g);
            assertTrue(hub.heard("SETSRWH1C2"));
            click(screen, R.id.btn_set_one_weight);
            assertTrue(hub.heard("SETSGWH1C2"));
            click(screen, R.id.btn_set_more_weight);
            assertTrue(hub.heard("SETSGWH1C2G3"));
        }
    }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels so the picture can be decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolsScansQrPicture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A 200 by 200 QR code of "shelf-42" is drawn black on white into a PNG, whose path goes
        // into qr_scan_image.
        BitMatrix m = new QRCodeWriter().encode("shelf-42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);
        prefs().edit().putString("qr_scan_image", png.getAbsolutePath()).commit();
        ToolsActivity tools = open(ToolsActivity.class);
        click(tools, R.id.btn_scanqr);
        // Without camera permission, the first click only asks for it, with request code 11003.
        assertEquals(11003, shadowOf(tools).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(tools, R.id.btn_scanqr);
        // After permission is granted, the click starts the scanner for result code 11002; the
        // scanner is built from that intent and its result handed back to ToolsActivity.
        Intent scan = forResult(tools, 11002);
        Activity capture = Robolectric.buildActivity(Class.forName(scan.getComponent().getClassName()).asSubclass(Activity.class), scan).setup().get();
        shadowOf(tools).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("shelf-42", text(tools, R.id.qrcode_result_textView));
    }

    @Test
    public void bluesetupOpens() throws Exception {
        device(1, "xls");
        Activity blue = open(BluesetupActivity.class);
        assertFalse(blue.isFinishing());
        // The screen must stay open and have inflated content.
        assertTrue(blue.findViewById(android.R.id.content) instanceof ViewGroup);
        assertTrue(((ViewGroup) blue.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    /** The offline grace: an activation that cannot reach the server opens the main screen while the counter lasts. */
    @Test
    public void activationGraceCounterRunsOut() throws Exception {
        device(1, "xls");
        // The grace counter is stored under the MD5 of "RegActivity" as its pref key.
        String key = unnamed.DigestUtil.md5("RegActivity");
        RegActivity reg = open(RegActivity.class);
        drain(reg);
        ((EditText) reg.findViewById(R.id.txt_mobile)).setText("13800000000");
        // No Backend runs, so the server cannot be reached.
        click(reg, R.id.btn_active);
        // While the counter lasts, activation opens OfflineGridActivity within 6 s, leaves the
        // counter at 9 and stores the mobile.
        assertEquals(OfflineGridActivity.class.getName(), waitNext(reg, 6000).getComponent().getClassName());
        assertEquals(9, prefs().getInt(key, 0));
        assertEquals("13800000000", prefs().getString("USER_MOBILE", ""));
        // With the counter at 1 and the mobile cleared, the same activation gives the disconnected
        // toast and starts nothing.
        prefs().edit().putInt(key, 1).putString("USER_MOBILE", "").commit();
        RegActivity last = open(RegActivity.class);
        drain(last);
        ((EditText) last.findViewById(R.id.txt_mobile)).setText("13800000000");
        click(last, R.id.btn_active);
        String off = app.getString(R.string.text_net_disconnect);
        assertTrue(Host.runUntil(6000, () -> off.equals(toast())));
        assertTrue(next(last) == null);
    }
}
