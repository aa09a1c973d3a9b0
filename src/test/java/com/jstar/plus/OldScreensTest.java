/*
 * Checks the older screens under Robolectric against a local HTTP backend that is started once per
 * class over a temporary data folder. serve and write put pictures, JSON, APKs and media files
 * there. The tests then read views, started intents, prefs, threads and the backend's log.
 * device() grants permissions and sets an end date ahead so the gated screens run, and
 * trialGateBranches rewrites those prefs to take each other branch. clock advances the main
 * looper, while Host.runUntil waits for work such as downloads. The backend and data folder are
 * static, so files served by one test stay there for the rest of the class.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ecunke.serialportlibrary.listener.OnSerialPortDataListener;
import com.example.videoplayer.FullscreenActivity;
import com.minotra.padshow.activity.AdVideoActivity;
import com.minotra.padshow.activity.Fullscreen2Activity;
import com.minotra.padshow.activity.Fullscreen3Activity;
import com.minotra.padshow.activity.Fullscreen4Activity;
import com.minotra.padshow.activity.Fullscreen5Activity;
import com.minotra.padshow.activity.Fullscreen6Activity;
import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.padshow.activity.MainCacheWebActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdUpgradeMeta;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The older screens (J26-J31): ad player, product grid, demo chain, carousel, video wall, cached page. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Prefix under which each file in the data folder is served by its name.
     */
    private static final String BASE = "http://127.0.0.1:8088/files/";
    /**
     * Static so the backend and folder live for the whole class; a file from one test remains
     * visible to later ones.
     */
    private static File data;
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("oldscreens").toFile();
        backend = Backend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /** A new device whose user allowed the permissions, its data initialised as the launch does; the trial gate's end date
     * lies ahead, as a licensed device's. */
    @Before
    public void device() throws Exception {
        // Runs before each test: grants the requested permissions, gives the Wi-Fi shadow an empty
        // scan list, lets startup work run and loads the product store.
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo("com.jstar.plus", PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        Host.run(300);
        // An end date ahead lets the three gated screens run unless a test changes this pref.
        AppContext.putStringPref("over_date", "2099-12-31");
        AdGoods.init(app);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span.
     */
    private static void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A file of the stand-in's data folder, served at BASE + name: a picture of the given width, or text. */
    private static void serve(String name, Object content) throws Exception {
        File file = new File(data, name);
        if (content instanceof Integer) {
            ImageIO.write(new BufferedImage((Integer) content, 12, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            write(file, (String) content);
        }
    }

    private static ShadowVideoView video(Activity activity, int id) {
        return shadowOf((VideoView) activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Appends the current hour as yyyyMMddHH to tag, the form of the per-hour counter prefs read
     * below.
     */
    private static String hourKey(String tag) {
        return tag + new SimpleDateFormat("yyyyMMddHH").format(new Date());
    }

    /** J26: "无视频" while the file is missing, then the flash video plays, loops, its time is counted; the button opens the grid;
     * a screen closed while it plays ends its 5 s play check. */
    @Test
    public void adVideoLoopsAndCountsItsTime() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "flash.mp4");
        AdFlashMeta.saveAdFlashUrl(clip.getPath());
        AdVideoActivity ad = Robolectric.buildActivity(AdVideoActivity.class).setup().get();
        assertFalse(ad.isFinishing());
        clock(100);
        // The file does not exist yet, so the button shows the no-video text.
        assertEquals("无视频", text(ad, R.id.dummy_button));
        write(clip, "video");
        // 5100 ms covers the screen's five-second check, which finds the file now present and
        // starts it.
        clock(5100);
        ShadowVideoView player = video(ad, R.id.videoView);
        assertEquals(clip.getPath(), player.getVideoURIString());
        // The short real sleep makes the play time, counted on the wall clock, above zero before
        // the completion.
        Thread.sleep(20);
        player.getOnCompletionListener().onCompletion(null);
        // A completion restarts the same file, leaving the player in START.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(Long.parseLong(AppContext.getStringPref(ad, hourKey("TAG_VIDEO_PLAY_TOTAL"))) > 0);
        ad.findViewById(R.id.dummy_button).performClick();
        Intent grid = shadowOf(ad).getNextStartedActivity();
        assertEquals(GoodsGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(1, grid.getIntExtra("show_grid", -1));
        // A second screen, destroyed after 2100 ms, must leave no message 0x1000 pending on its
        // handler.
        ActivityController<AdVideoActivity> again = Robolectric.buildActivity(AdVideoActivity.class).setup();
        clock(2100);
        again.pause().stop().destroy();
        assertFalse(again.get().handler.hasMessages(0x1000));
    }

    /** Two products with videos on the stand-in (the second with a QR picture) and one with a picture only, kept where the
     * app keeps its product JSON (AdGoods' file and pref). */
    private void products() throws Exception {
        serve("p1.mp4", "tea video");
        serve("p2.mp4", "cup video");
        serve("q2.png", 30);
        serve("p3.png", 40);
        AdGoods.init(app);
        write(new File(AdGoods.getCacheFilename()), "{\"data\":{\"config\":{\"grid_column_count\":2,\"vpanel_pos\":3},\"products\":["
                + "{\"product_id\":\"p1\",\"name\":\"Tea\",\"price\":\"12.50\",\"href\":\"http://shop/p1\",\"video_url\":\"" + BASE + "p1.mp4\"},"
                + "{\"product_id\":\"p2\",\"name\":\"Cup\",\"price\":\"3.00\",\"href\":\"http://shop/p2\",\"video_url\":\"" + BASE + "p2.mp4\",\"qrimg\":\"" + BASE + "q2.png\"},"
                + "{\"product_id\":\"p3\",\"name\":\"Pen\",\"price\":\"1.00\",\"image\":\"" + BASE + "p3.png\"}]}}");
        AdGoods.init(app);
        AdGoods.save(app);
    }

    /**
     * The text of the file the video view was given, which is the served content of the product
     * downloaded. Gives an empty string when there is no URI or file yet.
     */
    private static String played(Activity activity) {
        try {
            return new String(Files.readAllBytes(new File(video(activity, R.id.videoView).getVideoURIString()).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Products are written before the grid starts, and 50 ms of looper time lets its first posted
     * work run.
     */
    private GoodsGridActivity openGrid(Intent intent) throws Exception {
        products();
        GoodsGridActivity grid = Robolectric.buildActivity(GoodsGridActivity.class, intent).setup().get();
        clock(50);
        return grid;
    }

    /** J27: the grid shows the product JSON's products; a tap downloads and plays the product's video with name, price and QR code;
     * "view more" opens the product's page; ten taps on the hidden button show the tools. */
    @Test
    public void gridShowsProductsAndTapShowsVideoPriceQr() throws Exception {
        GoodsGridActivity grid = openGrid(new Intent());
        assertFalse(grid.isFinishing());
        assertTrue(Host.runUntil(3000, () -> grid.productAdapter.getCount() == 3));
        assertEquals("Cup", grid.productAdapter.getItem(1).name);
        // Position 0 is Tea, whose video is p1.mp4 with the text tea video.
        grid.gridView.performItemClick(null, 0, 0);
        // (a download left from an earlier pick-up may play first: the app's AdVideo queue is one per process)
        assertTrue(Host.runUntil(8000, () -> "Tea".equals(text(grid, R.id.pd_title)) && "tea video".equals(played(grid))));
        assertEquals("12.50", text(grid, R.id.pd_price));
        assertNotNull(((ImageView) grid.findViewById(R.id.pd_qrcode_image)).getDrawable());
        // view more loads the product's href into the product web view.
        grid.findViewById(R.id.btn_view_more).performClick();
        assertEquals("http://shop/p1", shadowOf((WebView) grid.findViewById(R.id.webView_product_info)).getLastLoadedUrl());
        // Exactly ten taps on the hidden button are what opens the tools panel.
        for (int i = 0; i < 10; i++) {
            grid.findViewById(R.id.testAppButton).performClick();
        }
        assertEquals(View.VISIBLE, grid.findViewById(R.id.panel_tools).getVisibility());
    }

    /** J27: a product's QR picture shows on the random-data badge and on the playing product's panel; a product without
     * video shows its picture in the detail panel. */
    @Test
    public void gridShowsQrPicturesAndProductsWithoutVideo() throws Exception {
        GoodsGridActivity grid = openGrid(new Intent());
        assertTrue(Host.runUntil(3000, () -> grid.productAdapter.getCount() == 3));
        // Position 1 is Cup, whose QR picture q2.png is 30 wide; the random-data message shows it
        // on the badge.
        grid.selectedPosition = 1;
        grid.messageHandler.sendEmptyMessage(GoodsGridActivity.MSG_RANDOM_DATA);
        assertTrue(Host.runUntil(5000, () -> picture(grid, R.id.product_qrcode) == 30));
        grid.gridView.performItemClick(null, 1, 1);
        assertTrue(Host.runUntil(8000, () -> "Cup".equals(text(grid, R.id.pd_title)) && picture(grid, R.id.pd_qrcode_image) == 30));
        // Position 2 is Pen, which has no video, so its 40-wide picture shows in the detail panel.
        grid.gridView.performItemClick(null, 2, 2);
        assertTrue(Host.runUntil(5000, () -> picture(grid, R.id.product_image) == 40));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.layout_product_info).getVisibility());
    }

    /** The width of the picture an image view shows, or 0. */
    private static int picture(Activity activity, int id) {
        // Gives 0 when nothing is shown or the drawable is not a bitmap.
        Object shown = ((ImageView) activity.findViewById(id)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    /** J28: Fullscreen3 -> Fullscreen5 -> Fullscreen4 plays yg_hh.mp4 and closes when it ends; Fullscreen2 closes after 10 s. */
    @Test
    public void demoScreensChainAndPlayYgHh() throws Exception {
        Fullscreen3Activity start = Robolectric.buildActivity(Fullscreen3Activity.class).setup().get();
        start.findViewById(R.id.imgView1).performClick();
        Intent toGuide = shadowOf(start).getNextStartedActivity();
        assertEquals(Fullscreen5Activity.class.getName(), toGuide.getComponent().getClassName());
        Fullscreen5Activity guide = Robolectric.buildActivity(Fullscreen5Activity.class, toGuide).setup().get();
        guide.findViewById(R.id.btn_top).performClick();
        guide.findViewById(R.id.btn_mid).performClick();
        // The guide starts the video screen only after a delay; 2100 ms of looper time covers it.
        clock(2100);
        Intent toVideo = shadowOf(guide).getNextStartedActivity();
        assertEquals(Fullscreen4Activity.class.getName(), toVideo.getComponent().getClassName());
        // The clip is written before Fullscreen4 starts, and 1100 ms later it is playing that
        // file.
        File clip = write(new File(Environment.getExternalStorageDirectory(), "yg_hh.mp4"), "demo");
        Fullscreen4Activity player = Robolectric.buildActivity(Fullscreen4Activity.class, toVideo).setup().get();
        clock(1100);
        ShadowVideoView shadow = video(player, R.id.videoView);
        assertEquals(clip.getPath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        Fullscreen2Activity other = Robolectric.buildActivity(Fullscreen2Activity.class).setup().get();
        assertFalse(other.isFinishing());
        // 10100 ms is just past Fullscreen2's ten seconds.
        clock(10100);
        assertTrue(other.isFinishing());
    }

    /** J29: the carousel shows the pictures home/yager_mtlist lists, one dot each, and moves both ways and on its own. */
    @Test
    public void carouselShowsListedPicturesBothWays() throws Exception {
        // Builds a three-entry JSON list of m1 to m3, pictures 11, 12 and 13 wide, with one title
        // each.
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            serve("m" + i + ".png", 10 + i);
            list.append(i > 1 ? "," : "").append("{\"title\":\"car ").append(i).append("\",\"pic_url\":\"").append(BASE).append("m").append(i).append(".png\"}");
        }
        write(new File(data, "home_yager_mtlist.json"), list + "]");
        Fullscreen6Activity carousel = Robolectric.buildActivity(Fullscreen6Activity.class).setup().get();
        assertTrue(Host.runUntil(8000, () -> carousel.imagePager.getAdapter().getCount() == 3));
        assertEquals(3, carousel.pointerLayout.getChildCount());
        assertTrue(Host.runUntil(8000, () -> {
            ImageView page = (ImageView) carousel.imagePager.getChildAt(0);
            return page != null && page.getDrawable() instanceof BitmapDrawable;
        }));
        // Right moves from 0 to 1. Left twice goes 1, then 0, then wraps to the last page, 2.
        carousel.findViewById(R.id.btn_arrow_right).performClick();
        assertEquals(1, carousel.imagePager.getCurrentItem());
        carousel.findViewById(R.id.btn_arrow_left).performClick();
        carousel.findViewById(R.id.btn_arrow_left).performClick();
        assertEquals(2, carousel.imagePager.getCurrentItem());
        // Left alone for 10100 ms, the carousel moves on by itself and wraps from 2 back to 0.
        clock(10100);
        assertEquals(0, carousel.imagePager.getCurrentItem());
    }

    /** The wall's USB config on the storage, and eight channels of table 5 on the stand-in (channel n's picture is 10+n wide;
     * channel 8 has no video). */
    private FullscreenActivity openWall() throws Exception {
        // The wall reads its config from mounted external storage: server address and table 5.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(Environment.getExternalStorageDirectory(), "server1.config"), "server=127.0.0.1:8088\ntableid=5\n");
        for (int n = 1; n <= 8; n++) {
            serve("t" + n + ".png", 10 + n);
            serve("v" + n + ".mp4", "channel " + n);
            // Channel n's JSON names picture tn.png, 10+n wide. Channel 8 gets an empty video
            // field.
            write(new File(data, "channel_5_" + n + ".json"), "{\"active\":1,\"image\":\"" + BASE + "t" + n + ".png\",\"video\":\""
                    + (n == 8 ? "" : BASE + "v" + n + ".mp4") + "\",\"background\":\"none.jpg\"}");
        }
        FullscreenActivity wall = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        // Waits up to 15 s for the channels; on failure the message is the backend's request log.
        assertTrue(backend.log(), Host.runUntil(15000, () -> wall.hasChannels));
        return wall;
    }

    /**
     * The screen may set either a path or a URI, so whichever is present is returned.
     */
    private static String playing(FullscreenActivity wall) {
        ShadowVideoView shadow = shadowOf(wall.videoView);
        return shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
    }

    /** J30: the wall shows its eight channels; a tap reaches the stand-in's click path and plays the channel; a long press leaves. */
    @Test
    public void videoWallShowsEightChannelsTapReportsAndPlays() throws Exception {
        FullscreenActivity wall = openWall();
        ImageView[] thumbs = {wall.thumbnail1, wall.thumbnail2, wall.thumbnail3, wall.thumbnail4,
            wall.thumbnail5, wall.thumbnail6, wall.thumbnail7, wall.thumbnail8};
        for (int n = 1; n <= 8; n++) {
            // Thumbnail n shows picture tn, so its width must be 10+n, from 11 to 18.
            assertEquals(10 + n, ((BitmapDrawable) thumbs[n - 1].getDrawable()).getBitmap().getWidth());
        }
        wall.thumbnail3.performClick();
        assertTrue(Host.runUntil(5000, () -> backend.log().contains("click table 5 dev 3")));
        assertTrue(Host.runUntil(5000, () -> playing(wall) != null));
        String path = playing(wall);
        // The channel plays either straight from its URL or from a local copy whose text is
        // channel 3.
        assertTrue(path, path.equals(BASE + "v3.mp4") || "channel 3".equals(new String(Files.readAllBytes(new File(path).toPath()))));
        // A server address that makes no URI: the click report is dropped.
        wall.serverAddress = "127.0.0.1 8088";
        // run() is called on the test thread instead of start(), so the report attempt ends before
        // the next line.
        wall.new ClickReportThread("3").run();
        // A long press on the video leaves the screen.
        wall.videoView.performLongClick();
        assertTrue(wall.isFinishing());
    }

    /** J30 with its server down: each channel's failure is shown, one watchdog waits to reload, and it ends with the screen. */
    @Test
    public void videoWallWithServerDownKeepsOneWatchdogTillClosed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 1 on the local host has nothing listening, so every channel request fails and the
        // dialog names that address.
        write(new File(Environment.getExternalStorageDirectory(), "server1.config"), "server=127.0.0.1:1\ntableid=5\n");
        // The count is taken first, so watchdog threads other tests leave running do not affect
        // the comparison.
        long before = watchdogs();
        ActivityController<FullscreenActivity> screen = Robolectric.buildActivity(FullscreenActivity.class).setup();
        assertTrue(Host.runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("127.0.0.1:1")));
        Host.run(500);
        // After 500 ms exactly one new watchdog thread exists, not one per failed channel.
        assertEquals(before + 1, watchdogs());
        screen.pause().stop().destroy();
        // Destroying the screen ends its watchdog within six seconds.
        assertTrue(Host.runUntil(6000, () -> watchdogs() == before));
    }

    private static long watchdogs() {
        // Counts live threads of the WatchdogThread class across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof FullscreenActivity.WatchdogThread).count();
    }

    /** J31: the cached web page shows its HTML against its base address. */
    @Test
    public void cachedPageShows() {
        // The page is loaded as data against a base URL; the check finds one of its image names in
        // that data.
        MainCacheWebActivity page = Robolectric.buildActivity(MainCacheWebActivity.class).setup().get();
        assertEquals("http://www.shop.example", shadowOf(page.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("9dvr2.png"));
    }

    /** The over_date / max_run / cur_run gate of the three gated screens, as coded: a new device's first run is refused
     * (max_run written, cur_run kept), a counted run without an end date still ends at the fixed past date, a past or
     * unreadable date ends the screen, a date ahead lets it run; GoodsGrid skips the gate in the usb model. Work a refused
     * screen posted (the wall's 1 s status poll) does not run for it. */
    @Test
    public void trialGateBranches() {
        // For each screen: an empty over_date with max_run 0 and cur_run 0 is refused, writing
        // max_run 10 and leaving cur_run 0. The next open is refused and cur_run becomes at least
        // 1. A past date and the unparsable soon are refused, and a date ahead runs. Finally, in
        // the usb model, the grid runs with cur_run 10 and no date.
        Class<?>[] screens = {AdVideoActivity.class, GoodsGridActivity.class, FullscreenActivity.class};
        for (Class<?> screen : screens) {
            AppContext.putStringPref("over_date", "");
            AppContext.putIntPref("max_run", 0);
            AppContext.putIntPref("cur_run", 0);
            assertTrue(screen.getName(), open(screen).isFinishing());
            assertEquals(10, AppContext.getIntPref("max_run"));
            assertEquals(0, AppContext.getIntPref("cur_run"));
            assertTrue(open(screen).isFinishing());
            assertTrue(AppContext.getIntPref("cur_run") >= 1);
            for (String date : new String[] {"2000-01-01", "soon"}) {
                AppContext.putStringPref("over_date", date);
                assertTrue(screen.getName() + " " + date, open(screen).isFinishing());
            }
            AppContext.putStringPref("over_date", "2099-12-31");
            assertFalse(screen.getName(), open(screen).isFinishing());
        }
        AppContext.putStringPref("over_date", "");
        AppContext.putIntPref("cur_run", 10);
        AppContext.putStringPref("run_model", "usb");
        AppContext.instance.loadRunModel();
        assertFalse(open(GoodsGridActivity.class).isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Class<?> screen) {
        // The 1100 ms of looper time lets work the screen posted at start run before isFinishing
        // is read.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
        clock(1100);
        return activity;
    }

    /** The grid's installs: an upgrade pushed to it (AdUpgradeMeta -> handleUpgrade) downloads the APK from the stand-in
     * through ApkDownloader and hands it to the package installer; the tools panel's test-app button does the same. */
    @Test
    public void gridUpgradeAndTestAppInstall() throws Exception {
        serve("new.apk", "new app");
        serve("test.apk", "test app");
        AppContext.putStringPref("testurl", BASE + "test.apk");
        GoodsGridActivity grid = openGrid(new Intent());
        // The content field is itself a JSON string, hence the escaped quotes: one URL list with
        // new.apk.
        AdUpgradeMeta.getInstance().Config("{\"type\":\"set_upgrade\",\"content\":\"{\\\"urls\\\":[{\\\"url\\\":\\\"" + BASE + "new.apk\\\"}]}\"}");
        AdUpgradeMeta.getInstance().Process();
        // The installed text must match the served new.apk content.
        assertEquals("new app", installed());
        // The test-app button downloads from the testurl pref set above.
        grid.findViewById(R.id.button_install_test_app).performClick();
        assertEquals("test app", installed());
    }

    /** The content of the APK handed to the package installer next. */
    private String installed() throws Exception {
        // Drains the started activities until one carries the APK MIME type, so each call consumes
        // one install. The content is then read from download.apk in the external files folder,
        // where both downloads land.
        assertTrue(Host.runUntil(5000, () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if ("application/vnd.android.package-archive".equals(next.getType())) {
                    return true;
                }
            }
            return false;
        }));
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "download.apk").toPath()), StandardCharsets.UTF_8);
    }

    /** Serial pairing on the grid (long press, pick-up, confirm) stores the slot; a hub pick-up of that slot while the
     * ad plays (usb model) opens the grid with serial_index, read as it was put, and the grid shows the paired product. */
    @Test
    public void pairedSlotPickedUpDuringAdOpensGridOnItsProduct() throws Exception {
        AppContext.putStringPref("run_model", "usb");
        AppContext.instance.loadRunModel();
        GoodsGridActivity pairing = openGrid(new Intent());
        // Long-pressing position 1, Cup (p2), starts pairing.
        pairing.gridView.getOnItemLongClickListener().onItemLongClick(pairing.gridView, null, 1, 1);
        clock(1100);
        assertEquals("请拿起要配对的物品", text(pairing, R.id.serial_msg));
        // Slot 7 is lifted while pairing waits, and its number appears at the end of the message.
        AppContext.instance.onPickUp(7);
        clock(50);
        assertTrue(text(pairing, R.id.serial_msg).endsWith("7"));
        // Confirming stores slot 7 for p2 and hides the pairing panel.
        pairing.findViewById(R.id.btn_serial_confirm).performClick();
        assertEquals(View.GONE, pairing.findViewById(R.id.serialset_layout).getVisibility());
        pairing.finish();
        File clip = write(new File(Environment.getExternalStorageDirectory(), "flash.mp4"), "video");
        AdFlashMeta.saveAdFlashUrl(clip.getPath());
        AdVideoActivity ad = Robolectric.buildActivity(AdVideoActivity.class).setup().get();
        // With the ad screen in front, the same slot opens the grid on its paired product.
        AppContext.instance.onPickUp(7);
        clock(50);
        Intent toGrid = shadowOf(ad).getNextStartedActivity();
        assertEquals(GoodsGridActivity.class.getName(), toGrid.getComponent().getClassName());
        // Passing the started intent through gives selectedPosition 1, and the hourly pick-up
        // count for p2 is 1.
        GoodsGridActivity grid = openGrid(toGrid);
        assertEquals(1, grid.selectedPosition);
        assertEquals(1, AppContext.getIntPref(hourKey("TAG_PRODUCT_PICKUP_TOTAL-p2-"), 0));
    }

    /** Hub frames 55 ch 02 33 01|00 AA: one split over two reads picks channel 5 up and plays it; a put-down of
     * another channel leaves it playing; its own put-down turns to the background. */
    @Test
    public void hubFramesPickChannelsUpAndDown() throws Exception {
        FullscreenActivity wall = openWall();
        // Frames go straight to the app's listener, with no serial port involved.
        OnSerialPortDataListener hub = AppContext.instance.connectionListener;
        // One frame split over two reads, with the channel byte 5, still lifts channel 5.
        hub.onDataReceived(new byte[] {0x55, 5, 2});
        hub.onDataReceived(new byte[] {0x33, 1, (byte) 0xAA});
        assertTrue(Host.runUntil(3000, () -> wall.currentChannel == 5 && playing(wall) != null));
        assertEquals(FullscreenActivity.PlayState.SPECIAL_VIDEO_PLAYING, wall.playState);
        // A put-down of channel 6 leaves channel 5's video playing.
        hub.onDataReceived(new byte[] {0x55, 6, 2, 0x33, 0, (byte) 0xAA});
        Host.run(100);
        assertEquals(FullscreenActivity.PlayState.SPECIAL_VIDEO_PLAYING, wall.playState);
        // Channel 5's own put-down turns the wall to its background.
        hub.onDataReceived(new byte[] {0x55, 5, 2, 0x33, 0, (byte) 0xAA});
        Host.run(100);
        assertEquals(FullscreenActivity.PlayState.BACKGROUND_PLAYING, wall.playState);
    }
}
