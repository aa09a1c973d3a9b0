/*
 * Robolectric tests that drive the shared library's screens through real taps, starting with the
 * intents the screens themselves start. open() builds a fully set-up activity, follow() takes the
 * intent an activity started and opens it, and shows() searches the visible view tree for a piece
 * of text. Tests that need server answers write JSON files into a temporary folder with data() and
 * pass that folder to Backend.start inside try-with-resources, so the backend is closed when the
 * test ends. Signed-in state is saved through UserPreferences by signedIn().
 * AppContext.currentUser, shared preferences and EventTracker.INSTANCE are static, so one screen
 * can read state another screen left behind.
 */
package com.jstar.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.minotra.padshow.activity.CWHuodongAct;
import com.minotra.padshow.activity.CWHuodongDataListAct;
import com.minotra.padshow.activity.CWPostAct;
import com.minotra.padshow.activity.CWUploadAct;
import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.padshow.activity.OneTextEditAct;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.Main2Activity;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.impl.CWWebViewActivity;
import com.minotra.sharedme.usercenter.EditNameAct;
import com.minotra.sharedme.usercenter.LoginAct;
import com.minotra.sharedme.usercenter.MineAct;
import com.minotra.sharedme.usercenter.UserInfoAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.EventTracker;
import unnamed.UserPreferences;

/** The shared library's screens (J32-J40): tab shell, device name, campaign chain, user center, views, receivers. */
@RunWith(RobolectricTestRunner.class)
public class SharedLibraryTest {
    /**
     * Each test gets its own root folder, removed afterwards; data() folders and the photo files
     * are created under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by device() before every test, so helpers and tests never see it null.
     */
    private Application app;

    /**
     * Every test starts from this state: all permissions granted, an empty Wi-Fi scan list, and
     * the launcher's data init already run.
     */
    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // requestedPermissions lists every permission the manifest asks for, so granting the whole
        // array makes the screens' permission checks pass under Robolectric.
        String[] perms = app.getPackageManager().getPackageInfo("com.jstar.plus", android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(perms);
        // Code that reads Wi-Fi scan results gets an empty list to work with.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        Host.run(300);
        // The launcher's data init (J1), which these screens, reached after it, rely on.
        com.minotra.sharedme.bean.AdGoods.init(app);
    }

    // ---- helpers of this class ----

