/*
 * Robolectric tests that walk the app's start-up screens. Each launcher shim must hand over to
 * FlashActivity, which then shows the permission step, the privacy text, the activation QR or the
 * next screen, depending on what the test seeds. State passes through the app's shared
 * preferences, seeded and read via prefs(), and through AppContext's static fields, and the
 * assertions check keys there. Robolectric never runs a started activity by itself: next() takes
 * the intent the app queued, and a test builds that activity itself when it needs to go further.
 * Delayed work runs only where a test advances the main looper, through Host or idleFor.
 */
package com.jstar.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minotra.padshow.activity.BootActivity;
import com.minotra.padshow.activity.ChangeModelActivity;
import com.minotra.padshow.activity.FlashActivity;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.padshow.activity.OfflineStartup;
import com.minotra.padshow.activity.OnlineStartup;
import com.minotra.padshow.activity.RegActivity;
import com.minotra.padshow.activity.RegDeviceActivity;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J1, J2, J5: the launchers, the permission and consent steps, the run models, the activation screen, boot and mode change. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application under test, fetched fresh in radio() before each test.
     */
    private Application app;

    /**
     * Gives the Wi-Fi shadow an empty scan list before every test, so any code that asks for scan
     * results gets an empty list.
     */
    @Before
    public void radio() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    /**
     * Every preference key the tests seed or check lives in this one file, named after the
     * app_name string; mode 0 is Context.MODE_PRIVATE.
     */
    static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), 0);
    }

    /**
     * 4096 is PackageManager.GET_PERMISSIONS, so requestedPermissions is filled from the manifest
     * and every permission the app declares is granted at once. Tests that skip this call see the
     * permission step instead.
     */
    static void allow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
    }

    /** The next Activity the app asked for, or null. */
    static Intent next(Activity from) {
        // The application's queue is read first, and the activity's only when that one is empty;
        // each call consumes what it returns. Intents with no component, such as implicit ones,
        // are skipped by calling again, so the result is an explicit screen, or null once both
        // queues are drained.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        i = i != null ? i : shadowOf(from).getNextStartedActivity();
        if (i != null && i.getComponent() == null) {
            return next(from);
        }
        return i;
    }

    /**
     * The one-slot array lets the lambda keep the last next() result. If time runs out it still
     * holds null, so a timeout shows up as a NullPointerException in callers that read
     * getComponent().
     */
    static Intent waitNext(Activity from, long ms) throws Exception {
        Intent[] got = new Intent[1];
        Host.runUntil(ms, () -> (got[0] = next(from)) != null);
        return got[0];
    }

    /**
     * Returns an empty string when no toast has been shown; otherwise returns the latest toast's
     * text, read from its view as a TextView.
     */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView()).getText().toString();
    }

    /** Starts a launcher shim and follows it to FlashActivity, as the system would. */
    static FlashActivity launch(Class<? extends Activity> shim) throws Exception {
        // setup() takes the shim through create, start and resume. The first explicit intent it
        // queued must name FlashActivity, and that same intent, extras included, is what builds
        // FlashActivity here.
        Activity a = Robolectric.buildActivity(shim).setup().get();
        Intent flash = next(a);
        assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
        return Robolectric.buildActivity(FlashActivity.class, flash).setup().get();
    }

    /** A device whose user allowed the permissions and agreed to the privacy text earlier. */
    static void consented() throws Exception {
        // Stores is_confirm_pp as 1, the same value the agree step writes in the online launch
        // test.
        allow();
        prefs().edit().putInt("is_confirm_pp", 1).commit();
    }

    /**
     * Online shim, with nothing granted or agreed. The permission screen comes first; the privacy
     * text loads from the backend after permissions are granted; agreeing is possible only after
     * scrolling to the end; agreeing leads to device registration. The backend serves pp.txt from
     * a temporary folder and is closed by the try block.
     */
    @Test
    public void onlineLaunchAsksPermissionThenPrivacyThenRegistration() throws Exception {
        File data = Files.createTempDirectory("pp").toFile();
        try (FileWriter w = new FileWriter(new File(data, "pp.txt"))) {
            // The hundred repeated lines make the text taller than the scroll view, so the agree
            // box stays disabled until the test scrolls.
            w.write("<h1>隐私政策</h1><p>本政策适用于测试设备</p>" + "第一条\n".repeat(100));
        }
        try (Backend backend = Backend.start(data)) {
            FlashActivity flash = launch(OnlineStartup.class);
            // The online shim stores startup as 1. The -1 default makes a missing key fail as
            // well.
            assertEquals(1, prefs().getInt("startup", -1));
            assertEquals(View.VISIBLE, flash.findViewById(R.id.layout_rights).getVisibility());
            // A permission request was made, but nothing is granted until allow() runs, just
            // before the start button is pressed.
            assertNotNull(shadowOf(flash).getLastRequestedPermission());
            allow();
            flash.findViewById(R.id.btn_right_start).performClick();
            assertTrue(Host.runUntil(15000, () -> flash.findViewById(R.id.layout_pp).getVisibility() == View.VISIBLE));
            assertTrue(((TextView) flash.findViewById(R.id.pp_content)).getText().toString().contains("本政策适用于测试设备"));
            CheckBox box = flash.findViewById(R.id.check_aggree);
            // The box is disabled before any scrolling, and pressing OK at this point must not
            // record consent, as is_confirm_pp staying 0 shows.
            assertFalse(box.isEnabled());
            flash.findViewById(R.id.ok_action).performClick();
            assertEquals(0, prefs().getInt("is_confirm_pp", 0));
            ScrollView scroll = flash.findViewById(R.id.scrollView);
            // The 200 ms runs let the layout settle before and after the scroll, so the child
            // height is measured and the box can react to reaching the end.
            Host.run(200);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            Host.run(200);
            assertTrue(box.isEnabled());
            box.performClick();
            flash.findViewById(R.id.ok_action).performClick();
            // With the box ticked, OK stores consent as 1 and registration becomes the next
            // screen.
            assertEquals(1, prefs().getInt("is_confirm_pp", 0));
            assertEquals(RegDeviceActivity.class.getName(), waitNext(flash, 3000).getComponent().getClassName());
            // The backend's request log shows the privacy text was fetched through pp.php.
            assertTrue(backend.log().contains("pp.php"));
        }
    }

    /**
     * NATIVE graphics gives bitmaps real pixels; without it the QR image below could not be
     * decoded. The test uses the offline shim on a consented device with no licence stored. The
     * activation QR encodes the device id plus a "-0" suffix, and an empty or wrong code only
     * brings a toast.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineLaunchShowsActivationQrAndRefusesCodes() throws Exception {
        consented();
        FlashActivity flash = launch(OfflineStartup.class);
        assertTrue(Host.runUntil(10000, () -> flash.findViewById(R.id.layout_actqrcode).getVisibility() == View.VISIBLE));
        // An offline start records run model "usb"; compare "xls" when no start mode is stored, in
        // runModeFollowsReinstallMarkAndStartup.
        assertEquals("usb", prefs().getString("run_model", ""));
        Bitmap qr = ((BitmapDrawable) ((ImageView) flash.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which is the layout RGBLuminanceSource reads.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // The payload is AppContext.deviceId followed by "-0": with a device id of "abc" the QR
        // would read "abc-0".
        assertEquals(AppContext.deviceId + "-0", text);
        Button ok = flash.findViewById(R.id.btn_verfiy);
        ok.performClick();
        // An empty field is refused with a toast.
        assertEquals("验证码为空", toast());
        EditText code = flash.findViewById(R.id.thecode);
        code.setText("12345678");
        ok.performClick();
        assertEquals("无效验证码", toast());
        // A wrong code clears the field and stores nothing: no UUID, no use limit, and no screen
        // is started.
        assertEquals("", code.getText().toString());
        assertEquals("", prefs().getString("TAG_DEVICE_UUID", ""));
        assertEquals(0, prefs().getInt("TAG_DEVICE_USBUSED_MAX", 0));
        assertTrue(next(flash) == null);
    }

    /**
     * A stored key dated today with 100 allowed uses lets the offline start go straight to the
     * main grid without the QR. A long press on the grid's register button then opens RegActivity.
     */
    @Test
    public void activatedDeviceOpensMainScreenWhoseLongPressOpensAdmin() throws Exception {
        consented();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefs().edit().putString("TAG_DEVICE_UUID", "k").putString("TAG_DEVICE_UUKEYDATE", today)
                .putInt("TAG_DEVICE_USBUSED_MAX", 100).commit();
        FlashActivity flash = launch(OfflineStartup.class);
        Intent main = waitNext(flash, 10000);
        assertEquals(OfflineGridActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(View.GONE, flash.findViewById(R.id.layout_actqrcode).getVisibility());
        OfflineGridActivity grid = Robolectric.buildActivity(OfflineGridActivity.class, main).setup().get();
        // Anything the grid starts by itself in its first 300 ms is drained, so the activity
        // checked next can only come from the long press.
        Host.run(300);
        while (next(grid) != null) {
        }
        grid.findViewById(R.id.regButton).performLongClick();
        assertEquals(RegActivity.class.getName(), waitNext(grid, 2000).getComponent().getClassName());
    }

    /**
     * With permissions granted, boot counts one use and reports the hardware interface ready after
     * 11 s of looper time. It also loads adGoods, starts SerialService and closes within 3 s more.
     * ChangeModelActivity then flips startup between 1 and 0 on each tap, and its label names the
     * mode the next tap switches to.
     */
    @Test
    public void bootInitialisesThenCloses_changeModelFlipsStartMode() throws Exception {
        allow();
        Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // TAG_DEVICE_USBUSED is absent at the start, so 1 means setup recorded exactly one use.
        assertEquals(1, prefs().getInt("TAG_DEVICE_USBUSED", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("已完成硬件接口初始化", ((TextView) boot.findViewById(R.id.tip)).getText().toString());
        assertNotNull(AppContext.adGoods);
        // getNextStartedService takes the first service start, so SerialService must be the first
        // service the boot started.
        assertEquals(com.services.SerialService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(boot.isFinishing());

        // Seeding 1 makes the first tap go to 0, and the second tap shows the button toggles both
        // ways.
        prefs().edit().putInt("startup", 1).commit();
        Activity change = Robolectric.buildActivity(ChangeModelActivity.class).setup().get();
        Button button = change.findViewById(R.id.btn_change_version);
        assertEquals("切换为单机版运行", button.getText().toString());
        button.performClick();
        assertEquals(0, prefs().getInt("startup", -1));
        assertEquals("切换为网络版运行", button.getText().toString());
        button.performClick();
        assertEquals(1, prefs().getInt("startup", -1));
        change.findViewById(R.id.btn_exit).performClick();
        assertTrue(change.isFinishing());
    }

    /** A boot screen left while init keeps failing tries no more. */
    @Test
    public void bootLeftWhileInitFailsStopsTrying() throws Exception {
        // A folder sits where AdGoods keeps its cache file, so each init attempt fails. The screen
        // is destroyed after 6 s and the folder removed 2 s later, then 5 more seconds pass.
        // adGoods still being null shows no attempt ran after the screen was left.
        allow();
        File cache = new File(com.minotra.sharedme.bean.AdGoods.getCacheFilename());
        cache.delete();
        assertTrue(cache.mkdirs()); // a folder where the data file goes: init fails
        org.robolectric.android.controller.ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Pause, stop and destroy, in the order the system uses when the user leaves the screen.
        boot.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // delete() removes a folder only when it is empty. Clearing the path here means any later
        // retry would succeed and fill adGoods.
        assertTrue(cache.delete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppContext.adGoods == null);
    }

    /** The privacy text is fetched again when the backend did not answer at first. */
    @Test
    public void privacyTextFetchedAgainOnceTheBackendAnswers() throws Exception {
        // Permissions are granted but no consent is stored, so FlashActivity goes for the privacy
        // text while no Backend is running. The layout appears only after one starts, which shows
        // the fetch is repeated.
        allow();
        // adGoods is static and is cleared here, so the wait below needs this run's start-up to
        // load it again.
        AppContext.adGoods = null;
        FlashActivity flash = launch(OnlineStartup.class);
        assertTrue(Host.runUntil(10000, () -> AppContext.adGoods != null));
        Host.run(1500); // the first fetch finds no backend
        assertEquals(View.GONE, flash.findViewById(R.id.layout_pp).getVisibility());
        File data = Files.createTempDirectory("pp").toFile();
        Files.write(new File(data, "pp.txt").toPath(), "<h1>隐私政策</h1>".getBytes("UTF-8"));
        try (Backend backend = Backend.start(data)) {
            assertTrue(Host.runUntil(10000, () -> flash.findViewById(R.id.layout_pp).getVisibility() == View.VISIBLE));
        }
    }

    /** Rules under the start: the mark kept across an upgrade (a String) sets the mode; no mode at all runs online. */
    @Test
    public void runModeFollowsReinstallMarkAndStartup() throws Exception {
        // A consented device with startup 1 and the reinstall mark "0" stored as a String. The
        // mark wins: startup becomes 0, the mark becomes "-1", and the offline activation QR
        // shows.
        consented();
        prefs().edit().putInt("startup", 1).putString("startup_reinstall", "0").commit();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertTrue(Host.runUntil(10000, () -> flash.findViewById(R.id.layout_actqrcode).getVisibility() == View.VISIBLE));
        assertEquals(0, prefs().getInt("startup", -1));
        assertEquals("-1", prefs().getString("startup_reinstall", ""));
        assertEquals("usb", prefs().getString("run_model", ""));

        // With startup removed and the mark already "-1", no mode is known, so the run goes
        // online: registration opens and run model "xls" is stored.
        prefs().edit().remove("startup").commit();
        FlashActivity first = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertEquals(RegDeviceActivity.class.getName(), waitNext(first, 10000).getComponent().getClassName());
        assertEquals("xls", prefs().getString("run_model", ""));
    }

    /** The licence gate: an activated device whose uses ran out gets the activation screen again; a wrong code tapped on the QR
     * is checked again every 10 s and stays refused, until an emptied field ends the loop. */
    @Test
    public void usedUpDeviceMustActivateAgain() throws Exception {
        // Six uses recorded against a limit of five count as used up, so the stored key and
        // today's date do not skip the activation screen.
        consented();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefs().edit().putString("TAG_DEVICE_UUID", "k").putString("TAG_DEVICE_UUKEYDATE", today)
                .putInt("TAG_DEVICE_USBUSED_MAX", 5).putInt("TAG_DEVICE_USBUSED", 6).commit();
        FlashActivity flash = launch(OfflineStartup.class);
        assertTrue(Host.runUntil(10000, () -> flash.findViewById(R.id.layout_actqrcode).getVisibility() == View.VISIBLE));
        EditText code = flash.findViewById(R.id.thecode);
        code.setText("abcdefghij");
        // Tapping the QR, not the verify button, submits the typed code and starts the timed
        // check.
        flash.findViewById(R.id.qrcodeImage).performClick();
        TextView tip = flash.findViewById(R.id.tipinfoTextView);
        assertTrue(tip.getText().toString().startsWith("等待自动激活中"));
        // Each pass blanks the tip, so text reappearing after 10 s proves the check ran again. A
        // pending authMessage on FlashActivity's handler shows the next check is queued.
        for (int i = 0; i < 2; i++) {
            tip.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(tip.getText().toString().startsWith("等待自动激活中"));
            assertTrue(flash.handler.hasMessages(flash.authMessage));
        }
        // The limit is still 5 and no screen was started, so the repeated checks never accepted
        // the wrong code.
        assertEquals(5, prefs().getInt("TAG_DEVICE_USBUSED_MAX", 0));
        assertTrue(next(flash) == null);
        // Once the field is empty, the next check shows the empty-code toast and queues no further
        // message, which ends the loop.
        code.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("验证码为空", toast());
        assertFalse(flash.handler.hasMessages(flash.authMessage));
    }
}
