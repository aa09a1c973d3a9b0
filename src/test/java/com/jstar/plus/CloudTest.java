package com.jstar.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.padshow.activity.RegDeviceActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.activity.WelcomAct;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.Meta;
import com.minotra.sharedme.bean.WCommandMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import unnamed.DigestUtil;

/**
 * The cloud jobs against the backend stand-in: registration (J3), welcome (J4), the WebSocket and its
 * commands (J10), background activation, statistics, crash and config uploads (J11), then the rules
 * they rest on. The device is an xls device whose user allowed the permissions; it starts behind the
 * licence checks (the stand-in refuses activation).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Files written under the data folder's files/ subfolder are fetched by the device through
     * this prefix, as the tests pair write("files/x") with FILES + "x".
     */
    private static final String FILES = "http://127.0.0.1:8088/files/";
    private Application app;
    private File data;
    /**
     * The device id read after setup; tests match it inside logged messages, in reply types (D,
     * RD, W, RW plus the id) and in request bodies.
     */
    private String id;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo("com.jstar.plus", PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so no code path stops at a permission
        // check.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Starts with an empty scan list; only hotspotComesAndGoes puts a network in range.
        radio();
        // A new process: the app's statics start empty, its storage is this test's.
        AppContext.closeWebSocket();
        // Cleared by hand because the app keeps this state in statics that would otherwise carry
        // over.
        WCommandMeta.instance = null;
        // Videos and cached files land under this folder; several tests build their expected paths
        // from it.
        AppContext.sdcardDir = Environment.getExternalStorageDirectory() + "/SIES";
        Host.run(1000);
        // These preferences put the device in the state the class doc describes: privacy text
        // confirmed, startup set, a user mobile, and a room id of 1024 that the refusal tests
        // later expect unchanged.
        AppContext.putIntPref("is_confirm_pp", 1);
        AppContext.putIntPref("startup", 1);
        AppContext.putStringPref("USER_MOBILE", "13800000000");
        AppContext.setRoomId("1024");
        // The socket settings point at the local machine; the welcome test expects wsport to be
        // replaced by the served value.
        AppContext.putStringPref("wshost", "127.0.0.1");
        AppContext.putIntPref("wsport", 7272);
        // Loads AppContext.adGoods, which several tests read and change directly.
        AdGoods.init(app);
        id = AppContext.deviceId;
        // A fresh folder per test, so files written by one test are never served in another.
        data = Files.createTempDirectory("cloud").toFile();
    }

    // ---- J3 registration ----

    @Test
    public void registrationShowsTheRefusalAndTheNetworkDownGraceOpensTheMainScreen() throws Exception {
        RegDeviceActivity reg;
        try (Backend backend = Backend.start(data)) {
            reg = Robolectric.buildActivity(RegDeviceActivity.class).setup().get();
            hotspotComesAndGoes(reg);
            assertTrue(Host.runUntil(5000, () -> backend.log().contains("HTTP POST home/active")));
            // Only waits; the next line repeats the check with the toast as its failure message,
            // so a failure shows what was actually displayed.
            Host.runUntil(3000, () -> toast().contains("未获授权"));
            assertTrue(toast(), toast().contains("设备 " + id + " 未获授权"));
            assertFalse(reg.isFinishing());
        }
        // the network goes down: the screen's next try, 8 s on, takes the offline grace path
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The try block has already closed the backend, so the retry fired by the 8 s idle finds
        // no server and takes the grace path.
        assertTrue(Host.runUntil(5000, reg::isFinishing));
        assertEquals(OfflineGridActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // After one grace start the stored count reads 9; 10 is only the fallback for a missing
        // key.
        assertEquals(9, AppContext.getIntPref(reg.countKey, 10));
    }

    // ---- J4 welcome ----

    @Test
    public void welcomeStoresTheServerSettingsAndOpensTheMainScreenUnlessNoRun() throws Exception {
        // forceupdate.json sits at the data folder root. Its adimg_jstar value must be stored as
        // adimg, and the string "7373" must become the integer pref wsport.
        write("forceupdate.json", "{\"adimg_jstar\":\"" + FILES + "ad.png\",\"wsport\":\"7373\"}");
        try (Backend backend = Backend.start(data)) {
            WelcomAct welcome = Robolectric.buildActivity(WelcomAct.class).setup().get();
            assertTrue(Host.runUntil(6000, welcome::isFinishing));
            assertEquals(OfflineGridActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            assertEquals("127.0.0.1", AppContext.getStringPref("wshost"));
            assertEquals(7373, AppContext.getIntPref("wsport"));
            assertEquals("http://127.0.0.1:8088/", AppContext.getStringPref("dbhosturl"));
            assertEquals(FILES + "ad.png", AppContext.getStringPref("adimg"));

            // Rewriting the same file changes the answer the next welcome screen gets, while the
            // same backend keeps running.
            write("forceupdate.json", "{\"no_run\":1,\"no_run_msg\":\"设备已停用\"}");
            WelcomAct stopped = Robolectric.buildActivity(WelcomAct.class).setup().get();
            Host.runUntil(5000, () -> toast().contains("设备已停用"));
            // After the toast, 2.5 s more must pass without the screen finishing or starting
            // anything, so a delayed navigation would fail the asserts below.
            Host.run(2500);
            assertTrue(toast().contains("设备已停用"));
            assertFalse(stopped.isFinishing());
            assertNull(shadowOf(stopped).getNextStartedActivity());
        }
    }

    // ---- J10 WebSocket and the operator's commands ----

    @Test
    public void deviceLogsInAndTheOperatorsCommandsDoTheirWork() throws Exception {
        // The video bodies are plain text; the checks only look for the bytes landing on disk.
        write("files/v1.mp4", "video-one");
        write("files/flash.mp4", "flash-video");
        write("files/products.json", goods(2, "\"products\":[{\"product_id\":\"11\",\"name\":\"Green Tea\",\"price\":\"3.50\",\"video_url\":\"" + FILES + "v1.mp4\"}]"));
        ActivityController<OfflineGridActivity> grid;
        try (Backend backend = Backend.start(data)) {
            grid = Robolectric.buildActivity(OfflineGridActivity.class).setup();
            // the app's own reconnect timer (every 10 s) opens the socket
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The login carries the device id as room_id, even though setup stored 1024 as the
            // room id.
            assertTrue(Host.runUntil(5000, () -> backend.log().contains("\"room_id\":\"" + id + "\",\"type\":\"login\"")));

            // In the log, "WS <" precedes what the device sent and "WS >" what was passed to it,
            // so this matches the device's pong.
            assertReply(backend, "{\"type\":\"ping\",\"from_client_id\":\"op\"}", "WS < {\"type\":\"pong\"}");
            // Through op, the content becomes a JSON string that holds the urls object, its quotes
            // escaped once for that string.
            assertReply(backend, op("set_ad_products", "{\\\"urls\\\":[{\\\"url\\\":\\\"" + FILES + "products.json\\\"}]}"), "\"status\":\"OK\"");
            assertEquals("Green Tea", AppContext.adGoods.data.products.get(0).name);
            // The download is stored under the MD5 of its URL plus .mp4, the naming every video
            // test relies on.
            File video = new File(AppContext.sdcardDir, DigestUtil.md5(FILES + "v1.mp4") + ".mp4");
            assertTrue(Host.runUntil(6000, video::isFile));
            assertReply(backend, op("set_ad_flash", "{\\\"name\\\":\\\"idle\\\",\\\"urls\\\":[{\\\"url\\\":\\\"" + FILES + "flash.mp4\\\",\\\"name\\\":\\\"f\\\"}]}"), "set_ad_flash_ret");
            // The pref holds the local path of the flash video, so reading it must give the served
            // text; read returns "" until the file exists.
            assertTrue(Host.runUntil(3000, () -> read(AppContext.getStringPref("cache-ad-flash-urls")).equals("flash-video")));
            // A D message addressed to this id is answered as RD plus the id, with content OK.
            assertReply(backend, "{\"type\":\"D" + id + "\",\"from_client_id\":\"op\",\"content\":{\"device_name\":\"Shelf A\"}}",
                    "{\"content\":\"OK\",\"type\":\"RD" + id + "\"");
            assertEquals("Shelf A", AppContext.getStringPref("DEVICE_NAME"));
            // Only checks that the command reached the device; its effect is polled on the next
            // line.
            assertReply(backend, op("change_device_debug", "open"), "WS > {\"type\":\"change_device_debug\"");
            assertTrue(Host.runUntil(2000, () -> AppContext.debugEnabled));
            assertReply(backend, op("clear_cache", ""), "\"type\":\"clear_cache_ret\"");
        }
        // the stand-in restarts: the dropped socket is opened again by the 10 s timer and logs in
        assertTrue(Host.runUntil(3000, () -> AppContext.webSocket == null));
        try (Backend again = Backend.start(data)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(Host.runUntil(5000, () -> again.log().contains("\"type\":\"login\"")));
        }
        // Ends the grid screen's lifecycle after both backends are gone.
        grid.pause().stop().destroy();
    }

    // ---- J11 activation refresh, run-count watchdog, uploads ----

    @Test
    public void backgroundJobsUploadAndActivationStaysRefused() throws Exception {
        // 11L << 20 is 11 × 1 048 576 = 11 534 336 bytes, made with setLength and no writes; the
        // job must upload the file and then delete it.
        File crash = new File(Environment.getExternalStorageDirectory(), "crash/crash-1.log");
        crash.getParentFile().mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(crash, "rw")) {
            big.setLength(11L << 20);
        }
        try (Backend backend = Backend.start(data)) {
            // A run count of -1 makes checkRunCount post home/active with the device id; the
            // refusal must leave the count at -1 and the room id at 1024.
            AppContext.instance.setRunCountAndSave(-1);
            AppContext.instance.checkRunCount();
            assertTrue(Host.runUntil(5000, () -> backend.log().contains("HTTP POST home/active {\"id\": \"" + id + "\"")));
            // activating turning false marks the refused attempt as finished before the prefs are
            // read.
            assertTrue(Host.runUntil(3000, () -> !AppContext.instance.activating));
            assertEquals(-1, AppContext.getIntPref("device_run_count"));
            assertEquals("1024", AppContext.getRoomId());

            // the first run may come before AdGoods.init (BootActivity, ToolsActivity) and after 退出登录 (MineAct)
            AdGoods loaded = AppContext.adGoods;
            // Nulling these reproduces the early-start and logged-out states named above; the
            // counter must still report, taking customer_id from user.user_id.
            AppContext.adGoods = null;
            AppContext.currentUser = null;
            AppContext.user.user_id = "13912340001"; // LoginAct stores the typed mobile as the id
            AppContext.instance.deviceCountManager.start();
            // Five seconds of looper time let the counter's first run fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(Host.runUntil(5000, () -> backend.log().contains("stored crash/errfile")));
            assertTrue(backend.log().contains("HTTP POST reports/appdata {\"deviceid\": \"" + id + "\", \"type\": \"video_play\""));
            // customer_id must be sent as a bare number built from the digit string in user_id.
            assertTrue(backend.log().contains("\"customer_id\": 13912340001"));
            assertTrue(Host.runUntil(3000, () -> !crash.exists()));

            AppContext.adGoods = loaded;
            // After the goods are restored and saved, the 4 s idle below must lead to a
            // device/config upload from this id.
            AdGoods.save(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(Host.runUntil(3000, () -> backend.log().contains("stored device/config from " + id)));
        }
    }

    // ---- the rules the jobs rest on ----

    /** One failed try costs one grace start; the grace counter ends; home/active answers grant no more than they carry. */
    @Test
    public void graceCounterAndActivationAnswers() throws Exception {
        // No backend runs in this test, so every activation attempt fails.
        ActivityController<RegDeviceActivity> offline = Robolectric.buildActivity(RegDeviceActivity.class).setup();
        hotspotComesAndGoes(offline.get());
        assertTrue(Host.runUntil(5000, offline.get()::isFinishing));
        // Twenty more seconds of timers after finishing must spend no more grace. The count stays
        // 9, and exactly one screen is started, since a second getNextStartedActivity returns
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Host.run(1000);
        assertEquals(9, AppContext.getIntPref(offline.get().countKey, 10));
        assertEquals(OfflineGridActivity.class.getName(), shadowOf(offline.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(offline.get()).getNextStartedActivity());
        offline.pause().stop().destroy();
        ActivityController<RegDeviceActivity> left = Robolectric.buildActivity(RegDeviceActivity.class).setup();
        // loadSavedSettings runs just before the screen is destroyed; the check below needs any
        // work it queued to be gone with the screen.
        left.get().loadSavedSettings();
        left.pause().stop().destroy();
        assertFalse(left.get().handler.hasMessages(8193)); // no activation try once the screen is gone

        RegDeviceActivity reg = Robolectric.buildActivity(RegDeviceActivity.class).setup().get();
        // With the count at 1, a null answer must neither finish the screen nor spend that last
        // grace start.
        AppContext.putIntPref(reg.countKey, 1);
        reg.handleActiveResult(null);
        Host.run(200);
        assertEquals("网络连接失败，请检查网络", reg.errorMessage);
        assertFalse(reg.isFinishing());
        assertEquals(1, AppContext.getIntPref(reg.countKey, 10));

        // A success answer carrying noruninfo with no_run keeps the screen open and shows
        // no_run_msg as the error.
        reg.handleActiveResult(new JSONObject("{\"success\":1,\"data\":{\"roomid\":77,\"name\":\"n\",\"group\":\"g\","
                + "\"noruninfo\":{\"no_run\":1,\"no_run_msg\":\"停止使用\"}}}"));
        Host.run(200);
        assertEquals("停止使用", reg.errorMessage);
        assertFalse(reg.isFinishing());
        // No Host.run here: the success 0 message is checked right after the call.
        reg.handleActiveResult(new JSONObject("{\"success\":0}"));
        assertEquals("激活数据错误", reg.errorMessage);

        AppContext.instance.setRunCountAndSave(50);
        // This is AppContext's own handler. A success 0 answer leaves the run count at 50 even
        // with extinfo present, while success 1 with extinfo stores 0 (50 is only the read
        // fallback).
        AppContext.instance.handleActiveResult(new JSONObject("{\"success\":0,\"data\":{\"roomid\":5,\"extinfo\":{\"c\":900}}}"));
        assertEquals(50, AppContext.instance.getRunCount());
        AppContext.instance.handleActiveResult(new JSONObject("{\"success\":1,\"data\":{\"roomid\":5,\"name\":\"n\",\"group\":\"g\","
                + "\"extinfo\":{\"c\":900,\"start_date\":\"2019-01-01\",\"expiry_date\":\"2020-01-01\"}}}"));
        assertEquals(0, AppContext.getIntPref("device_run_count", 50));
    }

    /** D<id> values are strings (a number is not applied), add_product takes only product_id "0", device_mobile activates,
     * with or without a device name. */
    @Test
    public void deviceConfigReadsItsKeysAsStrings() throws Exception {
        try (Backend backend = Backend.start(data)) {
            // connect opens the socket directly instead of waiting for the reconnect timer.
            connect(backend);
            String d = "{\"type\":\"D" + id + "\",\"from_client_id\":\"op\",\"content\":";
            // timeback "45" must become 45000, that is, multiplied by 1000, and IsShowProductGrid
            // "1" must become true.
            assertReply(backend, d + "{\"timeback\":\"45\",\"IsShowProductGrid\":\"1\"}}", "{\"content\":\"OK\",\"type\":\"RD");
            assertEquals(45000, AppContext.adGoods.data.config.timeback);
            assertTrue(AppContext.adGoods.data.config.IsShowProductGrid);
            // A numeric timeback is answered OK but not applied, so 45000 stays.
            assertReply(backend, d + "{\"timeback\":20}}", "{\"content\":\"OK\",\"type\":\"RD");
            assertEquals(45000, AppContext.adGoods.data.config.timeback);
            // add_product with product_id 5 gets add_product_ERROR; with "0" the product is added
            // as the last one and keeps serial_index 107.
            assertReply(backend, d + "{\"add_product\":\"1\",\"product_id\":\"5\",\"serial_index\":\"0\",\"name\":\"x\",\"desc\":\"y\"}}", "add_product_ERROR");
            assertReply(backend, d + "{\"add_product\":\"1\",\"product_id\":\"0\",\"serial_index\":\"107\",\"name\":\"Soda\",\"desc\":\"y\"}}", "add_product_OK");
            assertEquals(107, AppContext.adGoods.data.products.get(AppContext.adGoods.data.products.size() - 1).serial_index);
            // The reply content is itself a JSON string, hence the escaped quotes in the match;
            // with a device name the answer carries status ERROR.
            assertReply(backend, d + "{\"device_mobile\":\"13900000000\",\"device_name\":\"S\"}}", "device_mobile_ret\\\",\\\"status\\\":\\\"ERROR");
            assertReply(backend, d + "{\"device_mobile\":\"13900000000\"}}", "\"name\": \"" + id.substring(5, 15) + "\"");
            assertEquals("1024", AppContext.getRoomId());
        }
    }

    /** The downloaded goods file merges only the part its datatype names; a changed video is fetched again; a message
     * with two files fetches the first, and the next message the second before its own. */
    @Test
    public void productDataMergesByDatatype() throws Exception {
        String v = FILES + "v.mp4";
        // The served video body is "v2" while the cached copy starts as "v1", and the served
        // product carries updatetime 2 against the cached 1.
        write("files/v.mp4", "v2");
        write("files/p.json", goods(2, "\"products\":[{\"product_id\":\"1\",\"name\":\"A\",\"video_url\":\"" + v + "\",\"video_url_updatetime\":\"2\"}]"));
        // The datatypes are 2 for products, 3 for config, 5 for hots and 0 for an empty answer; c,
        // h and n carry empty product lists that must not wipe the products.
        write("files/c.json", goods(3, "\"products\":[],\"config\":{\"price_fontsize\":77}"));
        write("files/h.json", goods(5, "\"hots\":[{\"product_id\":\"9\",\"name\":\"H\"}],\"products\":[]"));
        write("files/n.json", goods(0, "\"products\":[]"));
        try (Backend backend = Backend.start(data)) {
            File cached = new File(AppContext.sdcardDir, DigestUtil.md5(v) + ".mp4");
            Files.write(cached.toPath(), "v1".getBytes());
            AppContext.adGoods.data.products.clear();
            AppContext.adGoods.data.products.add(new Gson().fromJson("{\"product_id\":\"1\",\"name\":\"old\",\"video_url\":\"" + v + "\",\"video_url_updatetime\":\"1\"}", AdGood.class));
            connect(backend);
            // Fetch order, traced: the first message names p and c but fetches only p; the second
            // fetches the left-over c before its own h; the third fetches h; the empty fourth
            // fetches n. Each round waits for that GET, then runs 1.5 s.
            String[][] sent = {{"p", "c"}, {"h"}, {"n"}, {}};
            String[] fetched = {"p", "c", "h", "n"};
            for (int i = 0; i < sent.length; i++) {
                assertReply(backend, op("set_ad_products", urls(sent[i])), "GET files/" + fetched[i] + ".json");
                Host.run(1500);
            }
            // After all four merges one product remains, named A from p, with serial_index 101
            // although p does not carry one.
            assertEquals(1, AppContext.adGoods.data.products.size());
            assertEquals("A", AppContext.adGoods.data.products.get(0).name);
            assertEquals(101, AppContext.adGoods.data.products.get(0).serial_index);
            assertEquals(77, AppContext.adGoods.data.config.price_fontsize);
            assertEquals("H", AppContext.adGoods.data.hots.get(0).name);
            // The changed updatetime makes the app fetch the video again, replacing v1 with v2.
            assertTrue(Host.runUntil(5000, () -> read(cached.getPath()).equals("v2")));
        }
    }

    /**
     * Meta.Process answers by type as each handler has it; Meta.Ret sends content with { or [ as raw
     * JSON, else quoted; clear_cache on a device without products keeps the idle video and recent files; a debug toggle
     * with no screen shown, a pick result before the product data and an upgrade without a link are taken quietly.
     */
    @Test
    public void metaDispatchAndReplyShapes() throws Exception {
        // 48 × 3600 × 1000 ms back-dates the idle and stale files by two days; fresh.tmp keeps the
        // current time.
        long twoDaysAgo = System.currentTimeMillis() - 48L * 3600 * 1000;
        File flash = new File(AppContext.sdcardDir, "idle.mp4");
        File stale = new File(AppContext.sdcardDir, "stale.mp4");
        File fresh = new File(AppContext.sdcardDir, "fresh.tmp");
        for (File f : new File[] {flash, stale, fresh}) {
            Files.write(f.toPath(), "x".getBytes());
        }
        flash.setLastModified(twoDaysAgo);
        stale.setLastModified(twoDaysAgo);
        // Registering idle.mp4 as the flash video is what must keep it through clear_cache despite
        // its age.
        AdFlashMeta.saveAdFlashUrl(flash.getPath());
        AppContext.adGoods.data.products.clear();
        try (Backend backend = Backend.start(data)) {
            connect(backend);
            // The answer's content is the quoted "1"; afterwards the old unregistered file is gone
            // while the flash video and the new file remain.
            assertReply(backend, op("clear_cache", ""), "{\"type\":\"clear_cache_ret\",\"to_client_id\":\"op\",\"content\":\"1\"");
            assertTrue(flash.exists() && fresh.exists() && !stale.exists());
            // The scan list is empty from setup, so the ssid answer's content is an empty string.
            assertReply(backend, op("getssids", ""), "{\"type\":\"get_ssids_ret\",\"to_client_id\":\"op\",\"content\":\"\"");
            assertReply(backend, op("edusay", "hi"), "{\"type\":\"edusay_ret\",\"to_client_id\":\"op\",\"content\":\"ok\"");
            // A D message for another id is passed on but never answered or applied; the 1 s run
            // gives a reply time to appear before its absence is checked.
            assertReply(backend, "{\"type\":\"D0000\",\"from_client_id\":\"op\",\"content\":{\"device_name\":\"Other\"}}", "WS > {\"type\":\"D0000\"");
            Host.run(1000);
            assertFalse(backend.log().contains("RD0000"));
            assertFalse("Other".equals(AppContext.getStringPref("DEVICE_NAME")));
            // Meta.Ret's reply type is the given type plus _ret; content starting with { stays raw
            // JSON, while "7" is quoted.
            Meta.Ret("t", "op", "n", "{\"a\":[1]}");
            Meta.Ret("u", "op", "n", "7");
            assertTrue(Host.runUntil(3000, () -> backend.log().contains("{\"type\":\"u_ret\",\"to_client_id\":\"op\",\"content\":\"7\",\"to_client_name\":\"n\"}")));
            assertTrue(backend.log().contains("{\"type\":\"t_ret\",\"to_client_id\":\"op\",\"content\":{\"a\":[1]},\"to_client_name\":\"n\"}"));

            // a pad started without the "startup" setting runs xls: asking for xls keeps it and its files, usb switches
            AppContext.putIntPref("startup", -1);
            // With startup at -1 the device counts as xls. Asking for xls changes nothing and
            // keeps fresh.tmp, while asking for usb switches the model, makes startup zero and
            // deletes fresh.tmp.
            Meta.Process("{\"type\":\"change_device_run_model\",\"content\":{\"model\":\"xls\"}}");
            Host.run(200);
            assertTrue(fresh.exists() && AppContext.instance.isXlsModel());
            Meta.Process("{\"type\":\"change_device_run_model\",\"content\":{\"model\":\"usb\"}}");
            Host.run(200);
            assertTrue(AppContext.instance.isUsbModel() && AppContext.isStartupZero() && !fresh.exists());

            // With no current screen and no goods, these three messages must be handled without
            // throwing; only the debug flag is checked afterwards.
            AppContext.currentActivity = null;
            AppContext.adGoods = null;
            Meta.Process("{\"type\":\"change_device_debug\",\"content\":\"open\"}");
            Meta.Process("{\"type\":\"pickup_ret\",\"content\":{\"serial\":\"101\"}}");
            Meta.Process("{\"type\":\"set_ad_upgrade\",\"content\":\"\"}");
            Host.run(200);
            assertTrue(AppContext.debugEnabled);
        }
    }

    /** A video that fails ten times leaves its queue with an ERROR answer, and the next one downloads (defaults, flash, timers). */
    @Test
    public void aVideoThatKeepsFailingIsDroppedAndTheQueueGoesOn() throws Exception {
        // Each type gets one video; videos fills both the urls and list keys, so the same content
        // fits all three.
        String[] types = {"set_ad_defaults", "set_ad_flash", "set_ad_flash_timer"};
        try (Backend backend = Backend.start(data)) {
            connect(backend);
            // Only log text after this offset counts, so earlier lines cannot match.
            int from = backend.log().length();
            for (String type : types) {
                // Port 1 on the local host refuses connections, so every try fails; each type's
                // ERROR answer is allowed up to 30 s.
                backend.say(op(type, videos("http://127.0.0.1:1/" + type + ".mp4")));
            }
            for (String type : types) {
                assertTrue(type, Host.runUntil(30000, () -> backend.log().substring(from).contains(type
                        + "_ret\",\"to_client_id\":\"op\",\"content\":{\"deivce_id\":\"" + id + "\",\"status\":\"ERROR\"}")));
            }
            for (String type : types) {
                // The same three queues must then still download a working video each, stored
                // under the MD5 of its URL.
                write("files/" + type + ".mp4", type);
                backend.say(op(type, videos(FILES + type + ".mp4")));
            }
            for (String type : types) {
                File video = new File(AppContext.sdcardDir, DigestUtil.md5(FILES + type + ".mp4") + ".mp4");
                assertTrue(type, Host.runUntil(8000, video::isFile));
            }
        }
    }

    /** W<id> writes to the hub (a socat pseudo-terminal) and answers RW<id> with its reply, trimmed for INQTYP; silence gives ERROR. */
    @Test
    public void serialPassthroughReachesTheHub() throws Exception {
        // socat links two pseudo-terminals; with -d -d it logs a "PTY is /dev/pts/N" line for each
        // end, which the loop reads until it has two numbers.
        Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true).start();
        try (Backend backend = Backend.start(data)) {
            BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream(), StandardCharsets.UTF_8));
            List<String> pts = new ArrayList<>();
            for (String line; pts.size() < 2 && (line = log.readLine()) != null; ) {
                Matcher m = Pattern.compile("PTY is /dev/pts/(\\d+)").matcher(line);
                if (m.find()) {
                    pts.add(m.group(1));
                }
            }
            // Synchronized because the hub thread adds while the test thread checks.
            List<String> heard = Collections.synchronizedList(new ArrayList<>());
            // The hub sits on the second end, records each trimmed line and answers INQTYP with
            // OKTYP2 and CRLF; it answers nothing else.
            Thread hub = new Thread(() -> {
                try (FileInputStream in = new FileInputStream("/dev/pts/" + pts.get(1));
                     FileOutputStream out = new FileOutputStream("/dev/pts/" + pts.get(1))) {
                    BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                    for (String line; (line = lines.readLine()) != null; ) {
                        heard.add(line.trim());
                        if (line.trim().equals("INQTYP")) {
                            out.write("OKTYP2\r\n".getBytes());
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a thread blocked on the terminal cannot hold the JVM.
            hub.setDaemon(true);
            hub.start();
            // The device's serial settings point at the first end; onReset and startServices
            // follow before the socket connects.
            AppContext.adGoods.data.config.serial_id = "pts/";
            AppContext.adGoods.data.config.serial_num = Integer.parseInt(pts.get(0));
            AppContext.instance.onReset();
            Host.startServices();
            connect(backend);
            String w = "{\"type\":\"W" + id + "\",\"from_client_id\":\"op\",\"content\":";
            // The hub's OKTYP2 comes back as content "2" in RW plus the id.
            assertReply(backend, w + "\"INQTYP\"}", "{\"content\":\"2\",\"type\":\"RW" + id + "\"");
            // CLEALL reaches the hub but gets no reply, so the answer is ERROR.
            assertReply(backend, w + "\"CLEALL\"}", "{\"content\":\"ERROR\",\"type\":\"RW" + id + "\"");
            assertTrue(heard.contains("CLEALL"));
        } finally {
            // Always ends socat, even when the backend fails to start or an assertion fails.
            socat.destroy();
        }
    }

    // ---- helpers ----

    private void connect(Backend backend) throws Exception {
        // Opens the socket at once instead of waiting for the reconnect timer, then waits up to 5
        // s for the login line.
        AppContext.connectWebSocket(false);
        assertTrue(Host.runUntil(5000, () -> backend.log().contains("\"type\":\"login\"")));
    }

    /** Types an operator line and waits until the stand-in's log shows the expected text after it. */
    private static void assertReply(Backend backend, String line, String expected) throws Exception {
        // The offset is taken before sending, so only lines logged after it count; a failure
        // message shows the line, the expected text and everything logged since.
        int from = backend.log().length();
        backend.say(line);
        assertTrue(line + " -> " + expected + "\n" + backend.log().substring(from),
                Host.runUntil(8000, () -> backend.log().substring(from).contains(expected)));
    }

    /** The content of set_ad_products naming the files' JSON on the stand-in. */
    private static String urls(String... files) {
        // Example: urls("p", "c") gives
        // {\"urls\":[{\"url\":\"...files/p.json\"},{\"url\":\"...files/c.json\"}]}, already
        // escaped for op's quoted content; with no names the list is empty.
        StringBuilder list = new StringBuilder();
        for (String file : files) {
            list.append(list.length() == 0 ? "" : ",").append("{\\\"url\\\":\\\"").append(FILES).append(file).append(".json\\\"}");
        }
        return "{\\\"urls\\\":[" + list + "]}";
    }

    private static String op(String type, String content) {
        // Example: op("edusay", "hi") gives
        // {"type":"edusay","from_client_id":"op","from_client_name":"op","content":"hi"}; content
        // is inserted as is, so callers escape its quotes themselves.
        return "{\"type\":\"" + type + "\",\"from_client_id\":\"op\",\"from_client_name\":\"op\",\"content\":\"" + content + "\"}";
    }

    /** One video as set_ad_flash (urls) and set_ad_defaults and set_ad_flash_timer (list) name it. */
    private static String videos(String url) {
        // Both keys carry the same url, so one string serves every command whichever key it reads.
        return "{\\\"urls\\\":[{\\\"url\\\":\\\"" + url + "\\\"}],\\\"list\\\":[{\\\"url\\\":\\\"" + url + "\\\"}]}";
    }

    private static String goods(int datatype, String body) {
        // Wraps a body as a served goods answer; for example, goods(3, "\"products\":[]") gives
        // {"success":"1","message":"","data":{"datatype":3,"products":[]}}.
        return "{\"success\":\"1\",\"message\":\"\",\"data\":{\"datatype\":" + datatype + "," + body + "}}";
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data, name);
        // Creates subfolders such as files/ on first use.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a file not there yet or a null path, reads as "", so polling
            // conditions stay false instead of throwing.
            return "";
        }
    }

    /** The radio: no networks in range. */
    private void radio(ScanResult... results) {
        List<ScanResult> list = new ArrayList<>();
        Collections.addAll(list, results);
        // Replaces the shadow WifiManager's scan results; called with no arguments, nothing is in
        // range.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
    }

    /** The phone's setup hotspot, named as the screen's tip says, comes into range and goes again: provisioning ends and
     * activation is tried. */
    private void hotspotComesAndGoes(RegDeviceActivity reg) throws Exception {
        Host.run(300);
        // The hotspot name is taken from the screen's tip: the non-space text after the label.
        Matcher tip = Pattern.compile("名称：(\\S+)").matcher(reg.infoText);
        assertTrue(reg.infoText, tip.find());
        // A WPA2 network with that name, at -40 dBm on 2412 MHz, stays in range for 3 s and is
        // then removed for 3 s.
        radio(ShadowScanResult.newInstance(tip.group(1), "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        radio();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Empty when no toast was shown or it has no view, so contains checks simply fail.
        return toast == null || toast.getView() == null ? "" : texts(toast.getView());
    }

    private static String texts(View view) {
        // Collects the text of this view and, depth-first, of every child, so a toast with a
        // custom layout is read whole.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
