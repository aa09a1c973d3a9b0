package com.jstar.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * The start example (README's start command): does the host's part and nothing more. It launches a
 * launcher Activity (-Dlauncher=..., FlashActivity by default), grants each permission the app asks for
 * as a user tapping "allow" would, starts each Activity that the app asks for, runs the main looper for
 * -Dseconds (default 20) and prints each screen's visible texts. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String launcher = System.getProperty("launcher", "com.minotra.padshow.activity.FlashActivity");
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcher);
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        opened.add(open(intent));
        String shown = "";
        ShadowActivity.PermissionsRequest answered = null;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Activity top = opened.get(opened.size() - 1).get();
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                System.out.println("[host] allow " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                opened.add(open(next));
                continue;
            }
            String texts = top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : "")
                    + "\n" + texts(top.getWindow().getDecorView());
            if (!texts.equals(shown)) {
                shown = texts;
                System.out.println("[screen] " + texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] start " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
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
