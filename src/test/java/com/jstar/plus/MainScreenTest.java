/*
 * Drives the main grid screen and the serial hub link under Robolectric. licensedDevice rebuilds a
 * fresh, registered device before each test, and products writes the product JSON the app loads.
 * Each test then starts OfflineGridActivity, the serial service or both, feeds hub lines or pick
 * calls, and checks views, broadcast pick events and the hub's replies. A socat pseudo-terminal
 * pair sits between the app's serial port and the Hub helper, whose reader thread collects every
 * byte the app writes so heard and count can check it. stopHub kills socat and clears the product
 * and service statics for the next test.
 */
package com.jstar.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecunke.serialportlibrary.SerialPortManager;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdDefault;
import com.minotra.sharedme.bean.AdDefaults;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdTimer;
import com.minotra.sharedme.bean.AdTimers;
import com.minotra.sharedme.bean.AutoPlayLoop;
import com.minotra.sharedme.bean.AdVideoUrlModel;
import com.minotra.sharedme.bean.ClickedTotal;
import com.minotra.sharedme.bean.Meta;
import com.minotra.sharedme.bean.SerialCmdWrapper;
import com.services.SerialService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.DateUtil;

/**
 * The main screen (OfflineGridActivity) and the serial sensor hub, on a licensed, registered device whose
 * products and ads the test made; the hub is played over a socat pseudo-terminal pair.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Paths of the three small video files made under media. tea is product 7's video_url, and
     * products() copies its current value into the JSON, so a test that reassigns tea must do so
     * before calling products.
     */
    private String flash;
    private String ad;
    private String tea;
    private File media;
    /**
     * Stays null in tests without a serial link; await and stopHub both check for that.
     */
    private Hub hub;
    /** Pick events as AppContext ("app up 101") and SerialService ("svc 1 101") broadcast them. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Resets the app statics, grants permissions, saves the registration prefs, makes the videos
     * and registers the pick-event receiver that every test here relies on.
     */
    @Before
    public void licensedDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: the app's statics as at its start.
        AppContext.sdcardDir = Environment.getExternalStorageDirectory() + "/SIES";
        AppContext.tmpDir = Environment.getExternalStorageDirectory() + "/tmpsies";
        AppContext.adGoods = null;
        AppContext.debugEnabled = false;
        AppContext.currentActivity = null;
        // SerialService keeps its instance and receive buffer in statics, so both are cleared; no
        // partial line from an earlier test remains to be joined to this test's first line.
        SerialService.instance = null;
        SerialService.receiveBuffer.reset();
        AdFlashMeta.filename_cache_ad_flash_urls = null;
        AdDefaults.instance = null;
        AdTimers.instance = null;
        AutoPlayLoop.instance = null;
        // Grants exactly the permissions the manifest requests, read back through the package
        // manager with GET_PERMISSIONS.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo("com.jstar.plus",
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The Wi-Fi shadow gets an empty, non-null scan result list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // Lets 700 ms of startup work run before the registration prefs are written, so the values
        // below are the last ones set.
        Host.run(700);
        // Registered, with run count left.
        AppContext.putStringPref("USER_MOBILE", "13800000000");
        AppContext.setRoomId("9");
        AppContext.putIntPref("device_run_count", 5);
        // The three videos only need to exist and be non-empty; the asserts compare paths, never
        // content.
        media = new File(app.getCacheDir(), "media");
        media.mkdirs();
        flash = video(media, "flash.mp4");
        ad = video(media, "ad.mp4");
        tea = video(media, "tea.mp4");
        // With the flash video and one default ad d1 saved, the idle loop runs flash, d1, flash,
        // and so on.
        AdFlashMeta.saveAdFlashUrl(flash);
        AdDefaults.getInstance().add(new AdDefault("d1", ad));
        // Turns each broadcast into one events entry. An intent with an updown extra is recorded
        // as "svc <updown> <index>"; any other becomes "app up|down <no>", chosen by whether type
        // is pickup. For example, the hub line QRC01011 yields "app up 101" and "svc 1 101". A
        // missing long extra reads as -1.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("updown")) {
                    events.add("svc " + intent.getIntExtra("updown", -1) + " " + intent.getLongExtra("index", -1));
                } else {
                    events.add("app " + (intent.getStringExtra("type").equals("pickup") ? "up " : "down ") + intent.getLongExtra("no", -1));
                }
            }
        }, filter("ACTION_JSTAR_SERIAL_DATA", "5hVrCyuUXJQroBwz5hRgA6pY6NIMSQRQ8xjTjBQoGmw"));
    }

    @After
    public void stopHub() {
        // Tests without a serial link never made a hub.
        if (hub != null) {
            hub.close();
        }
        // Leave no data or port of this device to the next test.
        AppContext.adGoods = null;
        SerialService.instance = null;
    }

    // J6
    @Test
    public void idleLoopsTheAdsAndShowsTheGridOnTouch() throws Exception {
        // A ttyS port with no hub attached, so the screen runs without a serial link.
        // IsShowProductGrid lets a touch show the grid.
        products("ttyS", 3, ",\"IsShowProductGrid\":true");
        OfflineGridActivity a = start();
        ShadowVideoView video = shadowOf(a.videoView);
        assertEquals(flash, video.getVideoPath());
        assertTrue(a.videoView.isPlaying());
        // Calling onCompletion(null) stands for the end of the current file and makes the screen
        // pick the next loop entry.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ad, video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(flash, video.getVideoPath());
        // A timed ad inside its window takes over the loop; one past its window does not.
        AdTimers.getInstance().add(timer("t1", video(media, "noon.mp4"), -60000L, 3600000L));
        AdTimers.getInstance().add(timer("t2", ad, -7200000L, -3600000L));
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(new File(media, "noon.mp4").getPath(), video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(new File(media, "noon.mp4").getPath(), video.getVideoPath());

        // An ACTION_UP at (10, 10) is enough to bring up the grid, which lists both products of
        // the JSON.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, a.gridView.getVisibility());
        assertEquals(2, a.gridView.getAdapter().getCount());
    }

    // J7
    @Test
    public void pickUpShowsTheProductAndPutDownReturnsToTheAds() throws Exception {
        hub = new Hub();
        // The pad's pty number goes into serial_num so the app opens the pad end of the socat
        // pair. name_color and price_fontsize are extra config checked below.
        products("pts/", hub.padNum, ",\"name_color\":\"ffcc0000\",\"price_fontsize\":40");
        OfflineGridActivity a = start();
        Host.startServices();
        assertTrue(SerialService.getInstance().portOpen);

        // Slot 101 is lifted. Product 7 carries serial_index 101, so its panel opens.
        hub.say("QRC01011\r\n");
        await(3000, () -> a.productPanel.getVisibility() == View.VISIBLE);
        assertEquals("Green Tea", text(a, R.id.pd_title));
        assertEquals("3.50", text(a, R.id.pd_price));
        assertEquals("Jasmine, 500 ml", text(a, R.id.pd_desc));
        // name_color ffcc0000 is applied as an ARGB colour. price_fontsize 40 is in dp, so the
        // expected text size is 40 times the display density, compared within 0.01.
        assertEquals(0xffcc0000, ((TextView) a.findViewById(R.id.pd_title)).getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, a.getResources().getDisplayMetrics()),
                ((TextView) a.findViewById(R.id.pd_price)).getTextSize(), 0.01f);
        // Decodes the QR bitmap back to text; it must equal product 7's isbn value.
        assertEquals("https://shop.test/p/7", qr((ImageView) a.findViewById(R.id.pd_qrcode_image)));
        assertEquals(tea, shadowOf(a.videoView).getVideoPath());
        assertTrue(a.videoView.isPlaying());
        // The app acknowledges the pick-up to the hub with OK plus the slot digits, here 0101.
        await(2000, () -> hub.heard("OK0101"));
        // ClickedTotal keeps today's counts per hour. Summing all 24 hours must give exactly this
        // one pick-up, whichever hour the test runs in.
        ClickedTotal total = new ClickedTotal("7");
        total.loadToday();
        long count = 0;
        for (int h = 0; h < 24; h++) {
            count += total.getTotal(h);
        }
        assertEquals(1, count);

        // Slot 101 is put down. The idle loop resumes on either of its two entries, because where
        // it resumes in the loop is not fixed.
        hub.say("QRC01010\r\n");
        await(3000, () -> a.productPanel.getVisibility() == View.GONE);
        String idle = shadowOf(a.videoView).getVideoPath();
        assertTrue(idle, idle.equals(flash) || idle.equals(ad));
    }

    /** A product video on the backend is shown as a picture first, downloaded, then played. */
    @Test
    public void pickedUpProductVideoIsDownloadedThenPlayed() throws Exception {
        // The backend serves a copy of the tea file from media/backend. tea is reassigned before
        // products() so the JSON carries the URL instead of a local path.
        File data = new File(media, "backend");
        data.mkdirs();
        Files.copy(new File(tea).toPath(), new File(data, "tea.mp4").toPath());
        tea = "http://127.0.0.1:8088/files/tea.mp4";
        products("ttyS", 3, "");
        try (Backend backend = Backend.start(data)) {
            OfflineGridActivity a = start();
            // A pick-up of slot 101 is dispatched directly, with no serial link.
            AppContext.instance.dispatchPickup(101);
            // While the download is pending, the tip text is shown and the panel shows a picture.
            assertEquals("视频装载中...", text(a, R.id.tipInfo));
            // Waits up to 10 s for an .mp4 other than the flash video to play. The asserts that
            // follow check that it is the local file AdVideoUrlModel names for the URL and that it
            // has content.
            await(10000, () -> a.videoView.isPlaying() && shadowOf(a.videoView).getVideoPath().endsWith(".mp4")
                    && !shadowOf(a.videoView).getVideoPath().equals(flash));
            assertEquals(AdVideoUrlModel.getAdVideoUrlModel(tea).fileName,
                    shadowOf(a.videoView).getVideoPath());
            assertTrue(new File(shadowOf(a.videoView).getVideoPath()).length() > 0);
        }
    }

    /** Put-down with pickdown_not_do_close_video, a second pick-up, a replay while lifted, and timeback. */
    @Test
    public void putDownSecondPickUpAndTimebackRules() throws Exception {
        // pickdown_not_do_close_video=1 keeps the product video on after a put-down until it ends.
        // timeback 5000 closes the panel 5000 ms of looper time after the pick-up, even while the
        // product stays lifted.
        products("ttyS", 3, ",\"pickdown_not_do_close_video\":1,\"timeback\":5000");
        OfflineGridActivity a = start();
        ShadowVideoView video = shadowOf(a.videoView);
        AppContext.instance.dispatchPickup(101);
        assertEquals(tea, video.getVideoPath());
        // A completion while the product is still lifted replays the same product video.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(tea, video.getVideoPath());
        // After the put-down, the panel stays up until the video completes.
        AppContext.instance.onPickDown(101);
        assertEquals("Green Tea", text(a, R.id.pd_title));
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, a.productPanel.getVisibility());

        AppContext.instance.dispatchPickup(101);
        // A second lift, of slot 102, replaces the panel with product 8.
        AppContext.instance.dispatchPickup(102);
        assertEquals("Oolong", text(a, R.id.pd_title));
        // Slot 102 is never put down; only the 5000 ms timeback returns the screen to the ads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, a.productPanel.getVisibility());
        assertTrue(video.getVideoPath(), video.getVideoPath().equals(flash) || video.getVideoPath().equals(ad));
    }

    // J8
    @Test
    public void linkStatusRunCountLockAndLongPress() throws Exception {
        hub = new Hub();
        products("pts/", hub.padNum, "");
        OfflineGridActivity a = start();
        Host.startServices();
        View status = a.findViewById(R.id.statusText);
        // Each heartbeat sends one INQCHK. The first three go unanswered and the status stays
        // hidden until the third has gone.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, status.getVisibility());
            heartbeat();
            // The loop variable is copied into a final local for the lambda.
            final int n = i;
            await(2000, () -> hub.count("INQCHK") >= n);
        }
        await(1000, () -> status.getVisibility() == View.VISIBLE);
        assertEquals("展台设备未链接", text(a, R.id.statusText));
        // change_device_debug from the cloud shows the app log, where the hub's lines appear.
        Meta.Process("{\"type\":\"change_device_debug\",\"content\":\"open\"}");
        await(1000, () -> a.logView.getVisibility() == View.VISIBLE);
        // One OKCHK restores the link and hides the status. With debug open, the received line
        // appears in the log view.
        hub.say("OKCHK\r\n");
        await(2000, () -> status.getVisibility() == View.GONE);
        assertTrue(text(a, R.id.logTextView).contains("OKCHK"));
        Meta.Process("{\"type\":\"change_device_debug\",\"content\":\"close\"}");
        await(1000, () -> a.logView.getVisibility() == View.GONE);

        // The activation reply ended the licence; the run-count watchdog locks the screen.
        AppContext.instance.setRunCountAndSave(0);
        // A minute of looper time lets the run-count watchdog run and lock the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_auth_over).getVisibility());
        assertFalse(a.videoView.isPlaying());
        // While the screen is locked, a pick-up from the hub opens no panel.
        hub.say("QRC01011\r\n");
        Host.run(500);
        assertEquals(View.GONE, a.productPanel.getVisibility());
        // Activation brings the run count back (handleActiveResult notifies): the ads resume.
        AppContext.instance.setRunCountAndSave(3);
        AppContext.instance.notifyRunCount();
        assertEquals(View.GONE, a.findViewById(R.id.layout_auth_over).getVisibility());
        assertTrue(a.videoView.isPlaying());

        // Long-pressing regButton starts RegActivity.
        a.findViewById(R.id.regButton).performLongClick();
        Host.run(100);
        assertEquals(RegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // J9
    @Test
    public void hubHeartbeatQueriesRepliesAndAcks() throws Exception {
        // openHub opens the port and linkHub answers the first INQCHK, so the pad is online before
        // this heartbeat.
        openHub("");
        linkHub();
        heartbeat();
        // Each reply is sent only after its query has been heard, so this array's order is the
        // order in which the app asks.
        String[][] talk = {{"INQTYP", "OKTYP0"}, {"INQWKM", "OKWKM5"}, {"INQPTM", "OKPTM1"}, {"INQHUB", "OKHUB2"},
                {"INQDSN", "OKDSNH2C01"}};
        for (String[] step : talk) {
            await(2000, () -> hub.heard(step[0]));
            hub.say(step[1] + "\r\n");
        }
        // Two INQCHK in all: linkHub's and this test's heartbeat.
        await(2000, () -> hub.count("INQCHK") == 2);
        AdGoodConfig config = AppContext.adGoods.data.config;
        assertEquals(0, config.TYPx);
        assertEquals(5, config.WKMx);
        assertEquals(1, config.PTMx);
        // OKHUB2 renumbers the slots hub*100+collector+i.
        assertEquals(201, AppContext.adGoods.data.products.get(0).serial_index);
        assertEquals(202, AppContext.adGoods.data.products.get(1).serial_index);

        hub.say("REPSTA1\r\nBAR\r\nREPSTA01\r\n"); // short lines are passed over
        // REPSTA01 gets the ack OKSTA01; REPSTA1 and BAR get none.
        await(2000, () -> hub.heard("OKSTA01"));
        // After the renumbering, QRC02011 lifts slot 201, which is product 7.
        hub.say("QRC02011\r\n");
        await(2000, () -> events.contains("app up 201") && events.contains("svc 1 201"));
        await(2000, () -> hub.heard("OK0201"));
        // The service stops: its port is closed.
        SerialPortManager port = SerialService.getInstance().serialPortManager;
        SerialService.getInstance().onDestroy();
        assertFalse(port.sendBytes("INQCHK\r\n".getBytes()));
    }

    /** A hub that answers only INQCHK: each query goes four times, then is dropped with its fallback. */
    @Test
    public void unansweredHubQueriesAreDroppedWithTheirFallbacks() throws Exception {
        // run_model weight, TYPx 2, hub 2 and hub_cjq 5 are the values that the unanswered queries
        // must replace with their fallbacks.
        openHub(",\"run_model\":\"weight\",\"TYPx\":2,\"hub\":2,\"hub_cjq\":5");
        linkHub();
        // After 21 heartbeats INQCHK has gone only twice in all, linkHub's included. The other
        // heartbeats carried the 20 query tries, four for each of five queries.
        for (int i = 0; i < 21; i++) {
            heartbeat();
        }
        await(2000, () -> hub.count("INQCHK") == 2);
        for (String query : new String[]{"INQTYP", "INQWKM", "INQPTM", "INQHUB", "INQDSN"}) {
            assertEquals(query, 4, hub.count(query));
        }
        // Each dropped query left its fallback: run_model gd, TYPx 0, hub 1 and hub_cjq 1.
        AdGoodConfig config = AppContext.adGoods.data.config;
        assertEquals("gd", config.run_model);
        assertEquals(0, config.TYPx);
        assertEquals(1, config.hub);
        assertEquals(1, config.hub_cjq);
    }

    /** SerialCmdWrapper: a command answered OK<cmd> reports its result (OKCLEALL clears the weights); unanswered, FAILED after 5 s. */
    @Test
    public void commandWithExpectedReplyGetsItOrFails() throws Exception {
        hub = new Hub();
        products("pts/", hub.padNum, "");
        AdGoods.init(app);
        // A weight of 250 on product 0 makes the clear visible: after OKCLEALL it is empty and the
        // product is disabled.
        AppContext.adGoods.data.products.get(0).weight = "250";
        AppContext.instance.onReset();
        Host.startServices();
        List<String> results = new ArrayList<>();
        // The callback receives the reply through onResult or a failure string through onError,
        // and both go into the same list in arrival order.
        SerialCmdWrapper wrapper = new SerialCmdWrapper();
        wrapper.setCallback(new SerialCmdWrapper.ISerialCmdWrapperCallback() {
            public void onResult(String data) {
                results.add(data);
            }

            public void onError(String field) {
                results.add(field);
            }
        });
        wrapper.sendCLEALL();
        await(2000, () -> hub.heard("CLEALL"));
        hub.say("OKCLEALL\r\n");
        await(2000, () -> results.contains("OKCLEALL"));
        assertEquals("", AppContext.adGoods.data.products.get(0).weight);
        assertFalse(AppContext.adGoods.data.products.get(0).enabled);
        // INQCSN gets no reply. Five seconds of looper time makes the wrapper report FAILED, so
        // the list holds exactly the two results in order.
        wrapper.send("INQCSN");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[OKCLEALL, FAILED]", results.toString());
    }

    /** The hub's other code lines: both parsers read the same slot and direction. */
    @Test
    public void rfidBarAndRepdscCodesBecomePickEvents() throws Exception {
        openHub("");
        // Each row gives the hub line, the expected app event and the expected service event. For
        // example, REPDSCH00050 gives down 5 from both parsers, and REPDSCH1C002011 gives up
        // 100201.
        String[][] lines = {{"RFID00031", "up 3", "1 3"}, {"BAR69012345678921", "up 6901234567892", "1 6901234567892"},
                {"REPDSCH00050", "down 5", "0 5"}, {"REPDSCA0001231", "up 10000123", "1 10000123"},
                {"REPDSCH1C002011", "up 100201", "1 100201"}, {"QRC0H010", "down 1", "0 1"}};
        for (String[] line : lines) {
            // events is cleared for each line so every pair of events is matched to its own line.
            events.clear();
            hub.say(line[0] + "\r\n");
            await(2000, () -> events.contains("app " + line[1]) && events.contains("svc " + line[2]));
        }
    }

    /** Framing: a line split over two reads, and several lines in one read, each reach the app once. */
    @Test
    public void linesSplitOrJoinedAcrossReadsAllArrive() throws Exception {
        openHub("");
        // Without its CRLF the line yields no event within 300 ms; the second write completes it
        // into QRC01011.
        hub.say("QRC01");
        Host.run(300);
        assertTrue(events.isEmpty());
        hub.say("011\r\n");
        await(2000, () -> events.contains("app up 101"));
        events.clear();
        // Three lines in one write: each must be handled, including the REPSTA ack.
        hub.say("QRC01021\r\nQRC01010\r\nREPSTA02\r\n");
        await(2000, () -> events.contains("app up 102") && events.contains("app down 101") && hub.heard("OKSTA02"));
    }

    /** SerialService.checkStatus: no pick events while the run count is over, nor past the USB allowance; replies still count. */
    @Test
    public void licenceGatesStopPickEventsButNotTheLink() throws Exception {
        openHub("");
        // Past the USB allowance: blocked.
        AppContext.putStringPref("run_model", "usb");
        AppContext.instance.reloadRunModel();
        AppContext.instance.setUsbMaxUsed(100);
        AppContext.instance.setUsbUsed(110);
        hub.say("QRC01011\r\n");
        Host.run(500);
        assertTrue(events.toString(), events.isEmpty());
        // Online, run count over: still blocked, no ack; the hub's replies still keep the link.
        AppContext.putStringPref("run_model", "xls");
        AppContext.instance.reloadRunModel();
        AppContext.instance.setRunCountAndSave(0);
        hub.say("QRC01011\r\n");
        Host.run(500);
        assertTrue(events.toString(), events.isEmpty());
        assertFalse(hub.heard("OK0101"));
        // An OKCHK reply still sets serialOnline while the gate is closed.
        hub.say("OKCHK\r\n");
        await(2000, () -> AppContext.instance.serialOnline);
        // Activation brought the run count back.
        AppContext.instance.setRunCountAndSave(3);
        hub.say("QRC01011\r\n");
        await(2000, () -> events.contains("app up 101") && events.contains("svc 1 101"));
    }

    /** Runs the main looper until done, at most ms. */
    private void await(long ms, BooleanSupplier done) throws InterruptedException {
        boolean ok = Host.runUntil(ms, done);
        assertTrue("events " + events + ", hub heard " + (hub == null ? "" : hub.heard), ok);
    }

    /** Fires the next heartbeat (heartbeatInterval of looper time). */
    private static void heartbeat() {
        // Advances the main looper by exactly one heartbeatInterval, so each call sends one
        // heartbeat's worth of hub traffic.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppContext.instance.heartbeatInterval));
    }

    /**
     * from and to are ms offsets from now, formatted by DateUtil.formatDateTime into start and
     * stop; negative values place the window in the past.
     */
    private static AdTimer timer(String id, String url, long from, long to) {
        AdTimer timer = new AdTimer();
        timer.id = id;
        timer.url = url;
        timer.start = DateUtil.formatDateTime(new Date(System.currentTimeMillis() + from));
        timer.stop = DateUtil.formatDateTime(new Date(System.currentTimeMillis() + to));
        return timer;
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Writes a fixed eight-byte header so the file exists and is non-empty, then returns its path.
     */
    private static String video(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return file.getPath();
    }

    /** The product JSON, saved in the app's own store (AdGoods.save) as a sync would leave it. */
    /** A hub on a socat pty, the products' config pointing at it, and the port opened as the app opens it. */
    private void openHub(String config) throws Exception {
        hub = new Hub();
        products("pts/", hub.padNum, config);
        // The order matters: the JSON is saved, loaded by AdGoods.init and applied by onReset
        // before the services open the port it names.
        AdGoods.init(app);
        AppContext.instance.onReset();
        Host.startServices();
    }

    /** The first heartbeat answered: the pad is online. */
    private void linkHub() throws Exception {
        heartbeat();
        await(2000, () -> hub.heard("INQCHK"));
        hub.say("OKCHK\r\n");
        await(2000, () -> AppContext.instance.serialOnline);
    }

    /**
     * config is pasted inside the config object after serial_num, so it must be empty or start
     * with a comma. Product 7 (slot 101, video tea) and product 8 (slot 102) are fixed.
     */
    private void products(String serialId, int serialNum, String config) {
        String json = "{\"data\":{\"config\":{\"serial_id\":\"" + serialId + "\",\"serial_num\":" + serialNum + config + "},"
                + "\"products\":[{\"product_id\":\"7\",\"name\":\"Green Tea\",\"price\":\"3.50\",\"description\":\"Jasmine, 500 ml\","
                + "\"video_url\":\"" + tea + "\",\"isbn\":\"https://shop.test/p/7\",\"serial_index\":101,\"enabled\":true},"
                + "{\"product_id\":\"8\",\"name\":\"Oolong\",\"price\":\"4.20\",\"serial_index\":102,\"enabled\":true}]}}";
        // Parsed, saved through AdGoods.save and cleared again, so the app loads the stored copy
        // itself.
        AppContext.adGoods = new Gson().fromJson(json, AdGoods.class);
        AdGoods.save(app);
        AppContext.adGoods = null;
    }

    private static OfflineGridActivity start() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(OfflineGridActivity.class).setup().get();
    }

    private static String text(OfflineGridActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Copies the shown bitmap's pixels into ZXing's RGBLuminanceSource and decodes a QR code.
     * decode throws when none is found, which fails the test.
     */
    private static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The hub's end of a socat pseudo-terminal pair; the pad opens /dev/pts/padNum. */
    private static final class Hub {
        final Process socat;
        final int padNum;
        final FileOutputStream out;
        final StringBuffer heard = new StringBuffer();

        Hub() throws Exception {
            // With -d -d, socat prints each pty it creates to stderr. Both ends are raw with echo
            // off, so bytes written by the app are not sent back to it.
            socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").start();
            BufferedReader err = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
            List<String> ptys = new ArrayList<>();
            Pattern pty = Pattern.compile("PTY is (/dev/pts/\\d+)");
            // Reads stderr only until two pty paths have matched.
            for (String line; ptys.size() < 2 && (line = err.readLine()) != null; ) {
                Matcher m = pty.matcher(line);
                if (m.find()) {
                    ptys.add(m.group(1));
                }
            }
            // Keeps draining stderr after the two paths so socat is not held up by a full pipe.
            daemon(() -> {
                try {
                    while (err.readLine() != null) {
                        // socat's notices
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // The first pty goes to the app as its number; the hub writes to and reads from the
            // second.
            padNum = Integer.parseInt(ptys.get(0).substring("/dev/pts/".length()));
            out = new FileOutputStream(ptys.get(1));
            FileInputStream in = new FileInputStream(ptys.get(1));
            // Appends every byte the app writes to heard. StringBuffer is synchronized because the
            // test thread reads it concurrently.
            daemon(() -> {
                byte[] buffer = new byte[256];
                try {
                    // The thread ends on end of stream or on the exception raised when socat goes
                    // away.
                    for (int n; (n = in.read(buffer)) >= 0; ) {
                        heard.append(new String(buffer, 0, n));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
        }

        static void daemon(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        void say(String text) throws Exception {
            out.write(text.getBytes());
            out.flush();
        }

        boolean heard(String line) {
            // Requires the CRLF after the text, so a line still partly written is not yet counted
            // as heard.
            return heard.toString().contains(line + "\r\n");
        }

        int count(String line) {
            // split with limit -1 keeps trailing empty strings, so the pieces minus one give the
            // number of occurrences. For example, "A\r\nA\r\n" splits into three pieces, giving 2.
            return heard.toString().split(Pattern.quote(line + "\r\n"), -1).length - 1;
        }

        void close() {
            // Destroying socat closes both pty ends, which ends the reader threads.
            socat.destroy();
        }
    }
}
