/*
 * One PermissionRequester acts both as an activity lifecycle observer and as its own polling
 * Runnable on the main looper. request either hands on at once, or records itself in the static
 * waiting field, registers for activity events and polls every CHECK_INTERVAL ms. run re-posts
 * itself until missing() is empty, then unregisters and clears that state. While waiting is set,
 * requestPermissions merges the still-missing start-up permissions into any activity's request.
 * setCallback must come before request, because both paths call callback.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.minotra.sharedme.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start-up permissions (storage). request() calls the callback at once when they are held.
 * Otherwise it asks for them from the next activity that comes to the front (and adds them to any
 * request an activity makes meanwhile), and calls the callback as soon as they are granted.
 */
public class PermissionRequester implements Application.ActivityLifecycleCallbacks, Runnable {

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final int REQUEST_CODE = 8225;
    /**
     * Poll period in milliseconds, two checks per second while waiting.
     */
    public static final long CHECK_INTERVAL = 500;

    /** By default the granted start-up runs AppContext.initApp. */
    public interface Callback {
        /**
         * A default method, so an implementation that overrides nothing gets initApp on
         * AppContext.instance.
         */
        default void onGranted() {
            AppContext.initApp(AppContext.instance);
        }
    }

    /** The start-up request still waiting for its permissions, or null. */
    private static PermissionRequester waiting;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    /**
     * The activity last asked, so a resume of the same activity does not ask again.
     */
    private Activity askedActivity;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void request() {
        // With everything already granted, no lifecycle callbacks or polling are set up.
        if (missing().isEmpty()) {
            callback.onGranted();
            return;
        }
        waiting = this;
        AppContext.instance.registerActivityLifecycleCallbacks(this);
        // Polling notices the grant within about 500 ms, whichever activity received the
        // permission result.
        handler.postDelayed(this, CHECK_INTERVAL);
    }

    /** Checks again until the permissions are granted, then hands on to the callback. */
    @Override
    public void run() {
        if (!missing().isEmpty()) {
            handler.postDelayed(this, CHECK_INTERVAL);
            return;
        }
        // State is cleared before the callback, so a callback that calls request again starts
        // fresh.
        waiting = null;
        askedActivity = null;
        AppContext.instance.unregisterActivityLifecycleCallbacks(this);
        callback.onGranted();
    }

    /**
     * Checks against AppContext.instance, so the application must exist; the result keeps
     * PERMISSIONS order and is empty when everything is granted.
     */
    private static List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(AppContext.instance, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks the user for the permissions, with the start-up ones while they are still missing. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
        // be appended to.
        List<String> all = new ArrayList<>(Arrays.asList(permissions));
        if (waiting != null) {
            for (String permission : missing()) {
                // Skips duplicates, so a permission the caller already asks for appears only once.
                if (!all.contains(permission)) {
                    all.add(permission);
                }
            }
        }
        // Below API 23 nothing is requested, because permissions come with the install, and no
        // result reaches the activity.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(all.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each activity asks once; after a refusal the next activity asks again.
        if (activity != askedActivity && !missing().isEmpty()) {
            askedActivity = activity;
            // The empty array means the request holds only the start-up permissions, which
            // requestPermissions adds because waiting is set at this point.
            requestPermissions(activity, new String[0], REQUEST_CODE);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference so this requester does not keep the destroyed activity.
        if (activity == askedActivity) {
            askedActivity = null;
        }
    }
}