    private File data(String... nameAndJson) throws Exception {
        // Every call gets a new folder, so files written by one call never show up in another
        // call's folder.
        File dir = tmp.newFolder();
        // The arguments alternate between a file name and its body, so data("a.json", "{}") writes
        // one file and data() leaves the folder empty; an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < nameAndJson.length; i += 2) {
            // The body is written as UTF-8 so the Chinese text inside the JSON reads back
            // unchanged.
            Files.write(new File(dir, nameAndJson[i]).toPath(), nameAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() runs the whole path from create to resume and makes the activity visible, so its
        // views are laid out before any findViewById or performClick.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Opens the activity the app asked for last, with its intent, checking its class. */
    private <T extends Activity> T follow(Activity from, Class<T> c) {
        // This consumes the recorded start, so the next call reads a different one; null means the
        // activity started nothing, and the assertion reports which activity that was.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // The class name is compared before anything is opened, so a click that leads to the wrong
        // screen fails here and not later on a missing field.
        assertEquals(c.getName(), next.getComponent().getClassName());
        // The screen opens with the very intent the app built, so any extras the previous screen
        // put in reach the new one unchanged.
        return open(c, next);
    }

    /**
     * This is a depth-first search. A TextView, which includes an EditText and its typed text,
     * matches by substring and counts only if it is VISIBLE itself. A ViewGroup's children are
     * searched only while the group is visible, so text under a GONE or INVISIBLE parent is never
     * found.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            // A matching TextView that is hidden returns false at once. Because a TextView is not
            // a ViewGroup, the search does not go below it.
            return root.getVisibility() == View.VISIBLE;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The search starts at the decor view, so the title and dialog-like parts of the window are
     * included along with the content.
     */
    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * This sends a urlencoded form and returns the response body as text. getInputStream throws an
     * IOException when the reply has an error status, so a failing request fails the test at this
     * call.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The request body is written and closed before the response is read, because the request
        // has to be complete before an answer can be asked for.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Other tests read these values back: user_id and sso_token become HttpClent's cid and token,
     * and real_name is what MineAct and EditNameAct show.
     */
    private static void signedIn() {
        User u = new User();
        u.user_id = "42";
        u.sso_token = "tok";
        u.mobile = "13900000001";
        u.real_name = "李四";
        new UserPreferences(RuntimeEnvironment.getApplication()).saveUser(u);
    }

    // ---- one test a job ----

    /** J32: the radio bar opens each tab's screen and reports the event; one back hints, a second exits. */
    @Test
    public void main2TabsOpenTheirScreensAndDoubleBackExits() throws Exception {
        // Main2Activity's TabHost cannot host child activities here, so each check reads the
        // current tab's content intent through tabIntent() instead of the child screen.
        Main2Activity main = open(Main2Activity.class, new Intent());
        // Robolectric hosts no child activities: a tab's intent is opened here, as the system would.
        main.findViewById(R.id.radio_near).performClick();
        // The radio button radio_near selects tab index 1.
        assertEquals(1, main.tabHost.getCurrentTab());
        assertEquals(GoodsGridActivity.class.getName(), tabIntent(main).getComponent().getClassName());
        main.findViewById(R.id.radio_youhui).performClick();
        assertEquals(3, main.tabHost.getCurrentTab());
        // EventTracker.INSTANCE keeps events from earlier tests, so the check uses contains() to
        // find the one whole event string instead of comparing the full list.
        assertTrue(EventTracker.INSTANCE.events.contains("DiscountTabBarClick|null|-1|1"));
        // Tab 3's intent opens MineAct, and the test then checks that its title text is on screen.
        MineAct mine = open(MineAct.class, tabIntent(main));
        assertTrue(shows(mine, "我的"));
        // selectTab(2) switches tabs without a radio click, and tab 2 is OneTextEditAct.
        main.selectTab(2);
        assertEquals(OneTextEditAct.class.getName(), tabIntent(main).getComponent().getClassName());
        main.findViewById(R.id.radio_mainmenu).performClick();
        assertEquals(0, main.tabHost.getCurrentTab());
        assertTrue(EventTracker.INSTANCE.events.contains("HomePageTabBarClick|null|-1|1"));

        // A single ACTION_DOWN event is reused for both presses, so the only thing that differs
        // between them is that the first press came before.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertTrue(shows(main, "再按一次退出"));
        // After the first back press the screen only shows the hint and stays open.
        assertTrue(!main.isFinishing());
        // The current manager is saved so the finally block can put it back; otherwise later tests
        // would keep running with exit blocked.
        SecurityManager was = System.getSecurityManager();
        // The second back press calls System.exit. checkExit throws instead of letting the JVM
        // stop, so the exit status can be read from the exception message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Leaving checkPermission empty allows every other check, including putting the old
            // manager back in the finally block.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // This is reached only when the second press returned normally without calling exit.
            throw new AssertionError("the second back did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(was);
        }
        // isFinishing() is true even though exit threw, which shows finish() ran before
        // System.exit was called.
        assertTrue(main.isFinishing());
    }

    /**
     * Two shadows are needed here: the TabHost's shadow gives the current TabSpec, and the
     * TabSpec's shadow gives the Intent that spec hosts.
     */
    private static Intent tabIntent(Main2Activity main) {
        return shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
    }

    /** J33: the name confirmed in OneTextEditAct is the one AppContext reads (a paired device's address is set). */
    @Test
    public void oneTextEditSavesTheDeviceNameAppContextReads() throws Exception {
        // Without a stored device address, confirming a new name must leave this name unchanged.
        String before = AppContext.instance.getDeviceName();
        OneTextEditAct unpaired = open(OneTextEditAct.class, new Intent());
        unpaired.nameEdit.setText("无地址");
        unpaired.btnRight2.performClick();
        assertEquals(before, AppContext.instance.getDeviceName());
        AppContext.putStringPref(app, "device_addr", "东区三号货架"); // as the activation reply stores it
        OneTextEditAct edit = open(OneTextEditAct.class, new Intent());
        // Once the address is stored, the edit field opens filled with the name AppContext
        // currently reports.
        assertEquals(AppContext.instance.getDeviceName(), edit.nameEdit.getText().toString());
        assertTrue(shows(edit, "蓝牙名称"));
        edit.nameEdit.setText("货架一号");
        edit.btnRight2.performClick();
        // Confirming closes the screen and saves the name in one step.
        assertTrue(edit.isFinishing());
        assertEquals("货架一号", AppContext.instance.getDeviceName());
        // A newly opened screen reads the saved name back, which proves it was stored and not just
        // kept in the old activity.
        assertEquals("货架一号", open(OneTextEditAct.class, new Intent()).nameEdit.getText().toString());
    }

    /** J34: campaigns from cwt/hd → their list → a page; the post form → the upload screen uploads a picture. */
    @Test
    public void campaignChainListsOpensPostsAndUploads() throws Exception {
        // Every address in the JSON is built on serverUrl, so screens that follow links from the
        // data reach the same backend.
        String base = AppConfig.serverUrl;
        // The file names follow the request paths with slashes written as underscores, for example
        // cwt_hd.json for cwt/hd and cwt_list.json for cwt/list. The campaign's datalist and
        // upload fields carry full addresses, and those addresses lead to the list screen and the
        // upload screen.
        File dir = data("cwt_hd.json", "[{\"title\":\"晒家乡\",\"subject\":\"标题\",\"content\":\"说点什么\",\"posthit\":\"发布\","
                        + "\"catagory\":1,\"img\":\"http://127.0.0.1:8088/files/tile.png\",\"datalist\":\"" + base + "cwt/list\",\"upload\":\"" + base + "cwt/upload\",\"cunid\":\"0\"}]",
                "xzt_getgove.json", "{\"title\":\"政务公开\",\"from\":\"\\n镇政府\\t\",\"content\":\"一\\n二\"}",
                "cwt_list.json", "[{\"title\":\"第一篇\",\"href\":\"" + base + "files/a.html\",\"pic_url\":\"\"}]");
        // The photo is kept in the temporary root, outside the backend's folder, so a matching
        // file under uploads/ can only come from the upload.
        File photo = new File(tmp.getRoot(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tile is the same 40 by 30 bitmap saved as a PNG; the width check below tells it
        // apart from any placeholder drawable.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "tile.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(dir, "files").mkdir(); // the stand-in's files/ route: served from the folder or its files/ (being changed)
        // The campaign's img address points under files/, so the tile is copied there as well.
        Files.copy(new File(dir, "tile.png").toPath(), new File(dir, "files/tile.png").toPath());
        // Being signed in means requests made through HttpClent carry the user's cid and token.
        signedIn();
        try (Backend backend = Backend.start(dir)) {
            CWHuodongAct hd = open(CWHuodongAct.class, new Intent());
            ViewGroup tiles = hd.findViewById(R.id.flowLayout);
            // The tile arrives asynchronously, so the wait has to succeed within 5000 or the
            // assertion fails.
            assertTrue(Host.runUntil(5000, () -> tiles.getChildCount() == 1));
            assertTrue(shows(hd, "晒家乡"));
            android.widget.ImageView tileImage = ((com.minotra.sharedme.view.HDView) tiles.getChildAt(0)).imageView;
            // Only a BitmapDrawable that is 40 wide counts, which shows the downloaded tile
            // replaced whatever image the view had before.
            assertTrue(Host.runUntil(5000, () -> tileImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) tileImage.getDrawable()).getBitmap().getWidth() == 40));
            tiles.getChildAt(0).performClick();

            CWHuodongDataListAct list = follow(hd, CWHuodongDataListAct.class);
            ViewGroup items = list.findViewById(R.id.flowLayout);
            assertTrue(Host.runUntil(5000, () -> items.getChildCount() == 1));
            assertTrue(shows(list, "第一篇"));
            items.getChildAt(0).performClick();
            CWWebViewActivity page = follow(list, CWWebViewActivity.class);
            // This gives the web page screen time to start loading before its WebView is read.
            Host.run(200);
            // CWWebViewActivity exposes no WebView field, so the view tree is searched for it.
            WebView web = findWebView(page.getWindow().getDecorView());
            // The loaded address is the href from cwt_list.json, so the list passed the item's own
            // link on to the page screen.
            assertEquals(base + "files/a.html", shadowOf(web).getLastLoadedUrl());

            assertEquals(View.VISIBLE, list.btnRight2.getVisibility());
            list.btnRight2.performClick();
            CWPostAct form = follow(list, CWPostAct.class);
            assertTrue(shows(form, "原创") || ((EditText) form.findViewById(R.id.sourceEdit)).getText().toString().equals("原创"));
            // The result carries a cunid and an article id, as if an article was picked. The form
            // then fetches that article and fills its title and source from xzt_getgove.json.
            form.onActivityResult(26624, Activity.RESULT_OK, new Intent().putExtra("K_CUNID", "42").putExtra("K_ACTICLE_ID", "7"));
            assertTrue(Host.runUntil(5000, () -> "政务公开".equals(form.titleEdit.getText().toString())));
            // The source in the data is "\n镇政府\t", and the field shows it with the surrounding
            // newline and tab trimmed.
            assertEquals("镇政府", form.sourceEdit.getText().toString());
            form.btnRight2.performClick();
            CWUploadAct upload = follow(form, CWUploadAct.class);
            Host.run(1200);

            // btnright1Click shows a chooser dialog. Item 1 leads to ACTION_PICK, as the next
            // assertion shows.
            upload.btnright1Click();
            AlertDialog chooser = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shadowOf(chooser).clickOnItem(1);
            Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Answering the pick with the photo's URI makes the upload screen ask next for a crop.
            shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop's answer is the same file, and that answer is what starts the upload.
            shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            ViewGroup photos = upload.findViewById(R.id.flowLayout);
            // Passing backend.log() as the message means a failing wait prints the requests the
            // backend received.
            assertTrue(backend.log(), Host.runUntil(5000, () -> photos.getChildCount() == 1));
            assertEquals(backend.log(), "http://127.0.0.1:8088/files/uploads/photo.jpg", ((com.minotra.sharedme.view.SelectUploadView) photos.getChildAt(0)).getUrl());
            // Comparing the bytes shows the whole file was uploaded unchanged.
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(dir, "uploads/photo.jpg").toPath())));
            // Posting: the form goes through the hidden WebView; the page's answer "ok" reaches the bridge.
            form.contentEdit.setText("内容");
            form.postButton.performClick();
            // A dialog shows while the hidden WebView's answer is still pending.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            ((CWPostAct.JsBridge) shadowOf(form.webView).getJavascriptInterface("jsObject")).getMessage("ok");
            // The bridge's "ok" closes the form.
            assertTrue(form.isFinishing());
        }
    }

    /**
     * This is a depth-first search that returns the first WebView found, or null when there is
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** J35: from MineAct's exit, LoginAct signs in through its page and bridge; MineAct then shows the stand-in's profile. */
    @Test
    public void loginSignsInAndMineShowsTheProfile() throws Exception {
        // home_adclick_info.json holds a bare JSON string, and its text later shows in MineAct's
        // adClickView.
        File dir = data("accounts.json", "{\"13800000000\":{\"password\":\"pw1\",\"name\":\"张三\"}}",
                "users_website.json", "{\"name\":\"张家村\",\"portrait\":\"\",\"service_phone\":\"076912345678\"}",
                "home_adclick_info.json", "\"点击 7 次\"");
        try (Backend backend = Backend.start(dir)) {
            MineAct mine = open(MineAct.class, new Intent());
            // MineAct is opened signed out, and its exit button leads to LoginAct.
            mine.exitButton.performClick();
            LoginAct login = follow(mine, LoginAct.class);
            login.passwordEdit.setText("pw1");
            login.loginButton.performClick();
            // The hidden WebView posts the form; Robolectric runs no page, so the page is fetched and its script run here.
            String page = post(AppConfig.serverUrl + "users/login", "mobile=13800000000&password=pw1");
            // Calling onPageFinished by hand makes LoginAct load the javascript: address that
            // hands the page body to the bridge, which the next line checks.
            shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, AppConfig.serverUrl + "users/login");
            assertEquals("javascript:jsObject.getMessage(document.body.innerHTML);", shadowOf(login.webView).getLastLoadedUrl());
            ((LoginAct.LoginJsBridge) shadowOf(login.webView).getJavascriptInterface("jsObject")).getMessage(page);
            Host.run(100);
            assertTrue(login.isFinishing());
            assertEquals("张三", AppContext.currentUser.real_name);
            // After sign-in MineAct reloads and fills in the ad-click text from
            // home_adclick_info.json; the wait covers that request.
            assertTrue(Host.runUntil(5000, () -> "点击 7 次".equals(mine.adClickView.getText().toString())));
            assertEquals("张三", mine.nameView.getText().toString());
            assertEquals("13800000000", mine.mobileView.getText().toString());
            // The backend log shows MineAct requested users/website after the sign-in.
            assertTrue(backend.log().contains("users/website"));
            mine.callTelView.performClick();
            com.minotra.sharedme.view.FreeDialog call = (com.minotra.sharedme.view.FreeDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("呼叫电话:076900000000", call.message.getText().toString());
            // Confirming the call dialog starts an intent whose data is a tel: URI of the number
            // shown.
            call.confim.performClick();
            assertEquals("tel:076900000000", shadowOf(mine).getNextStartedActivity().getDataString());
        }
    }

    /** J35: LoginAct's 注册 opens RegisterAct; the user users/register returns is signed in and LoginAct closes. */
    @Test
    public void registerSignsUpAndClosesLogin() throws Exception {
        // currentUser is static, so it is cleared here to make LoginAct open signed out whatever
        // an earlier test left.
        AppContext.currentUser = null;
        try (Backend backend = Backend.start(data())) {
            LoginAct login = open(LoginAct.class, new Intent());
            // This button starts RegisterAct for a result, so the intent is read from the
            // for-result queue.
            login.btnRight2.performClick();
            Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
            com.minotra.sharedme.usercenter.RegisterAct register = open(com.minotra.sharedme.usercenter.RegisterAct.class, asked);
            register.mobileEdit.setText("13700000002");
            register.passwordEdit.setText("pw2");
            register.btnRight2.performClick();
            // RegisterAct finishes only after the users/register request answers.
            assertTrue(Host.runUntil(5000, register::isFinishing));
            // The stored user_id equals the mobile number that was typed.
            assertEquals("13700000002", AppContext.currentUser.user_id);
            // RegisterAct's result code is handed to LoginAct with no data, and that alone makes
            // LoginAct close.
            shadowOf(login).receiveResult(asked, shadowOf(register).getResultCode(), null);
            assertTrue(login.isFinishing());
        }
    }

    /** J36: MineAct's photo button opens UserInfoAct; its exit button logs out and opens LoginAct. */
    @Test
    public void mineChangesPhotoAndExits() throws Exception {
        signedIn();
        MineAct mine = open(MineAct.class, new Intent());
        assertEquals("李四", mine.nameView.getText().toString());
        mine.changePhotoButton.performClick();
        follow(mine, UserInfoAct.class);
        // Exit while signed in clears the user in memory and in prefs, resets the name label, and
        // opens LoginAct.
        mine.exitButton.performClick();
        assertEquals(null, AppContext.currentUser);
        // An empty user_id in the "userdata" prefs file means the saved user was removed, not just
        // the in-memory one.
        assertEquals("", app.getSharedPreferences("userdata", 0).getString("user_id", ""));
        assertEquals("点击登录", mine.nameView.getText().toString());
        follow(mine, LoginAct.class);
    }

    /** J37: name, station name and gender edits go through EditNameAct to the stand-in, and its answer shows. */
    @Test
    public void userInfoEditsReachTheBackend() throws Exception {
        signedIn();
        // The portrait address in users_website.json must later lose to the uploaded one.
        try (Backend backend = Backend.start(data("users_website.json", "{\"name\":\"张家村\",\"portrait\":\"http://127.0.0.1:8088/files/site.jpg\"}"))) {
            UserInfoAct info = open(UserInfoAct.class, new Intent());
            info.nameText.performClick();
            EditNameAct edit = follow(info, EditNameAct.class);
            assertEquals("李四", edit.nameEdit.getText().toString());
            edit.nameEdit.setText("王五");
            edit.btnRight2.performClick();
            assertTrue(edit.isFinishing());
            // EditNameAct's own result intent is handed to UserInfoAct as the answer to its
            // request, in the same way the system would deliver it.
            shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    shadowOf(edit).getResultIntent());
            // The saved user changes only after the backend answers, so the wait reads prefs
            // directly.
            assertTrue(Host.runUntil(5000, () -> "王五".equals(new UserPreferences(app).loadUser().real_name)));
            assertEquals("王五", info.nameText.getText().toString());

            info.stationNameText.performClick();
            Intent station = shadowOf(info).getNextStartedActivityForResult().intent;
            // A station name result is sent straight to UserInfoAct without opening an editor
            // screen.
            shadowOf(info).receiveResult(station, Activity.RESULT_OK, new Intent().putExtra("name", "一号站"));
            assertTrue(Host.runUntil(5000, () -> "一号站".equals(info.stationNameText.getText().toString())));
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

            // a new portrait, then a gender change: the avatar stays
            info.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            String portrait = "http://127.0.0.1:8088/files/uploads/temp.jpg";
            assertTrue(Host.runUntil(5000, () -> portrait.equals(AppContext.currentUser.portrait)));
            // The toast count is taken first, so the wait below sees only the toast the gender
            // change produces.
            int toasts = ShadowToast.shownToastCount();
            info.femaleButton.performClick();
            assertTrue(Host.runUntil(5000, () -> ShadowToast.shownToastCount() > toasts));
            // The female button sends gender "2", as the request log shows.
            assertTrue(backend.log(), backend.log().contains("\"gender\": \"2\""));
            // A gender change keeps the uploaded portrait both in memory and in prefs.
            assertEquals(portrait, AppContext.currentUser.portrait);
            assertEquals(portrait, new UserPreferences(app).loadUser().portrait);
            // on a new sign-in 我的 reads the avatar from users/website: the uploaded one, not the data file's
            MineAct mine = open(MineAct.class, new Intent());
            // Announcing a sign-in makes MineAct fetch users/website again.
            unnamed.LoginStateNotifier.getInstance().notifyLogin(AppContext.currentUser);
            assertTrue(Host.runUntil(5000, () -> mine.webSite != null));
            // MineAct's webSite portrait is the uploaded address, not the one in the data file.
            assertEquals(portrait, mine.webSite.portrait);
            assertTrue(backend.log().contains("users/editname") && backend.log().contains("customer/edit_station_name"));
        }
    }

    /** J37 without a real name: a gender change sends no name (the mobile shows); opened again, a name edit keeps that gender. */
    @Test
    public void userInfoKeepsGenderAndSendsNoMobileAsName() throws Exception {
        // This user has a mobile and gender 1 but no real_name and no token.
        User u = new User();
        u.user_id = "43";
        u.mobile = "13900000003";
        u.gender = 1;
        new UserPreferences(app).saveUser(u);
        try (Backend backend = Backend.start(data())) {
            UserInfoAct info = open(UserInfoAct.class, new Intent());
            // With no real_name, the name field shows the mobile.
            assertEquals("13900000003", info.nameText.getText().toString());
            info.femaleButton.performClick();
            assertTrue(Host.runUntil(5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
            // The gender change goes out as users/upload and sends no real_name, so the mobile is
            // never saved as a name.
            assertTrue(backend.log(), backend.log().contains("users/upload") && !backend.log().contains("real_name"));
            UserInfoAct again = open(UserInfoAct.class, new Intent());
            // A new screen reads the changed gender back and checks the female button.
            assertTrue(again.femaleButton.isChecked());
            // Request code 4 with a "name" extra is how an edited name comes back.
            again.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("name", "王五"));
            assertTrue(Host.runUntil(5000, () -> backend.log().contains("users/editname")));
            // (?s) lets . match line breaks, while [^\n]* keeps the gender on the same log line as
            // the users/editname request, so the name edit itself sent gender 2.
            assertTrue(backend.log(), backend.log().matches("(?s).*users/editname[^\n]*\"gender\": \"2\".*"));
        }
    }

    /** J38: ReSetPassWord opens its form. */
    @Test
    public void resetPasswordOpens() {
        Activity reset = open(com.minotra.sharedme.usercenter.ReSetPassWord.class, new Intent().putExtra("mobile", "13800000000"));
        assertTrue(!reset.isFinishing());
    }

    /** J39: FreeDialog (as MineAct and BaseActivity show it), NumEditorView (config screens) and the views no screen uses. */
    @Test
    public void viewsDoTheirJobs() throws Exception {
        // ReSetPassWord is only used as a host activity for the views built below.
        Activity a = open(com.minotra.sharedme.usercenter.ReSetPassWord.class, new Intent());
        // Every callback adds to calls, and the exact order is asserted once all views have run.
        List<String> calls = new ArrayList<>();
        com.minotra.sharedme.view.FreeDialog dialog = new com.minotra.sharedme.view.FreeDialog(a);
        dialog.setTitle("拨打客服电话");
        dialog.setMessage("呼叫电话:0769");
        // An empty right-button text hides the cancel button, as the GONE check shows.
        dialog.setRightBtnText("");
        dialog.setConfirmCallBack(() -> calls.add("confirm"));
        dialog.show();
        assertTrue(shows(dialog.getWindow().getDecorView(), "呼叫电话:0769"));
        assertEquals(View.GONE, dialog.cancle.getVisibility());
        // Confirming closes the dialog and runs the confirm callback.
        dialog.confim.performClick();
        assertTrue(!dialog.isShowing());

        com.minotra.sharedme.view.NumEditorView num = new com.minotra.sharedme.view.NumEditorView(a);
        // With step 1.5 and one digit from value 1, one right click gives 2.5. The first left
        // gives 1.0, and a second left would reach -0.5, yet the value stays 1.0.
        num.setStep(1.5);
        num.setDigitCount(1);
        num.setValue(1);
        num.findViewById(R.id.rightButton).performClick();
        assertEquals("2.5", num.getStringValue());
        num.findViewById(R.id.leftButton).performClick();
        num.findViewById(R.id.leftButton).performClick();
        assertEquals("1.0", num.getStringValue());
        num.setConfirmButtonEnabled(true, "设置");
        // After "weight" is set as the key, confirming reports weight=1.0, the value left by the
        // clicks above.
        num.setCallback((key, value, text) -> calls.add(key + "=" + value), "weight");
        num.findViewById(R.id.confimButton).performClick();
        // List mode starting at "2" of {"1","2","4"}: the first right moves to "4", and the second
        // right stays at "4", the end of the list.
        num.setValue(2, new String[] {"1", "2", "4"});
        num.findViewById(R.id.rightButton).performClick();
        num.findViewById(R.id.rightButton).performClick();
        assertEquals("4", num.getStringValue());
        // The value 5 is not in {"1"}, and a right click gives "1".
        num.setValue(5, new String[] {"1"});
        num.findViewById(R.id.rightButton).performClick();
        assertEquals("1", num.getStringValue());
        // An editor with no value and no list ignores all three buttons, never calls its callback
        // ("empty" is missing from calls), and reports an empty string.
        com.minotra.sharedme.view.NumEditorView empty = new com.minotra.sharedme.view.NumEditorView(a);
        empty.setCallback((key, value, text) -> calls.add("empty"));
        empty.findViewById(R.id.rightButton).performClick();
        empty.findViewById(R.id.leftButton).performClick();
        empty.findViewById(R.id.confimButton).performClick();
        assertEquals("", empty.getStringValue());

        com.minotra.sharedme.view.SearchBarView search = new com.minotra.sharedme.view.SearchBarView(a);
        search.setOnSearchListener(new com.minotra.sharedme.view.SearchBarView.OnSearchListener() {
            public void onSearch(String keyword) { calls.add("search " + keyword); }
            public void onClear() { calls.add("clear " + search.getText()); }
            public void onEntryFocus() { }
            public void onExitFocus() { }
        });
        search.mEditText.setText("牛奶");
        // Enter in the edit field sends the typed keyword to onSearch.
        search.mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Clearing empties the text before onClear runs, which is why calls records "clear " with
        // nothing after it.
        search.mClearButton.performClick();

        com.minotra.sharedme.view.TableCellBaseView cell = new com.minotra.sharedme.view.TableCellBaseView(a);
        cell.setText("规格", "c1");
        cell.setCallback((title, code) -> calls.add(title + "/" + code));
        cell.mActionText.performClick();
        // setTitleLeft sets the action text's left padding in pixels, 17 here.
        cell.setTitleLeft(17);
        assertEquals(17, cell.mActionText.getPaddingLeft());
        assertEquals(java.util.Arrays.asList("confirm", "weight=1.0", "search 牛奶", "clear ", "规格/c1"), calls);

        com.minotra.sharedme.view.FootView foot = new com.minotra.sharedme.view.FootView(a);
        foot.noMoreDate();
        // noMoreDate shows the no-more-data hint and hides the progress bar; loadingData shows the
        // bar again.
        assertEquals(a.getString(R.string.hint_data_nomore), foot.mActionText.getText().toString());
        assertEquals(View.GONE, foot.mProgressBar.getVisibility());
        foot.loadingData();
        assertEquals(View.VISIBLE, foot.mProgressBar.getVisibility());

        com.minotra.sharedme.view.SelectButtonsView option = new com.minotra.sharedme.view.SelectButtonsView(a);
        // A selected option's title takes the piao_option_selected color.
        option.setSelectStatus(true);
        assertEquals(a.getColor(R.color.piao_option_selected),
                ((TextView) option.findViewById(R.id.title)).getCurrentTextColor());

        // FlowLayout wraps its tiles into rows (Robolectric measures no glyphs, so AutofitTextView's fit is not seen here).
        com.minotra.sharedme.view.FlowLayout flow = new com.minotra.sharedme.view.FlowLayout(a);
        com.minotra.sharedme.view.AutofitTextView fit = new com.minotra.sharedme.view.AutofitTextView(a);
        fit.setText("一段很长很长很长很长的标题文字");
        // Two children 120 wide don't fit side by side in 200, so the second wraps: it sits at top
        // 50 and the layout is 2 × 50 = 100 high.
        flow.addView(fit, new ViewGroup.MarginLayoutParams(120, 50));
        flow.addView(new View(a), new ViewGroup.MarginLayoutParams(120, 50));
        flow.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 200, flow.getMeasuredHeight());
        assertEquals(100, flow.getMeasuredHeight());
        assertEquals(50, flow.getChildAt(1).getTop());

        com.minotra.sharedme.view.ImagePager pager = new com.minotra.sharedme.view.ImagePager(a);
        ArrayList<com.minotra.sharedme.bean.impl.SwitchImage> images = new ArrayList<>();
        images.add(new com.minotra.sharedme.bean.impl.SwitchImage() {
            public String getImageTitle() { return "图一"; }
            public String getImageUrl() { return ""; }
        });
        pager.addImages(images);
        // One SwitchImage gives an adapter with exactly one page, even when its URL is empty.
        assertEquals(1, pager.getAdapter().getCount());
    }

    /** J39: ImageLoader shows no cache file of a picture still coming in, and closes the files it decodes. */
    @Test
    public void imageLoaderCachesWholeDownloadsAndClosesItsFiles() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // The latch holds back the rest of the body, so the download can be seen half finished.
        java.util.concurrent.CountDownLatch rest = new java.util.concurrent.CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back for the URL below.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            new Thread(() -> {
                try (java.net.Socket s = server.accept()) {
                    // The request is read once so the client can go on; its content is never
                    // checked.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // Only the first 20 bytes are sent before the wait, while Content-Length
                    // announces the full size.
                    s.getOutputStream().write(bytes, 0, 20);
                    rest.await();
                    s.getOutputStream().write(bytes, 20, bytes.length - 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/tile.png";
            unnamed.ImageLoader loader = new unnamed.ImageLoader(app);
            loader.display(url, 0, null);
            // Half a second into the stalled download, no cached path may be reported.
            Thread.sleep(500);
            assertEquals(null, loader.getCachedPath(url));
            // Releasing the latch lets the server send the rest.
            rest.countDown();
            assertTrue(Host.runUntil(5000, () -> loader.getCachedPath(url) != null));
            File cached = new File(loader.getCachedPath(url));
            // The cached file equals the complete body byte for byte.
            assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(cached.toPath())));
            // The entries in /proc/self/fd count the process's open file descriptors on Linux.
            int open = new File("/proc/self/fd").list().length;
            for (int i = 0; i < 50; i++) {
                // Fifty decodes that each left a file open would add about fifty descriptors;
                // fewer than 20 new ones shows the files are closed.
                assertEquals(40, loader.decodeSampled(cached).getWidth());
            }
            assertTrue(new File("/proc/self/fd").list().length < open + 20);
        }
    }

    /** J40: AppContext.restartApp's APP_REBOOT finishes the open main screen and starts FlashActivity again; receiver prefs keep. */
    @Test
    public void appRebootFinishesTheOpenScreen() throws Exception {
        // OfflineGridActivity is the open main screen that the reboot must finish.
        org.robolectric.android.controller.ActivityController<com.minotra.padshow.activity.OfflineGridActivity> c =
                Robolectric.buildActivity(com.minotra.padshow.activity.OfflineGridActivity.class).setup();
        try {
            Host.run(300);
            assertTrue(!c.get().isFinishing());
            // After restartApp, the screen finishes and FlashActivity is the next activity
            // started.
            AppContext.instance.restartApp();
            Host.run(100);
            assertTrue(c.get().isFinishing());
            assertEquals("com.minotra.padshow.activity.FlashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The activity is torn down and LocalServer stopped if it started, so neither outlives
            // this test.
            c.pause().stop().destroy();
            if (unnamed.LocalServer.getInstance().server != null) {
                unnamed.LocalServer.getInstance().server.stop();
            }
        }
        // The flags are read back through new instances, so they must come from stored settings
        // and not from fields.
        com.minotra.sharedme.receiver.MessageManager.getInstance(app).setEnable(false);
        com.minotra.sharedme.receiver.AlarmManager.getInstance(app).setAlarmTipEnable(false);
        assertTrue(!new com.minotra.sharedme.receiver.MessageManager(app).getEnble());
        assertTrue(!new com.minotra.sharedme.receiver.AlarmManager(app).getAlarmTipEnble());
        // Turning off alarm tips leaves the alarm flag on, so the two are stored apart.
        assertTrue(new com.minotra.sharedme.receiver.AlarmManager(app).getAlarmEnble());
    }

    // ---- the rules the jobs rest on ----

    /** HttpClent's envelope: success "1" or 1 vs other, bad bodies, mode 0, nodes at the root or in data, the signed-in cid/token. */
    @Test
    public void httpClentEnvelopeRules() throws Exception {
        // Signing in first makes the client's params carry the user's cid and token.
        signedIn();
        List<String> seen = new ArrayList<>();
        List<Object> results = new ArrayList<>();
        com.minotra.sharedme.http.HttpCallBack<Object> record = new com.minotra.sharedme.http.HttpCallBack<Object>() {
            public void onSuccess(Object result, Object... extras) {
                seen.add("ok " + result + java.util.Arrays.toString(extras));
                results.add(result);
            }
            public void onFailure(Throwable error, String message) { seen.add("fail " + message); }
            public void onFinish() { }
        };
        com.minotra.sharedme.http.HttpClent<Object> c = new com.minotra.sharedme.http.HttpClent<>(app, record, Object.class);
        assertEquals("42", c.mParams.stringParams.get("cid"));
        assertEquals("tok", c.mParams.stringParams.get("token"));
        // A "0" success fails with the body's own message.
        c.success("{\"success\":\"0\",\"message\":\"无权限\"}");
        // A body without success fails as a format error, and a non-JSON body fails as a parse
        // error.
        c.success("{\"message\":\"x\"}");
        c.success("<html>");
        // In mode 0 a numeric success of 1 passes, with the message as the result and no extras.
        c.setMode(0);
        c.success("{\"success\":1,\"message\":\"已保存\"}");
        c.setMode(1);
        // Nodes are found at the root or inside data. With portrait at the root and count in data,
        // the result is "ok p1[3]"; with both in data, it is "ok p2[4]".
        c.addNode("portrait", String.class);
        c.addNode("count", Integer.class);
        c.success("{\"success\":\"1\",\"portrait\":\"p1\",\"data\":{\"count\":3}}");
        c.success("{\"success\":\"1\",\"data\":{\"portrait\":\"p2\",\"count\":4}}");
        com.minotra.sharedme.http.HttpClent<Object> list = new com.minotra.sharedme.http.HttpClent<>(app, record, com.minotra.sharedme.bean.UploadConfig.class);
        list.addNode("data", com.minotra.sharedme.bean.UploadConfig.class);
        // A data array is parsed into a list of UploadConfig, and catagory 2 is read from it.
        list.success("{\"success\":\"1\",\"data\":[{\"title\":\"t\",\"catagory\":2}]}");
        assertEquals(java.util.Arrays.asList("fail 无权限", "fail 数据格式错误", "fail 数据解析错误", "ok 已保存[]",
                "ok p1[3]", "ok p2[4]"), seen.subList(0, 6));
        assertEquals(2, ((com.minotra.sharedme.bean.UploadConfig) ((List<?>) results.get(results.size() - 1)).get(0)).catagory);
        // An empty string for the int catagory makes the whole parse fail.
        list.success("{\"success\":\"1\",\"data\":[{\"title\":\"t\",\"catagory\":\"\"}]}");
        assertEquals("fail 数据解析错误", seen.get(seen.size() - 1));
        com.minotra.sharedme.http.HttpClent<Object> down = new com.minotra.sharedme.http.HttpClent<>(app, record, Object.class);
        // Nothing is expected to answer on port 9, so sending reports the network failure message.
        down.setUrlServer("http://127.0.0.1:9/");
        down.setUrlPath("cwt/hd");
        down.sendPostRequest();
        assertTrue(Host.runUntil(5000, () -> seen.contains("fail 网络异常，请检查网络连接。")));
    }

    /** @InjectView: by id, by the field's name, onClicK with the view; a field with no such view stays empty. */
    @Test
    public void injectViewBindsByIdOrNameAndClicks() {
        // ReSetPassWord only provides a context for Probe.
        Activity a = open(com.minotra.sharedme.usercenter.ReSetPassWord.class, new Intent());
        Probe probe = new Probe(a);
        assertNotNull(probe.dialog_msg);
        assertEquals(null, probe.noSuchView);
        probe.left.performClick();
        assertEquals(probe.left, probe.clicked);
    }

    /**
     * Probe is a Dialog whose annotated fields are filled by ImageUtils.inject, which finds the
     * views in the view_dialog layout.
     */
    static class Probe extends android.app.Dialog {
        /**
         * With no id, the view is found by the field's name.
         */
        @unnamed.InjectView
        TextView dialog_msg;
        /**
         * The id binds the view, and onClicK names the method that a click on it calls with the
         * view.
         */
        @unnamed.InjectView(id = R.id.dialog_left_btn, onClicK = "tapped")
        TextView left;
        /**
         * No view has this name, so the field stays null.
         */
        @unnamed.InjectView
        TextView noSuchView;
        View clicked;

        Probe(Context context) {
            super(context);
            setContentView(R.layout.view_dialog);
            // inject runs after setContentView, since the views it looks up must exist by then.
            unnamed.ImageUtils.inject(this);
        }

        void tapped(View v) {
            clicked = v;
        }
    }

    /** CWUploadAct: kept photos come back from prefs; a tap selects, delete removes, and a later photo is added, not swapped in. */
    @Test
    public void uploadSelectionsKeepAcrossDeleteAndAdd() throws Exception {
        signedIn();
        // Two kept photos are stored as a count plus keys ending in _0 and _1.
        AppContext.putIntPref("K_CW_UPLOAD_COUNT", 2);
        AppContext.putStringPref("K_CW_UPLOAD_COUNT_0", "http://127.0.0.1:9/a.jpg");
        AppContext.putStringPref("K_CW_UPLOAD_COUNT_1", "http://127.0.0.1:9/b.jpg");
        // K_UPLOAD_URL points at port 9, so no upload is expected to succeed there.
        CWUploadAct upload = open(CWUploadAct.class, new Intent().putExtra("K_UPLOAD_URL", "http://127.0.0.1:9/up"));
        ViewGroup photos = upload.findViewById(R.id.flowLayout);
        assertTrue(Host.runUntil(3000, () -> photos.getChildCount() == 2));
        // Tapping a photo's icon selects it, which adds one entry to AppContext.serialValues.
        photos.getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(1, AppContext.serialValues.size());
        // The delete button removes the selected photo, so one is left.
        upload.btnRight2.performClick();
        assertEquals(1, photos.getChildCount());
        // applyPath adds the new photo next to the remaining one instead of putting it in the
        // deleted one's place.
        CWUploadAct.applyPath(upload, "http://127.0.0.1:9/c.jpg");
        assertEquals(2, photos.getChildCount());
        // Prefs are written again without gaps: b moves to _0 and c takes _1.
        assertEquals(2, AppContext.getIntPref("K_CW_UPLOAD_COUNT"));
        assertEquals("http://127.0.0.1:9/b.jpg", AppContext.getStringPref("K_CW_UPLOAD_COUNT_0"));
        assertEquals("http://127.0.0.1:9/c.jpg", AppContext.getStringPref("K_CW_UPLOAD_COUNT_1"));
        upload.onActivityResult(3, Activity.RESULT_OK, new Intent()); // a crop answering neither an address nor data
        assertEquals(2, photos.getChildCount());
    }

    /** LoginAct's bridge: a page without the account mark signs no one in; a signed-in user is not replaced. */
    @Test
    public void loginBridgeIgnoresFailedPagesAndSignedInUsers() throws Exception {
        AppContext.currentUser = null;
        LoginAct login = open(LoginAct.class, new Intent());
        LoginAct.LoginJsBridge bridge = (LoginAct.LoginJsBridge) shadowOf(login.webView).getJavascriptInterface("jsObject");
        // A page without the account mark signs no one in and leaves LoginAct open.
        bridge.getMessage("<div>用户名或密码错误</div>");
        Host.run(200);
        assertEquals(null, AppContext.currentUser);
        assertTrue(!login.isFinishing());
        signedIn();
        // Even a page with the mark leaves an already signed-in user in place, so the earlier
        // real_name stays.
        bridge.getMessage("<strong>张三</strong> | 我的账户");
        Host.run(200);
        assertEquals("李四", AppContext.currentUser.real_name);
    }
}
