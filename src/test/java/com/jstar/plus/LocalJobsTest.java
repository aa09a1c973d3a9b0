/*
 * Drives the app end to end under Robolectric. Each test sets prefs and opens screens through
 * open(), which records every controller in opened for tearDown. It then talks to the app's HTTP
 * server over real sockets at BASE, plugs in a simulated USB stick kept under external storage, or
 * has Backend send messages to the device. Every wait goes through Host.runUntil, because the
 * app's work runs on other threads and posts to the paused main looper. setUp resets the app's
 * static state and waits for start-up to set the run model before any test writes its own prefs.
 */
package com.jstar.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.minotra.padshow.activity.ConfigHubInterfaceActivity;
import com.minotra.padshow.activity.ConfigNetActivity;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdDefaults;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdTimers;
import com.minotra.sharedme.bean.DefTimerVideoFilesData;
import com.minotra.sharedme.bean.DefVideoFilesData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DigestUtil;
import unnamed.LocalServer;

/**
 * J12 local HTTP server, J13 Wi-Fi provisioning, J14 USB import, each from the screen that starts it,
 * then the rules they rest on. The local server and the backend stand-in use fixed ports: run under
 * flock /tmp/backend.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    // the pad's Wi-Fi address in these tests: a loopback address, so the server is reachable on this machine only
    static final String BASE = "http://127.0.0.2:8089";

    Application app;
    WifiManager wifi;
    /**
     * Every controller open() built, in order. importFromHub relies on index 0 being the main
     * screen, and tearDown destroys whatever is still listed.
     */
    final ArrayList<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, read through GET_PERMISSIONS, so the
        // app's permission checks pass without a dialog.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starts with an empty scan, so no network is visible unless a test adds one.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        // The app's singletons outlive one test in this JVM: begin each test on this test's storage.
        AppContext.sdcardDir = Environment.getExternalStorageDirectory() + "/SIES";
        new File(AppContext.sdcardDir).mkdirs();
        AdGoods.init(app);
        // Clearing the command queue, the USB flags and the shared instances keeps one test's
        // server, timers and import results from showing up in the next.
        AppContext.commandQueue.clear();
        AppContext.usbImported = AppContext.usbSynced = AppContext.usbApkAllowed = false;
        LocalServer.instance = null;
        DefVideoFilesData.instance = null;
        DefTimerVideoFilesData.instance = null;
        AdTimers.instance = null;
        AdDefaults.instance = null;
        // the app's start (initApp) sets the xls model once the permissions are there; the tests' prefs come after it
        assertTrue(Host.runUntil(3000, () -> "xls".equals(AppContext.getStringPref("run_model"))));
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : opened) {
            // Runs the lifecycle down in order, so each screen gets its pause, stop and destroy
            // before the next test.
            c.pause().stop().destroy();
        }
        if (LocalServer.instance != null && LocalServer.instance.server != null) {
            // The server listens on the fixed port of BASE, and stopping it frees that port for
            // the next test's server.
            LocalServer.instance.server.stop();
        }
        if (AppContext.webSocket != null) {
            AppContext.webSocket.close();
            AppContext.webSocket = null;
        }
    }

    // ---- J12 ----

    @Test
    public void localServerUploadsPlayTimerBindAndDelete() throws Exception {
        // Usb model, three uses allowed and none used.
        OfflineGridActivity main = mainScreen("usb", 3, 0);
        // The QR text carries the address that mainScreen gave the Wi-Fi connection.
        assertEquals(BASE + "/", text(main, R.id.big_qrcode_text));

        byte[] video = bytes("idle video");
        assertEquals("OK", upload("/upload", "idle.mp4", video));
        // An idle upload is stored under app_def_v as the md5 of the uploaded file name plus .mp4.
        // The server's video id is the md5 of that full path, so both are derived here the same
        // way.
        String path = Environment.getExternalStorageDirectory() + "/app_def_v/" + DigestUtil.md5("idle.mp4") + ".mp4";
        String id = DigestUtil.md5(path);
        assertTrue(get("/list_videos").contains(id));
        // For this content, the thumb endpoint answers with exactly the stored file's bytes.
        assertArrayEquals(video, getBytes("/thumb?id=" + id));
        assertEquals("OK", get("/play?id=" + id));
        // play answers at once, but the switch on screen happens later on the main looper, hence
        // the wait.
        assertTrue(Host.runUntil(3000, () -> path.equals(main.currentVideoPath)));

        assertEquals("OK", upload("/timer_upload", "timer.mp4", bytes("timer video")));
        // A timer id is the md5 of the file name alone, unlike an idle video id, which hashes the
        // whole path.
        String timerId = DigestUtil.md5("timer.mp4");
        assertTrue(get("/list_timers").contains(timerId));
        // The window runs from an hour ago to an hour ahead, so it contains now and the timer
        // video starts.
        assertEquals("OK", get("/play_timer?id=" + timerId + "&start=" + at(-3600) + "&stop=" + at(3600)));
        assertTrue(Host.runUntil(3000, () -> String.valueOf(main.currentVideoPath).endsWith("app_def_v_timer/" + timerId + ".mp4")));

        // Product 7 with serial 107 exists before the bind. The idle upload sent between
        // pro_upload and bind_product checks that the bind takes the product upload, not the
        // newest file.
        AdGood good = product("7", 107);
        assertEquals("OK", upload("/pro_upload", "juice.mp4", bytes("product video")));
        assertEquals("OK", upload("/upload", "later.mp4", bytes("later video")));
        assertEquals("OK", post("/bind_product", "pid=7"));
        // A pickup on serial 107 must switch playback to the video bound to product 7.
        AppContext.instance.dispatchPickup(107);
        assertTrue(Host.runUntil(3000, () -> String.valueOf(main.currentVideoPath).endsWith("app_pro_v/" + DigestUtil.md5("juice.mp4") + ".mp4")));
        // The bind also writes the played path into the product object's video_url.
        assertEquals(main.currentVideoPath, good.video_url);
        assertArrayEquals(bytes("product video"), getBytes("/product_thumb?pid=7"));

        assertEquals("OK", get("/delete_video?id=" + id));
        assertFalse(get("/list_videos").contains(id));
        assertFalse(new File(path).exists());
    }

    @Test
    public void thumbAndDeleteStayInsideTheirFolders() throws Exception {
        mainScreen("usb", 3, 0);
        assertEquals("OK", upload("/upload", "a.mp4", bytes("a")));
        // A file placed in the upload folder directly, never uploaded. Ids with ../ through thumb,
        // timer_thumb or delete must not reach it.
        File secret = new File(Environment.getExternalStorageDirectory(), "app_def_v/secret.jpg");
        Files.write(secret.toPath(), bytes("secret"));
        // Refusal shows as an empty body here.
        assertEquals(0, getBytes("/thumb?id=../secret").length);
        assertEquals(0, getBytes("/timer_thumb?id=../../app_def_v/secret").length);
        get("/delete_video?id=../secret");
        // The delete reply is not checked, only that the file survives it.
        assertTrue(secret.exists());
    }

    @Test
    public void uploadsKeepEachFileWholeAndRefuseBrokenOnes() throws Exception {
        mainScreen("usb", 3, 0);
        String dir = Environment.getExternalStorageDirectory() + "/app_def_v/";
        // A name with no extension is stored as its md5 alone, with no .mp4 added.
        assertEquals("OK", upload("/upload", "clip", bytes("clip")));
        assertArrayEquals(bytes("clip"), Files.readAllBytes(new File(dir + DigestUtil.md5("clip")).toPath()));
        // two uploads at once: each file gets its own bytes
        Socket a = startUpload("a.mp4", 8, "AAAA");
        assertEquals("OK", upload("/upload", "b.mp4", bytes("BBBB")));
        a.getOutputStream().write(bytes("aaaa\r\n--b0--\r\n"));
        a.setSoTimeout(5000);
        // The timeout bounds how long the raw socket waits for a's reply.
        assertTrue(new String(a.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith("OK"));
        assertArrayEquals(bytes("AAAAaaaa"), Files.readAllBytes(new File(dir + DigestUtil.md5("a.mp4") + ".mp4").toPath()));
        // the client leaves mid-upload: nothing is kept
        startUpload("cut.mp4", 8, "CCCC").close();
        // Gives the server time to see the closed socket before listing.
        Thread.sleep(500);
        assertFalse(get("/list_videos").contains(DigestUtil.md5("cut.mp4")));
        // the temp file cannot be made
        new File(dir + DigestUtil.md5("x.mp4") + ".tmp").mkdir();
        assertEquals("error", upload("/upload", "x.mp4", bytes("x")));
    }

    @Test
    public void timerPlaysOnlyInsideItsLatestWindow() throws Exception {
        OfflineGridActivity main = mainScreen("usb", 3, 0);
        assertEquals("OK", upload("/timer_upload", "t.mp4", bytes("timer")));
        String timerId = DigestUtil.md5("t.mp4");
        get("/list_timers");
        // An empty start is refused with error.
        assertEquals("error", get("/play_timer?id=" + timerId + "&start=&stop=" + at(3600)));
        // a window that has not begun yet: nothing plays
        assertEquals("OK", get("/play_timer?id=" + timerId + "&start=" + at(3600) + "&stop=" + at(7200)));
        Host.run(300);
        // An empty play list: nothing is scheduled for now.
        assertEquals(0, AdTimers.getInstance().getPlayUrl().length);
        // moved to now ("+" stands for the space of the date): it plays
        assertEquals("OK", get("/play_timer?id=" + timerId + "&start=" + at(-60) + "&stop=" + at(3600)));
        assertTrue(Host.runUntil(3000, () -> String.valueOf(main.currentVideoPath).endsWith(timerId + ".mp4")));
        // moved to the past: it stops being played
        assertEquals("OK", get("/play_timer?id=" + timerId + "&start=" + at(-7200) + "&stop=" + at(-3600)));
        assertEquals(0, AdTimers.getInstance().getPlayUrl().length);
    }

    // ---- J13 ----

    @Test
    public void provisionerJoinsHotspotLogsInShowsTipAndRestoresNetwork() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        // Try-with-resources closes Backend when the test ends, even when an assertion fails.
        try (Backend backend = Backend.start(data)) {
            WifiConfiguration home = new WifiConfiguration();
            home.SSID = "\"home\"";
            int homeId = wifi.addNetwork(home);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setNetworkId(homeId);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.3"));
            shadowOf(wifi).setConnectionInfo(info);
            // The only visible network, a WPA2 one, is the hotspot the screen should join.
            shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("j12345678", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));

            ConfigNetActivity screen = open(ConfigNetActivity.class);
            // Joining the hotspot disables the home network first.
            assertTrue(Host.runUntil(2000, () -> !shadowOf(wifi).isNetworkEnabled(homeId)));
            // The hotspot network is added with its SSID in double quotes, as WifiConfiguration
            // stores it.
            assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"j12345678\"".equals(c.SSID)));
            // Waits for a login message, sent to Backend, that includes this device's id.
            assertTrue(Host.runUntil(8000, () -> backend.log().contains("\"type\":\"login\"") && backend.log().contains(AppContext.deviceId)));

            // A say message whose from_client_id is D plus the device id and whose content is
            // device-config-ok makes the screen show its finished tip.
            backend.say("{\"type\":\"say\",\"from_client_id\":\"D" + AppContext.deviceId + "\",\"content\":\"device-config-ok\"}");
            assertTrue(Host.runUntil(5000, () -> text(screen, R.id.wificonfiginfo).startsWith("配置已完成，请关闭手机热点即可!")));

            shadowOf(wifi).setScanResults(new ArrayList<>());
            // With the hotspot gone from the scan, the screen must enable the home network again,
            // and home must be the last network enabled.
            assertTrue(Host.runUntil(5000, () -> shadowOf(wifi).isNetworkEnabled(homeId)));
            assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

            // the Wi-Fi given to the pad (stored prefs) is applied and checked for an address
            app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("wifi_ssid", "shop").putString("wifi_pwd", "pw123456").commit();
            backend.say("{\"type\":\"say\",\"from_client_id\":\"D" + AppContext.deviceId + "\",\"content\":\"check-wificonfig\"}");
            assertTrue(Host.runUntil(5000, () -> "WIFI网络设置正确".equals(text(screen, R.id.wificonfiginfo))));
            WifiConfiguration shop = wifi.getConfiguredNetworks().stream().filter(c -> "\"shop\"".equals(c.SSID)).findFirst().get();
            // WifiConfiguration keeps a WPA key in double quotes.
            assertEquals("\"pw123456\"", shop.preSharedKey);
            assertEquals(shop.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        }
    }

    // ---- J14 ----

    @Test
    public void usbStickUpdatesProductsAndAdsQueuesWeightsAndWritesLog() throws Exception {
        // Creates SIES, SIES/EC/D1 and SIES/DEFAULT under the stick's root.
        File stick = stick("SIES", "EC", "D1", "DEFAULT");
        write(stick, "SIES/DEFAULT/pulse.mp4", "default ad");
        write(stick, "SIES/ec_config.txt", "[default port]\n1=105\n");
        write(stick, "SIES/ec.txt", "[展品]\nid= 1\nprice = 8\n");
        // A crash log in external storage, part of what the log archive written to the stick is
        // checked for below.
        write(Environment.getExternalStorageDirectory(), "crash/crash-1.log", "a crash");
        OfflineGridActivity main = mainScreen("usb", 3, 0);
        // no product data yet: an error, and no use is counted
        importFromHub(main);
        assertTrue(toasts().contains("无展品数据更新"));
        // A failed import counts no use.
        assertEquals(0, AppContext.instance.getUsbUsed());

        write(stick, "SIES/EC/D1/P1.jpg", "picture");
        write(stick, "SIES/EC/D1/V1.mp4", "product video");
        write(stick, "SIES/EC/D1/ec.txt", "名称=果汁;价格=9.9;配对号=101;");
        // An empty file named value.field sets a field from its name, as 7.配对号 does in the next
        // test.
        write(stick, "SIES/EC/D1/Pulpy.描述", "");
        importFromHub(main);

        assertEquals(1, AppContext.instance.getUsbUsed());
        AdGood juice = AppContext.adGoods.data.products.get(0);
        // The price is 8, taken from the entry for id 1 in SIES/ec.txt, not 9.9 from D1's own
        // ec.txt.
        assertEquals("8", juice.price);
        assertEquals("picture", new String(Files.readAllBytes(new File(juice.image).toPath()), StandardCharsets.UTF_8));
        // A successful import queues a weight command with exactly these values.
        assertTrue(queued().contains("CHGWTE15000E25000"));
        assertTrue(new File(stick, "jstarlog.zip").length() > 0);
        assertTrue(String.valueOf(main.currentVideoPath).endsWith(".mp4"));
        // Playback is now the default ad copied from the stick's DEFAULT folder.
        assertEquals("default ad", new String(Files.readAllBytes(new File(main.currentVideoPath).toPath()), StandardCharsets.UTF_8));
        // 105 is the value given for 1 in ec_config.txt, and the pickup brings up D1's product
        // with its name and its video.
        AppContext.instance.dispatchPickup(105);
        assertTrue(Host.runUntil(2000, () -> "果汁".equals(text(main, R.id.pd_title))));
        assertEquals("product video", new String(Files.readAllBytes(new File(main.currentVideoPath).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void usbImportNeedsUsesLeftAndReadsFolderNamesInAnyCase() throws Exception {
        // Every folder and file name on this stick is lower case.
        File stick = stick("sies/ec/d2");
        write(stick, "sies/ec/d2/p2.jpg", "picture");
        // listed before p2.jpg: the slot's text must still reach it
        write(stick, "sies/ec/d2/ec.txt", "名称=苹果;价格=5;");
        write(stick, "sies/ec/d2/7.配对号", "");
        // One use allowed and one already used, so no use is left.
        OfflineGridActivity main = mainScreen("usb", 1, 1);
        ArrayList<AdGood> before = new ArrayList<>(AppContext.adGoods.data.products);
        importFromHub(main);
        assertTrue(toasts().contains("请联系供应商获得授权"));
        // The refused import leaves the product list unchanged and queues no weight command.
        assertEquals(before, AppContext.adGoods.data.products);
        assertFalse(queued().contains("CHGWT"));
        // The refused attempt does not raise the count past 1.
        assertEquals(1, AppContext.instance.getUsbUsed());

        // a use granted: the same lower-case stick is read as FAT reads it
        AppContext.instance.setUsbMaxUsed(2);
        importFromHub(main);
        assertEquals(1, AppContext.adGoods.data.products.size());
        // Folder d2 gives product id 2, the text gives the name, and 7.配对号 gives serial 7.
        assertEquals("2", AppContext.adGoods.data.products.get(0).product_id);
        assertEquals("苹果", AppContext.adGoods.data.products.get(0).name);
        assertEquals(7, AppContext.adGoods.data.products.get(0).serial_index);
        assertEquals(2, AppContext.instance.getUsbUsed());
    }

    @Test
    public void xlsStickUpdatesMatchingProducts() throws Exception {
        // File names here are read as id-type-serial-name split on '-', for example
        // 55-V-202-橙汁.mp4 gives product 55, serial 202, that name and a video.
        File stick = stick("iies/tools");
        write(stick, "iies/tools/55-V-202-橙汁.mp4", "orange video");
        write(stick, "iies/66-P-303-苹果.jpg", "apple picture");
        // three parts: the serial still carries the extension
        write(stick, "iies/44-P-7.jpg", "pear picture");
        write(stick, "iies/45-V-8.mp4", "plum video");
        // two parts: no product file
        write(stick, "iies/46-V.mp4", "fig video");
        // No uses allowed, yet the import below still runs in the xls model.
        prefs("xls", 0, 0);
        AdGood good = product("55", 1), pear = product("44", 1), plum = product("45", 1), fig = product("46", 1);
        ConfigHubInterfaceActivity hub = open(ConfigHubInterfaceActivity.class);
        hub.findViewById(R.id.autoLoadUSBDataButton2).performClick();
        assertTrue(Host.runUntil(5000, () -> AppContext.usbImported));
        assertEquals("橙汁", good.name);
        assertEquals(202, good.serial_index);
        assertEquals("orange video", new String(Files.readAllBytes(new File(good.video_url).toPath()), StandardCharsets.UTF_8));
        // Only products that already exist are updated, so 66, which has none, gets no product.
        assertNull(AppContext.adGoods.data.getProductByPid("66", false));
        assertEquals(7, pear.serial_index);
        assertEquals(8, plum.serial_index);
        // A name with only two parts sets neither a key nor a video.
        assertTrue(fig.key == null && fig.video_url == null);
        assertTrue(new File(AdGoods.getCacheFilename()).length() > 0);
    }

    // ---- helpers ----

    /** A licensed device (run model, USB uses) on its main screen, Wi-Fi address 127.0.0.2, the local server up. */
    OfflineGridActivity mainScreen(String model, int maxUses, int used) throws Exception {
        prefs(model, maxUses, used);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        OfflineGridActivity main = open(OfflineGridActivity.class);
        // open() has already run the looper for 200 ms, but the server can take longer to report
        // ipReady.
        assertTrue(Host.runUntil(3000, () -> LocalServer.getInstance().ipReady));
        return main;
    }

    void prefs(String model, int maxUses, int used) {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        // startup is 0 for the usb model and 1 for any other, and the key date is today's date in
        // yyyy-MM-dd. commit is synchronous, so reloadRunModel sees these values.
        prefs.edit().putString("run_model", model).putInt("startup", "usb".equals(model) ? 0 : 1).putString("TAG_DEVICE_UUID", "12345678")
                .putString("TAG_DEVICE_UUKEYDATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .putInt("TAG_DEVICE_USBUSED_MAX", maxUses).putInt("TAG_DEVICE_USBUSED", used).commit();
        AppContext.instance.reloadRunModel();
    }

    /** The stick: the folder of the usb_folder setting, plugged in as a permitted mass-storage device. */
    File stick(String... dirs) throws Exception {
        // The root is always usbdisk under external storage. Each call adds folders under that
        // same root and registers the device again.
        File root = new File(Environment.getExternalStorageDirectory(), "usbdisk");
        for (String dir : dirs) {
            new File(root, dir).mkdirs();
        }
        // UsbDevice has no public constructor here, so its fields are set by reflection. Class 8
        // is the USB class code for mass storage, and true in addOrUpdateUsbDevice grants
        // permission.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mClass", 8);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return root;
    }

    /** Admin → hub interface screen → "load USB data again"; back on the main screen once it is done. */
    void importFromHub(OfflineGridActivity main) throws Exception {
        // This is the main screen only when the test opened it first, as mainScreen does.
        ActivityController<? extends Activity> mainController = opened.get(0);
        mainController.pause();
        ConfigHubInterfaceActivity hub = open(ConfigHubInterfaceActivity.class);
        hub.findViewById(R.id.autoLoadUSBDataButton2).performClick();
        // usbSynced is set when the import finishes, and six seconds bounds the wait.
        assertTrue(Host.runUntil(6000, () -> AppContext.usbSynced));
        // Removing the hub controller from opened keeps tearDown from destroying it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        mainController.resume();
        // Lets the resumed main screen post its playback and view updates before the test checks
        // them.
        Host.run(300);
    }

    static String queued() {
        StringBuilder all = new StringBuilder();
        // Values are read by position through size and valueAt, not by key, each followed by a
        // newline.
        for (int i = 0; i < AppContext.commandQueue.size(); i++) {
            all.append(AppContext.commandQueue.valueAt(i)).append('\n');
        }
        return all.toString();
    }

    AdGood product(String pid, long serial) {
        AdGood good = new AdGood();
        good.product_id = pid;
        good.serial_index = serial;
        good.enabled = true;
        // The product goes straight into the app's in-memory list, so tests can check the fields
        // the app writes into this same object.
        AppContext.adGoods.data.products.add(good);
        return good;
    }

    <T extends Activity> T open(Class<T> cls) throws Exception {
        // setup() takes the activity through create, start and resume before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        opened.add(controller);
        // 200 ms of looper time lets work posted during start-up run.
        Host.run(200);
        return controller.get();
    }

    static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    String toasts() {
        StringBuilder all = new StringBuilder();
        // A toast whose view is null adds nothing, since null is neither a TextView nor a
        // ViewGroup.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            collect(toast.getView(), all);
        }
        return all.toString();
    }

    static void collect(View view, StringBuilder all) {
        // Walks the view tree depth first, appending each TextView's text on its own line.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        // Creates missing parent folders, so any nested path can be written in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes(text));
    }

    /** A time seconds from now as the phone page sends it ("yyyy-MM-dd+HH:mm:ss"). */
    static String at(int seconds) {
        // seconds * 1000L is computed in long, so large offsets do not overflow int. The "+"
        // stands where the space of the date goes, so at(-60) is the time one minute ago in that
        // form.
        return new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    static String get(String path) throws Exception {
        return new String(getBytes(path), StandardCharsets.UTF_8);
    }

    static byte[] getBytes(String path) throws Exception {
        return send((HttpURLConnection) new URL(BASE + path).openConnection(), null, null);
    }

    static String post(String path, String form) throws Exception {
        return new String(send((HttpURLConnection) new URL(BASE + path).openConnection(), "application/x-www-form-urlencoded", bytes(form)), StandardCharsets.UTF_8);
    }

    /** A browser's multipart upload of one file. */
    static String upload(String path, String filename, byte[] content) throws Exception {
        // nanoTime makes the boundary differ on every call, so uploads running at the same time do
        // not share one.
        String boundary = "----b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: video/mp4\r\n\r\n"));
        body.write(content);
        body.write(bytes("\r\n--" + boundary + "--\r\n"));
        return new String(send((HttpURLConnection) new URL(BASE + path).openConnection(), "multipart/form-data; boundary=" + boundary, body.toByteArray()), StandardCharsets.UTF_8);
    }

    /** Begins a multipart upload of a file of size bytes on a connection of its own, sending its first bytes only. */
    static Socket startUpload(String filename, int size, String first) throws Exception {
        String part = "--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n\r\n";
        Socket s = new Socket("127.0.0.2", 8089);
        // The declared length counts the part header, size file bytes and the 10 characters of
        // "\r\n--b0--\r\n". The header's character count equals its byte count only while the file
        // name is ASCII.
        s.getOutputStream().write(bytes("POST /upload HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=b0\r\nContent-Length: "
                + (part.length() + size + 10) + "\r\n\r\n" + part + first));
        // The pause lets the server read these first bytes before the caller goes on.
        Thread.sleep(300);
        return s;
    }

    static byte[] send(HttpURLConnection c, String type, byte[] body) throws Exception {
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        // Connection close gives each request its own connection, so the server never has to keep
        // one alive between requests.
        c.setRequestProperty("Connection", "close");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws for a 4xx or 5xx status, so an "error" reply can be read here only
        // when it comes with a success status.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            in.transferTo(all);
            return all.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
