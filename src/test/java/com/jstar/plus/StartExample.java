/*
 * Drives an app under Robolectric by polling it in one loop: each pass runs the main looper,
 * answers a pending permission request, starts a queued service, prints a new toast, opens a newly
 * requested Activity, performs the next scripted user action, and prints the screen if its text
 * changed. Activities opened so far are kept as a stack of controllers, and the last one is always
 * treated as the top. User actions locate views through a depth-first search over views that are
 * shown. Screen and toast text is produced by a recursive walk that collects visible TextView
 * contents.
 */
package com.jstar.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (README's start command): does the host's part and nothing more. It launches a
 * launcher Activity (-Dlauncher=..., FlashActivity by default), grants each permission the app asks for
 * as a user tapping "allow" would, starts each Activity that the app asks for, runs the main looper for
 * -Dseconds (default 20) and prints each screen's visible texts and toasts. Services that the app
 * starts are created and started as the system would. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String launcher = System.getProperty("launcher", "com.minotra.padshow.activity.FlashActivity");
        // Throws NumberFormatException on a non-numeric value; the default of 20 puts the deadline
        // 20000 ms after the loop starts.
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));
        Application app = RuntimeEnvironment.getApplication();
        // The radio: no Wi-Fi networks in range (a device's scan is an empty list, never null).
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcher);
        // Controllers are only ever appended and never removed, even once their Activity finishes,
        // so the top is simply the most recently opened one.
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        opened.add(open(intent));
        String shown = "";
        // The shadow keeps returning the same request object on later passes, so an identity check
        // against this field grants each request only once.
        ShadowActivity.PermissionsRequest answered = null;
        Toast lastToast = null;
        int serviceStarts = 0;
        // An empty property yields no steps; for example "tap:OK;back" yields two steps, run in
        // order.
        String[] actions = System.getProperty("actions", "").isEmpty() ? new String[0] : System.getProperty("actions").split(";");
        int step = 0;
        // The deadline is measured in wall-clock time, while each pass advances the looper's own
        // clock by 200 ms whatever the real elapsed time.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Activity top = opened.get(opened.size() - 1).get();
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                System.out.println("[host] allow " + Arrays.toString(request.requestedPermissions));
                // Granting at application level first means a later checkSelfPermission sees the
                // grant; then the callback reports every permission as granted.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // The pause and resume cycle lets code that re-checks permissions in onResume run
                // again.
                opened.get(opened.size() - 1).pause().resume();
            }
            // Taking the intent removes it from the queue, so an intent with no component is
            // dropped and never started.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                System.out.println("[host] start service " + service.getComponent().getClassName());
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // Each start builds a fresh service instance with flags 0 and start ids 1, 2, 3
                // and so on; it is never stopped or destroyed.
                Robolectric.buildService(cls, service).create().startCommand(0, ++serviceStarts);
            }
            Toast latest = ShadowToast.getLatestToast();
            // A toast with a custom view is read through texts, and trim drops the trailing
            // newline that texts adds.
            String toast = latest == null ? null : latest.getView() != null ? texts(latest.getView()).trim() : ShadowToast.getTextOfLatestToast();
            if (toast != null && latest != lastToast) {
                lastToast = latest;
                System.out.println("[toast] " + toast);
            }
            // The application's queue is checked first, then the top Activity's own queue.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                opened.add(open(next));
                // Skipping the rest of the pass gives the new Activity a full looper run before
                // any action or screen print.
                continue;
            }
            // When act returns false the step is kept and retried on the next pass, so a step
            // waits until its target appears; at most one action runs per pass.
            if (step < actions.length && act(top, actions[step])) {
                System.out.println("[user] " + actions[step]);
                step++;
                continue;
            }
            String texts = top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : "")
                    + "\n" + texts(top.getWindow().getDecorView());
            // A screen is printed only when its class name, finishing flag or visible text differs
            // from the last print.
            if (!texts.equals(shown)) {
                shown = texts;
                System.out.println("[screen] " + texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The caller guarantees the component is non-null; setup drives the Activity through
        // create, start and resume and makes it visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] start " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * The user's part, given in advance with -Dactions="a;b;...", each done once its target shows:
     * tap:TEXT (a view showing TEXT), longpress:ID, type:ID=TEXT (an EditText by id name), scroll:TEXT
     * (the ScrollView around a text holding TEXT, to its end), back.
     */
    private static boolean act(Activity top, String action) {
        View root = top.getWindow().getDecorView();
        // Takes everything after the first colon, so "type:name=a:b" gives "name=a:b".
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.equals("back")) {
            top.onBackPressed();
            return true;
        }
        List<View> found = new ArrayList<>();
        if (action.startsWith("scroll:")) {
            // Uses a substring match; the first match in depth-first order that has a ScrollView
            // ancestor decides which view scrolls.
            find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(arg), found);
            for (View text : found) {
                for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v instanceof ScrollView) {
                        // Passes the content height as the y offset, which is at or beyond the
                        // bottom of the scroll range.
                        v.scrollTo(0, ((ScrollView) v).getChildAt(0).getHeight());
                        return true;
                    }
                }
            }
            return false;
        }
        if (action.startsWith("tap:")) {
            find(root, v -> v instanceof TextView && arg.equals(((TextView) v).getText().toString().trim()), found);
            // Tapping needs an exact match after trimming and uses only the first match; a
            // disabled view returns false, so the tap is retried later.
            if (found.isEmpty() || !found.get(0).isEnabled()) {
                return false;
            }
            found.get(0).performClick();
            return true;
        }
        // For type the id is the part before '='; for longpress the whole argument is the id.
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        int resId = top.getResources().getIdentifier(id, "id", top.getPackageName());
        // getIdentifier returns 0 for an unknown id name, and the resId check then makes the
        // search match nothing.
        find(root, v -> resId != 0 && v.getId() == resId, found);
        if (found.isEmpty()) {
            return false;
        }
        if (action.startsWith("type:")) {
            ((TextView) found.get(0)).setText(arg.substring(arg.indexOf('=') + 1));
            return true;
        }
        // Any unrecognised action returns false on every pass, so later steps never run.
        return action.startsWith("longpress:") && found.get(0).performLongClick();
    }

    /**
     * Visits views in preorder, with parents before children; isShown also considers ancestors, so
     * a hidden subtree is skipped entirely.
     */
    private static void find(View view, java.util.function.Predicate<View> match, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), match, out);
            }
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only the view's own visibility is checked here, and the recursion stops at any view that
        // is not VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Each line of a multi-line text gets the same "  | " prefix, so output lines stay
                // aligned.
                out.append("  | ").append(text.toString().trim().replace("\n", "\n  | ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
