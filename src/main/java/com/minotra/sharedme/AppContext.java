/*
 * Central application object: it keeps the app-wide state in static and instance fields, wraps one
 * SharedPreferences file, and runs the serial-port protocol with the display hub. Text from
 * SerialService enters through onSerialData or receiveText and goes to processData, which restarts
 * the heartbeat timer, marks the port alive, acknowledges and parses REP/QRC/RFID/BAR lines, and
 * posts pick events and OK replies to pickHandler. pickHandler then fans them out to the
 * registered listeners and a broadcast. Repeating `handler` messages drive the heartbeat and query
 * queue, activation over HTTP, the run-count check and websocket reconnection. onCreate must set
 * `instance` before anything else runs, because every static preference helper goes through it.
 */
package com.minotra.sharedme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ecunke.serialportlibrary.listener.OnOpenSerialPortListener;
import com.ecunke.serialportlibrary.listener.OnSerialPortDataListener;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.parser.JSONObjectParser;
import com.services.SerialService;
import com.minotra.padshow.activity.FlashActivity;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.DeviceCountManager;
import com.minotra.sharedme.bean.LoginMeta;
import com.minotra.sharedme.bean.Meta;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.receiver.ConnectionChangeReciver;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheWebView;

import unnamed.AppManager;
import unnamed.ConfigListener;
import unnamed.DeviceIdUtil;
import unnamed.DigestUtil;
import unnamed.DeviceUtils;
import unnamed.GoodsPickListener;
import unnamed.LogListener;
import unnamed.MultiDexHelper;
import unnamed.NumberUtil;
import unnamed.PermissionRequester;
import unnamed.PickListener;
import unnamed.ScaleListener;
import unnamed.DataCallback;
import unnamed.ServerConfig;
import unnamed.SoundPlayer;
import unnamed.Strings;
import unnamed.ToastView;
import unnamed.UsbPickHandler;
import unnamed.UserPreferences;
import unnamed.WebCacheConfig;

public class AppContext extends Application implements OnOpenSerialPortListener {
    /**
     * Loaded from UserPreferences in initApp, with an empty User as the fallback.
     * handleActiveResult writes the activation fields into it and saves it back.
     */
    public static User user;
    public static User currentUser;
    /**
     * Set first thing in onCreate. Every static helper that reads or writes preferences
     * dereferences it, so calling them before onCreate throws a NullPointerException.
     */
    public static AppContext instance;
    /**
     * Only assigned in initApp, so it stays null until permissions are granted and initApp runs.
     */
    public static SparseArray<String> serialValues;
    public static boolean uploading;
    public static String lastText;
    /**
     * Paths are built from the external storage root when the class loads. initApp creates this
     * directory if it is missing.
     */
    public static String sdcardDir = Environment.getExternalStorageDirectory() + "/SIES";
    public static String tmpDir = Environment.getExternalStorageDirectory() + "/tmpsies";
    /**
     * Assigned by webSocketCallback and cleared by closeWebSocket or by the closed callback.
     * connectWebSocket opens a new connection only while this is null.
     */
    public static WebSocket webSocket = null;
    /**
     * Lazy cache of the "websocket_room_id" preference. setRoomId updates the cache and the stored
     * value together.
     */
    public static String roomId = null;
    /**
     * When null, sendHeartbeat returns without writing anything. handleResponse and sendHeartbeat
     * write hub settings into its config.
     */
    public static AdGoods adGoods = null;
    public static boolean loading = false;
    public static boolean paused = false;
    public static boolean busy = false;
    public static boolean locked = false;
    public static boolean started = false;
    // Serial commands waiting to be sent instead of the plain heartbeat
    public static SparseArray<String> commandQueue = new SparseArray<>();
    /**
     * Set true by any incoming frame and false on a connect error, end or close. The 26163 timer
     * reconnects only while it is false.
     */
    public static boolean wsConnected = false;
    /**
     * Stores the connection even when the connect failed, so webSocket may become null here.
     * Listeners are attached only to a real connection, and login runs last so it sees the new
     * socket.
     */
    public static AsyncHttpClient.WebSocketConnectCallback webSocketCallback = new AsyncHttpClient.WebSocketConnectCallback() {
        @Override
        public void onCompleted(Exception e1, WebSocket connection) {
            AppContext.webSocket = connection;
            if (e1 != null) {
                AppContext.wsConnected = false;
            }
            if (connection == null) {
                return;
            }
            WebSocket.StringCallback stringListener = new WebSocket.StringCallback() {
                @Override
                public void onStringAvailable(String s) {
                    // Meta.Process handles every text frame; receiving one also proves the link is
                    // alive.
                    Meta.Process(s);
                    AppContext.wsConnected = true;
                }
            };
            connection.setStringCallback(stringListener);
            connection.setDataCallback(new com.koushikdutta.async.callback.DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter source, ByteBufferList buffer) {
                    // Binary frames are dropped after recycling the buffer; they only serve as a
                    // sign that the link is alive.
                    buffer.recycle();
                    AppContext.wsConnected = true;
                }
            });
            connection.setEndCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception e1) {
                    AppContext.wsConnected = false;
                }
            });
            connection.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception e1) {
                    // Clearing the reference lets the next watchdog tick in connectWebSocket open
                    // a fresh socket.
                    AppContext.webSocket = null;
                    AppContext.wsConnected = false;
                }
            });
            AppContext.login();
        }
    };
    /**
     * Updated on every activity start and resume; the lifecycle callbacks here do not clear it
     * when an activity stops or is destroyed.
     */
    public static Activity currentActivity = null;
    /**
     * Gates every diagnostic log call in the serial path.
     */
    public static boolean debugEnabled = false;
    public static int startupCount = 0;
    public static String localIp = "127.0.0.1";
    /**
     * logText is appended by appendLog with CRLF separators and returned whole by getAppLog.
     */
    public static SparseArray<String> messages = new SparseArray<>();
    public static StringBuilder receiveLog = new StringBuilder();
    public static StringBuilder logText = new StringBuilder();
    public static boolean checking = false;
    public static boolean updating = false;
    public static boolean downloading = false;
    public static String deviceId = null;
    public static SoundPlayer soundPlayer = null;
    /**
     * Each listener below is set by its setter and null-checked before every dispatch, so leaving
     * one unset just skips that consumer.
     */
    public PickListener pickListener;
    public GoodsPickListener goodsPickListener;
    public UsbPickHandler usbPickListener;
    public DataCallback serialDataListener;
    public ScaleListener scaleListener;
    public ConfigListener configListener;
    public LogListener logListener;
    public PermissionRequester permissionRequester;
    /**
     * serialOnline becomes true in fireHeartbeat whenever any line arrives. It becomes false after
     * three unanswered INQCHK heartbeats and in onReset.
     */
    public boolean running = false;
    public boolean serialOnline = false;
    /**
     * Milliseconds between heartbeats, set to 10000 in the constructor. processData also re-arms
     * the timer with it on every received line.
     */
    public int heartbeatInterval;
    public Handler handler;
    /**
     * -1 is a "not loaded yet" sentinel for both counters; getUsbUsed and getUsbMaxUsed read the
     * preference on first use.
     */
    public int usbUsed;
    public int usbUsedMax;
    /**
     * Codes set by loadRunModel: 0 xls, 1 usb, 2 reset, 3 edu, 5 klb. Only 0, 1 and 2 have an
     * isXxxModel test.
     */
    public int runModel;
    /**
     * Set by an OKDSN reply and cleared by onReset. While true, sendHeartbeat drops an INQDSN at
     * the head of the queue instead of sending it again.
     */
    public boolean dsnReceived;
    /**
     * The last string sendHeartbeat wrote. handleResponse compares it with an OK reply to decide
     * whether to pop the queue head, and sendHeartbeat uses it to count retries.
     */
    public String lastCommand;
    /**
     * Consecutive sends of the same non-INQCHK command; sending INQCHK or a different command
     * resets it to 1.
     */
    public int repeatCount;
    /**
     * heartOfflineCount counts INQCHK sends since the last received line. lostHeartbeatCount
     * counts heartbeats sent after the port was judged offline. fireHeartbeat zeroes both.
     */
    public int lostHeartbeatCount;
    public int heartOfflineCount;
    public SerialStatusListener serialStatusListener;
    public Handler pickHandler;
    public int serialRetryCount;
    public DeviceCountManager deviceCountManager;
    public boolean adbEnabled;
    /**
     * Timer periods in milliseconds: 60000 (one minute) for the run-count check and 1800000
     * (thirty minutes) for activation.
     */
    public long runCountCheckInterval;
    public long activeInterval;
    /**
     * -1 means not loaded; getRunCount then reads "device_run_count" with 50 as the default.
     */
    public int deviceRunCount;
    /**
     * True while an activation request is in flight, so overlapping activate calls return early.
     * handleActiveResult clears it on every path.
     */
    public boolean activating;
    public RunCountListener runCountListener;
    // Gets the binary frames (ending 0xAA) that SerialService reads, on its reader thread
    public OnSerialPortDataListener connectionListener;
    public static boolean autoRegistering, wsPending, settingsClosed, refreshFlag, reloadFlag, exitRequested, pendingFlag,
            needRefreshHuodong, shouldSaveCustomerType, loggedOutFlag;

    /**
     * Fields are initialised here rather than at their declarations. The Handlers are created on
     * the thread that builds the Application, which is the main thread, so their messages run on
     * the main looper.
     */
    public AppContext() {
        heartbeatInterval = 10000;
        // Each repeating message first removes its own pending copies and then schedules the next
        // one, so at most one instance of each timer is ever queued.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Heartbeat loop. It re-arms itself before sending; because processData also
                // pushes it back, a heartbeat fires heartbeatInterval after the last received
                // line.
                if (what == 26214) {
                    AppContext.this.handler.removeMessages(what);
                    AppContext context = AppContext.this;
                    context.handler.sendEmptyMessageDelayed(26214, context.heartbeatInterval);
                    AppContext.this.sendHeartbeat();
                }
                // Posted by openAdb three seconds ahead with arg1 1 or 0 for enable. openAdb
                // returns at once after a successful attempt, so these retries stop once
                // adbEnabled is set.
                if (what == 26248) {
                    AppContext.this.handler.removeMessages(what);
                    if (message.arg1 == 1) {
                        AppContext.this.openAdb(true);
                    } else {
                        AppContext.this.openAdb(false);
                    }
                }
                if (what == 26265) {
                    AppContext.this.handler.removeMessages(what);
                    AppContext.this.checkReboot();
                }
                if (what == 26197) {
                    AppContext.this.handler.removeMessages(what);
                }
                // Activation loop: every activeInterval it schedules the next run, then calls
                // activate.
                if (what == 34304) {
                    AppContext.this.handler.removeMessages(what);
                    AppContext context = AppContext.this;
                    context.handler.sendEmptyMessageDelayed(34304, context.activeInterval);
                    AppContext.this.activate();
                }
                // Run-count loop: every runCountCheckInterval it schedules the next run, then
                // calls checkRunCount.
                if (what == 34305) {
                    AppContext.this.handler.removeMessages(what);
                    AppContext context = AppContext.this;
                    context.handler.sendEmptyMessageDelayed(34305, context.runCountCheckInterval);
                    AppContext.this.checkRunCount();
                }
                // Carries received text in obj; obj must be non-null because toString is called on
                // it.
                if (what == 30583) {
                    AppContext.this.handler.removeMessages(what);
                    String s = message.obj.toString();
                    AppContext.this.onReceived(s);
                }
                // Websocket watchdog: every 10 seconds it reconnects while wsConnected is false.
                // connectWebSocket itself does nothing outside the xls model or without a room id.
                if (message.what == 26163) {
                    if (!AppContext.wsConnected) {
                        AppContext.connectWebSocket(false);
                    }
                    AppContext.this.handler.removeMessages(message.what);
                    AppContext.this.handler.sendEmptyMessageDelayed(26163, 10000L);
                }
                super.handleMessage(message);
            }
        };
        usbUsed = -1;
        usbUsedMax = -1;
        runModel = 2;
        dsnReceived = false;
        // Starts as INQCHK so that the first queued command counts as a new command and gets
        // repeatCount 1.
        lastCommand = "INQCHK";
        repeatCount = 0;
        lostHeartbeatCount = 0;
        heartOfflineCount = 0;
        serialStatusListener = null;
        // Removing all queued messages with the same `what` on entry means that if two pick-ups
        // are posted before the first is handled, the second is discarded.
        pickHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                AppContext.this.pickHandler.removeMessages(message.what);
                if (message.what == 65537) {
                    // arg1 -1 means the number travels in obj as a boxed Long (QRC, RFID and BAR).
                    // Otherwise arg1 holds the number itself (REPDSC).
                    int arg1 = message.arg1;
                    if (arg1 == -1) {
                        Object obj = message.obj;
                        if (obj != null && obj.toString().length() > 0) {
                            AppContext.this.onPickUp(Long.parseLong(message.obj.toString()));
                        }
                    } else {
                        AppContext.this.onPickUp((long) arg1);
                    }
                }
                if (message.what == 65538) {
                    int arg1 = message.arg1;
                    if (arg1 == -1) {
                        Object obj = message.obj;
                        if (obj != null && obj.toString().length() > 0) {
                            AppContext.this.onPickDown(Long.parseLong(message.obj.toString()));
                        }
                    } else {
                        AppContext.this.onPickDown((long) arg1);
                    }
                }
                // OK replies from processData arrive here 10 ms after receipt and are parsed in
                // handleResponse.
                if (message.what == 65539) {
                    AppContext.this.handleResponse(message.obj);
                }
            }
        };
        serialRetryCount = 0;
        deviceCountManager = null;
        adbEnabled = false;
        runCountCheckInterval = 60000L;
        activeInterval = 1800000L;
        deviceRunCount = -1;
        activating = false;
        runCountListener = null;
    }

    /**
     * Sends a login only when a socket exists and a room id is stored. The device id is passed
     * twice, with the DEVICE_NAME preference as the name.
     */
    public static void login() {
        if (webSocket == null) {
            return;
        }
        String room = getRoomId();
        if (!TextUtils.isEmpty(room)) {
            String name = getStringPref("DEVICE_NAME");
            String id = AppContext.deviceId;
            LoginMeta.login(id, name, id);
        }
    }

    /**
     * Errors from close are swallowed, and the reference and flag are always reset so that
     * connectWebSocket can open a new socket.
     */
    public static void closeWebSocket() {
        DataEmitter source = webSocket;
        if (source != null) {
            try {
                source.close();
            } catch (Exception e1) {
            }
        }
        webSocket = null;
        wsConnected = false;
    }

    public static String getAppLog() {
        return logText.toString();
    }

    /**
     * Returns "0" when no user is loaded.
     */
    public static String getCurrentUserId() {
        User current = user;
        if (current == null) {
            return "0";
        }
        return current.user_id;
    }

    /**
     * An empty stored value is cached as "" (not null), so the preference is not read again until
     * setRoomId changes it.
     */
    public static String getRoomId() {
        if (roomId == null) {
            roomId = getStringPref("websocket_room_id");
        }
        return roomId;
    }

    /**
     * Returns -1 when "startup" was never stored, so both isStartupZero and isStartupOne are then
     * false.
     */
    public static int getStartup() {
        return getIntPref("startup", -1);
    }

    public static boolean isStartupZero() {
        return getStartup() == 0;
    }

    public static boolean isStartupOne() {
        return getStartup() == 1;
    }

    /**
     * On first use it creates the SoundPlayer and loads the beep sound under key 0. Every call
     * plays that key at the stream's current volume as a fraction of its maximum; for example,
     * volume 6 of 15 plays at 0.4 on both channels.
     */
    public static void playBeep() {
        SoundPlayer player = AppContext.soundPlayer;
        Integer integer = 0;
        if (player == null) {
            AppContext.soundPlayer = new SoundPlayer(instance, 2);
            SoundPlayer player1 = AppContext.soundPlayer;
            player1.soundIds.put(integer, player1.soundPool.load(player1.context, com.jstar.plus.R.raw.beep, 1));
        }
        SoundPlayer player1 = AppContext.soundPlayer;
        AudioManager audioManager = (AudioManager) player1.context.getSystemService("audio");
        float maxVolume = audioManager.getStreamMaxVolume(player1.streamType);
        float volume = audioManager.getStreamVolume(player1.streamType) / maxVolume;
        player1.soundPool.play(player1.soundIds.get(integer).intValue(), volume, volume, 1, 0, 1.0F);
    }

    /**
     * Static bridge so the permission callback in onCreate can run the instance initApp.
     */
    public static void initApp(AppContext context) {
        context.initApp();
    }

    public static void appendLog(String s) {
        logText.append(s + "\r\n");
    }

    public static int getIntPref(String s) {
        return getIntPref(s, 0);
    }

    /**
     * All preference helpers use the same private file, named by the app_name string resource;
     * missing strings read as "".
     */
    public static String getStringPref(String s) {
        Context applicationContext = instance.getApplicationContext();
        return applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name),
                0).getString(s, "");
    }

    public static String normalizeCode(String s) {
        return normalizeCode(s, true);
    }

    public static void setRoomId(String s) {
        roomId = s;
        putStringPref("websocket_room_id", s);
    }

    /**
     * Shown for 1000 ms on the current activity; nothing happens when there is none.
     */
    public static void showToast(String s) {
        showSnackbar(currentActivity, s, 1000);
    }

    /**
     * Read-modify-write of the counter stored under today's key, so a new day starts again from 0
     * under a new key.
     */
    public void incrementTodayCount() {
        setTodayCount(getTodayCount() + 1);
    }

    /**
     * Runs once after permissions are granted. The order matters: server config and the cache come
     * first, then storage directories, the user and the device id, and finally the run model and
     * timers that depend on them.
     */
    public final void initApp() {
        ServerConfig.init();
        AppManager.getInstance().init(getApplicationContext());
        File file = new File(getCacheDir(), "cache_path");
        WebCacheConfig cacheConfig = CacheWebView.getCacheConfig();
        cacheConfig.init(this, file.getAbsolutePath(), 104857600L, 10485760L);
        cacheConfig.setDebug(true);
        serialRetryCount = 0;
        serialValues = new SparseArray<>();
        // Seeds TAG_MY_CUN_ID only when it is empty, so a stored value is kept.
        if (getStringPref("TAG_MY_CUN_ID").length() == 0) {
            putStringPref("TAG_MY_CUN_ID", "581961");
        }
        String s = sdcardDir;
        File file1 = new File(s);
        // mkdir creates only the last path segment; the external storage root must already exist.
        if (!file1.exists()) {
            file1.mkdir();
        }
        String s2 = Environment.getExternalStorageDirectory() + "/crash";
        File file2 = new File(s2);
        if (!file2.exists()) {
            file2.mkdir();
        }
        registerConnectionReceiver();
        user = new UserPreferences(this).loadUser();
        if (user == null) {
            user = new User();
        }
        currentUser = user; // the signed-in user starts as the stored one; 退出登录 clears only this
        isMainProcess();
        deviceId = DeviceIdUtil.get(this);
        // run_model is rewritten to "xls" before loadRunModel reads it back, so runModel is 0
        // after every start whatever was stored before.
        putStringPref("run_model", "xls");
        loadRunModel();
        deviceCountManager = DeviceCountManager.getInstance();
        deviceCountManager.start();
        // Starts three timers: run-count check after one minute, activation after thirty minutes
        // and the websocket watchdog after 10 seconds. The heartbeat starts later, from onReset or
        // processData.
        handler.sendEmptyMessageDelayed(34305, runCountCheckInterval);
        handler.sendEmptyMessageDelayed(34304, activeInterval);
        handler.sendEmptyMessageDelayed(26163, 10000L);
        playBeep();
    }

    /**
     * Runs on the UI thread and reads currentActivity again when it runs, so it starts
     * FlashActivity from, and finishes, whichever activity is current at that moment.
     */
    public void openFlashActivity() {
        Activity activity = currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AppContext.currentActivity, FlashActivity.class);
                    AppContext.currentActivity.startActivity(intent);
                    AppContext.currentActivity.finish();
                }
            });
        }
    }

    /**
     * Kills this package's background processes, then runs the reboot command, using root when
     * DeviceUtils reports it is available.
     */
    public void rebootDevice() {
        ((ActivityManager) getApplicationContext().getSystemService("activity"))
                .killBackgroundProcesses(getApplicationContext().getPackageName());
        DeviceUtils.execCommand("reboot", DeviceUtils.isRoot());
    }

    /**
     * Runs on each heartbeat tick and does nothing unless the hub config enables
     * AutoCheckSerialStatus. While offline it always sends INQCHK. While online it sends the head
     * of commandQueue, or INQCHK when the queue is empty, so queued queries wait until the hub has
     * answered at least once.
     */
    public final void sendHeartbeat() {
        if (debugEnabled) {
            log("send heat data");
        }
        AdGoods goods = adGoods;
        if (goods == null) {
            if (debugEnabled) {
                log("Config_AdGoods = null, exit");
            }
            return;
        }
        if (goods.data.config.AutoCheckSerialStatus) {
            if (debugEnabled) {
                log("send INQCHK: " + serialOnline);
            }
            String s;
            if (serialOnline) {
                // INQDSN needs no retry once an OKDSN reply has set dsnReceived, so it is popped
                // without being sent again.
                if (dsnReceived && commandQueue.size() > 0 && commandQueue.valueAt(0).equalsIgnoreCase("INQDSN")) {
                    repeatCount = 0;
                    commandQueue.removeAt(0);
                }
                // A queued command that got no answer after several tries is dropped
                if (repeatCount > 3 && commandQueue.size() > 0) {
                    // Retry trace: a queued command is sent on four ticks (repeatCount 1 to 4) and
                    // dropped on the fifth. A dropped INQTYP makes the config fall back to
                    // run_model "gd" with TYPx 0; a dropped INQHUB resets the hub to (1, 1).
                    String last = this.lastCommand;
                    if (last != null && last.equalsIgnoreCase(commandQueue.valueAt(0))
                            && this.lastCommand.equalsIgnoreCase("INQTYP")) {
                        AdGoods goods1 = adGoods;
                        if (goods1 != null) {
                            AdGoodConfig config = goods1.data.config;
                            config.run_model = "gd";
                            config.TYPx = 0;
                        }
                    }
                    String last1 = this.lastCommand;
                    if (last1 != null && last1.equalsIgnoreCase(commandQueue.valueAt(0))
                            && this.lastCommand.equalsIgnoreCase("INQHUB")) {
                        AdGoods goods1 = adGoods;
                        if (goods1 != null) {
                            goods1.data.runer.ResetHub(1, 1);
                        }
                    }
                    commandQueue.removeAt(0);
                    repeatCount = 0;
                }
                if (commandQueue.size() > 0) {
                    s = commandQueue.valueAt(0);
                    if (debugEnabled) {
                        log("---> " + s);
                    }
                } else {
                    s = "INQCHK";
                }
            } else {
                s = "INQCHK";
            }
            // Only INQCHK sends count towards going offline. The third unanswered one
            // (heartOfflineCount 3) marks the port offline and calls onOffline, and each further
            // unanswered tick increments lostHeartbeatCount.
            if (s.equalsIgnoreCase("INQCHK")) {
                heartOfflineCount++;
                if (debugEnabled) {
                    log("send INQCHK += 1: " + heartOfflineCount);
                }
                if (heartOfflineCount > 2) {
                    if (debugEnabled) {
                        log("\u65ad\u5f00\u4e86: heart_offline_count = " + heartOfflineCount
                                + ", lost_heartbeat_count = " + this.lostHeartbeatCount);
                    }
                    SerialStatusListener listener = this.serialStatusListener;
                    if (listener != null) {
                        ((OfflineGridActivity.SerialStatusHandler) listener).onOffline();
                    }
                    this.lostHeartbeatCount++;
                    serialOnline = false;
                    if (this.lostHeartbeatCount > 2) {
                        DeviceUtils.isRoot();
                    }
                }
            }
            // Retries are counted only for a command equal to the previous one; INQCHK or a new
            // command starts again at 1.
            if (s.equalsIgnoreCase(this.lastCommand) && !s.equalsIgnoreCase("INQCHK")) {
                repeatCount++;
            } else {
                repeatCount = 1;
            }
            this.lastCommand = s;
            // The write result is ignored; an unanswered command is handled by the retry count
            // above.
            writeSerial(s);
        }
    }

    public void reloadRunModel() {
        loadRunModel();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDexHelper.install(this);
    }

    /**
     * Converts with the platform default charset and then takes the same path as raw serial bytes.
     */
    public void receiveText(String s) {
        onSerialData(s.getBytes());
    }

    /**
     * Any non-null line, even one processData later ignores, counts as proof of life: it marks the
     * port online and clears both offline counters.
     */
    public final void fireHeartbeat(String s) {
        if (debugEnabled) {
            log("fireHeartbeat: " + s);
        }
        if (s == null) {
            return;
        }
        String s1 = s.trim();
        SerialStatusListener listener = this.serialStatusListener;
        if (listener != null) {
            ((OfflineGridActivity.SerialStatusHandler) listener).onData(s1);
        }
        if (debugEnabled) {
            log("\u6536\u5230\u6b63\u5e38\u6570\u636e.....");
        }
        serialOnline = true;
        heartOfflineCount = 0;
        this.lostHeartbeatCount = 0;
    }

    /**
     * Written with commit, so the value is on disk before the cached usbUsedMax changes.
     */
    public void setUsbMaxUsed(int max) {
        "Application".concat("_sp");
        String s1 = "setUsbMaxUsed:" + max;
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putInt("TAG_DEVICE_USBUSED_MAX", max).commit();
        usbUsedMax = max;
    }

    /**
     * Entry point for every received line. CRLF is stripped, the heartbeat timer is pushed back
     * and the port is marked alive before parsing. OK replies go to configListener and then, after
     * 10 ms, to handleResponse. Lines that are not REP, QRC, RFID or BAR go to onUnknownData.
     */
    public void processData(String s) {
        if (s == null) {
            return;
        }
        String s1 = s.replace("\r\n", "");
        if (debugEnabled) {
            log(s1);
        }
        handler.removeMessages(26214);
        handler.sendEmptyMessageDelayed(26214, heartbeatInterval);
        fireHeartbeat(s1);
        if (s1.startsWith("OK")) {
            ConfigListener listener = this.configListener;
            if (listener != null) {
                listener.fireConfig(s1);
            }
            Message message = pickHandler.obtainMessage();
            message.what = 65539;
            message.obj = s1;
            pickHandler.sendMessageDelayed(message, 10L);
            return;
        }
        if (!s1.startsWith("REP") && !s1.startsWith("QRC") && !s1.startsWith("RFID") && !s1.startsWith("BAR")) {
            onUnknownData();
            return;
        }
        // Acknowledges a status report by echoing its two characters at positions 6 and 7; for
        // example REPSTA05 is answered with OKSTA05 and CRLF. Any failure to send, including a
        // missing service, is swallowed, and parsing continues below.
        if (s1.startsWith("REPSTA") && s1.length() >= 8) {
            String s2 = "OKSTA" + s1.substring(6, 8) + "\r\n";
            try {
                SerialService.getInstance().sendData(s2.getBytes());
                if (debugEnabled) {
                    log("\u53d1\u9001: " + s2);
                }
            } catch (Exception e1) {}
        }
        // Format: QRC, four code characters and a flag. For example, QRC00121 strips H/C/K/G,
        // gives code 12, writes OK0012 back and posts a pick-up because the last character is 1;
        // any other final character means put-down.
        if (s1.startsWith("QRC") && s1.length() == 8) {
            String s2 = normalizeCode(s1.substring(3, 7).replace("H", "").replace("C", "").replace("K", "").replace("G", ""), false);
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            long parseLong = Long.parseLong(s2);
            boolean endsWith = s1.endsWith("1");
            writeSerial(String.format("OK%s", s1.substring(3, s1.length() - 1)));
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = -1;
            message.obj = parseLong;
            pickHandler.sendMessageDelayed(message, 10L);
            return;
        }
        // Format: RFID, four code characters and a flag. It parses like QRC but sends no
        // acknowledgement.
        if (s1.startsWith("RFID") && s1.length() == 9) {
            String s2 = normalizeCode(s1.substring(4, 8).replace("H", "").replace("C", "").replace("K", "").replace("G", ""), false);
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            long parseLong = Long.parseLong(s2);
            boolean endsWith = s1.endsWith("1");
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = -1;
            message.obj = parseLong;
            pickHandler.sendMessageDelayed(message, 10L);
            return;
        }
        // Everything between BAR and the last character is the code. For example, BAR1234560 gives
        // 123456 as a put-down, while BAR1 leaves an empty code and is ignored.
        if (s1.startsWith("BAR") && s1.length() > 3) {
            String s2 = normalizeCode(s1.substring(3, s1.length() - 1).replace("H", "").replace("C", "").replace("K", "")
                    .replace("G", ""), false);
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            long parseLong = Long.parseLong(s2);
            boolean endsWith = s1.endsWith("1");
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = -1;
            message.obj = parseLong;
            pickHandler.sendMessageDelayed(message, 10L);
            return;
        }
        // REPDSC with five code characters and a flag. normalizeCode is called with prefixes here,
        // so REPDSCA00051 becomes 100005 and is posted as a pick-up in arg1.
        if (s1.startsWith("REPDSC") && s1.length() == 12) {
            String s2 = normalizeCode(s1.substring(6, 11).replace("H", "").replace("C", "").replace("K", ""));
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            int number = parseNumber(s2);
            boolean endsWith = s1.endsWith("1");
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = number;
            pickHandler.sendMessageDelayed(message, 10L);
        }
        // Same as above with seven code characters (total length 14); the three REPDSC lengths
        // exclude each other, so at most one block runs.
        if (s1.startsWith("REPDSC") && s1.length() == 14) {
            String s2 = normalizeCode(s1.substring(6, 13).replace("H", "").replace("C", "").replace("K", "").replace("G", ""));
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            int number = parseNumber(s2);
            boolean endsWith = s1.endsWith("1");
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = number;
            pickHandler.sendMessageDelayed(message, 10L);
        }
        // Eight code characters (total length 15); up to eight digits still fit in the int that
        // arg1 carries.
        if (s1.startsWith("REPDSC") && s1.length() == 15) {
            String s2 = normalizeCode(s1.substring(6, 14).replace("H", "").replace("C", "").replace("K", "").replace("G", ""));
            if (TextUtils.isEmpty(s2)) {
                return;
            }
            int number = parseNumber(s2);
            boolean endsWith = s1.endsWith("1");
            Message message = pickHandler.obtainMessage();
            if (endsWith) {
                message.what = 65537;
            } else {
                message.what = 65538;
            }
            message.arg1 = number;
            pickHandler.sendMessageDelayed(message, 10L);
        }
    }

    public boolean send(String s) {
        return writeSerial(s);
    }

    /**
     * Returns false without writing when SerialService is not running.
     */
    public boolean writeSerial(String s) {
        if (SerialService.getInstance() != null) {
            return SerialService.getInstance().sendString(s);
        }
        return false;
    }

    /**
     * Reached from handler message 30583; it logs the text before processing it.
     */
    public final void onReceived(String s) {
        log("\u6536\u5230\uff1a" + s);
        processData(s);
    }

    /**
     * Stored under TAG_DEVICE_UUID, which getDeviceUuid reads back.
     */
    public void setActKey(String s) {
        "Application".concat("_sp");
        "setActKey:".concat(s);
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putString("TAG_DEVICE_UUID", s).commit();
    }

    public String getDeviceUuid() {
        return getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0).getString("TAG_DEVICE_UUID", "");
    }

    public String getActKeyDate() {
        return getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0)
                .getString("TAG_DEVICE_UUKEYDATE", "");
    }

    /**
     * MD5 of "<date>-<user id>-<mobile>". The date uses the default locale and time zone, so the
     * key and the day's count change at local midnight. A loaded user always adds the mobile part;
     * with no user it is just "<date>-0".
     */
    public String getTodayKey() {
        String s = getCurrentUserId();
        String s1 = user != null ? s + "-" + user.mobile : s;
        return DigestUtil.md5(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-" + s1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppContext.currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppContext.currentActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStopped(Activity activity) {}
        });
        // From Android 6 on, initApp waits for the permission grant; until then deviceId, user and
        // the timers stay unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequester = new PermissionRequester();
            permissionRequester.setCallback(new PermissionRequester.Callback() {
                @Override
                public void onGranted() {
                    AppContext.initApp(AppContext.this);
                }
            });
            permissionRequester.request();
        } else {
            initApp();
        }
    }

    @Override
    public void onFail(File file, OnOpenSerialPortListener.Status status) {
        if (status.ordinal() != 0) {
            showToast("\u4e32\u53e3\u6253\u5f00\u5931\u8d25");
        } else {
            showToast("\u6ca1\u6709\u8bfb\u5199\u6743\u9650");
        }
    }

    @Override
    public void onSuccess(File file) {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String getVersionCode() {
        // Both version getters return a fixed text instead of throwing when the package info
        // cannot be read.
        try {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e1) {
            return "\u672a\u627e\u5230";
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e1) {
            return "\u672a\u627e\u5230";
        }
    }

    /**
     * Runs only in the xls model. A count of -1 or less triggers activation, zero or less notifies
     * the run-count listener, and a user that can be used triggers activation again. A second
     * activate call returns early while the first request is in flight.
     */
    public final void checkRunCount() {
        if (instance.isXlsModel()) {
            int count = getRunCount();
            Strings.concatNumber("device_run_count: ", count);
            if (count <= -1) {
                activate();
            }
            if (count <= 0) {
                notifyRunCount();
            }
            if (user.canUsed()) {
                activate();
            }
        }
    }

    /**
     * An empty preference is replaced with "reset" (code 2). A value that matches none of the
     * names leaves runModel as it was.
     */
    public final void loadRunModel() {
        String s = getStringPref("run_model");
        if (TextUtils.isEmpty(s)) {
            putStringPref("run_model", "reset");
            runModel = 2;
            return;
        }
        if (s.equalsIgnoreCase("xls")) {
            runModel = 0;
        } else if (s.equalsIgnoreCase("usb")) {
            runModel = 1;
        } else if (s.equalsIgnoreCase("reset")) {
            runModel = 2;
        } else if (s.equalsIgnoreCase("edu")) {
            runModel = 3;
        } else if (s.equalsIgnoreCase("klb")) {
            runModel = 5;
        }
    }

    /**
     * True only when this pid runs under the bare package name; secondary processes named with a
     * ":suffix" do not match.
     */
    public boolean isMainProcess() {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService("activity"))
                .getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isResetModel() {
        return runModel == 2;
    }

    public boolean isUsbModel() {
        return runModel == 1;
    }

    public boolean isXlsModel() {
        return runModel == 0;
    }

    /**
     * Static bridge used by the HTTP callback in activate.
     */
    public static void handleActiveResult(AppContext context, JSONObject object) {
        context.handleActiveResult(object);
    }

    /**
     * Always broadcasts ACTION_JSTAR_SERIAL_DATA with type "pickup" first, then dispatches by run
     * model. pickListener is skipped while OfflineGridActivity is current. The reset model only
     * calls fireZero; models 3 and 5 get the broadcast alone.
     */
    public final void onPickUp(long l) {
        Intent intent = new Intent();
        intent.setAction("ACTION_JSTAR_SERIAL_DATA");
        intent.putExtra("type", "pickup");
        intent.putExtra("no", l);
        sendBroadcast(intent);
        if (isXlsModel()) {
            ScaleListener scale = scaleListener;
            if (scale != null) {
                scale.onPickUp(l);
            }
            GoodsPickListener goods = goodsPickListener;
            if (goods != null) {
                goods.onPickUp(l);
            }
            Activity activity = currentActivity;
            if (activity != null
                    && !activity.getClass().getSimpleName().equalsIgnoreCase(OfflineGridActivity.class.getSimpleName())) {
                PickListener pick = pickListener;
                if (pick != null) {
                    pick.notifyPickup(l);
                }
            }
        }
        if (isUsbModel()) {
            UsbPickHandler usb = this.usbPickListener;
            if (usb != null) {
                usb.onPickUp(l);
            }
            ScaleListener scale = scaleListener;
            if (scale != null) {
                scale.onPickUp(l);
            }
            GoodsPickListener goods = goodsPickListener;
            if (goods != null) {
                goods.onPickUp(l);
            }
            Activity activity = currentActivity;
            if (activity != null
                    && !activity.getClass().getSimpleName().equalsIgnoreCase(OfflineGridActivity.class.getSimpleName())) {
                PickListener pick = pickListener;
                if (pick != null) {
                    pick.notifyPickup(l);
                }
            }
        }
        if (isResetModel()) {
            DataCallback data = this.serialDataListener;
            if (data != null) {
                data.fireZero("");
            }
        }
    }

    /**
     * Registered at runtime, so the receiver gets connectivity changes while the process runs.
     */
    public final void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(new ConnectionChangeReciver(), filter);
    }

    public String getDeviceAddress() {
        return getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0).getString("device_addr", "");
    }

    /**
     * Falls back to a fixed default text when no name is stored.
     */
    public String getDeviceName() {
        return getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0)
                .getString("TAG_DEVICE_NAME", "\u672a\u77e5\u8bbe\u5907");
    }

    public int getTodayCount() {
        return getIntPref(getTodayKey());
    }

    /**
     * A duration of zero or less becomes 1000 ms, and any exception while building or showing the
     * toast is swallowed.
     */
    public static void showSnackbar(Activity activity, String s, int duration) {
        if (activity != null) {
            try {
                ToastView toast = ToastView.make(activity, s, ToastView.STYLE_DEFAULT, 30.0F);
                toast.getView().setPadding(60, 20, 60, 20);
                toast.setDuration(duration <= 0 ? 1000 : duration);
                toast.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(80, 0, 80, 0);
                toast.getView().setLayoutParams(params);
                toast.show();
            } catch (Exception e1) {}
        }
    }

    public void enableAdb() {
        openAdb(true);
    }

    /**
     * Posts the device id, name, group and mobile to home/active with a 3 second timeout. It does
     * nothing in the usb model, without a stored mobile, or while a request is running. The mobile
     * is sent as both m and p.
     */
    public void activate() {
        if (instance.isUsbModel()) {
            return;
        }
        String s = getStringPref("USER_MOBILE", "");
        String s1 = getStringPref("DEVICE_NAME", "");
        String s2 = "\u672a\u5206\u7ec4";
        String s3 = getStringPref("DEVICE_GROUP", "\u672a\u5206\u7ec4");
        if (TextUtils.isEmpty(s1)) {
            // Without a stored name, ten characters of the device id (indices 5 to 14) are used,
            // so deviceId must be at least 15 characters long.
            s1 = deviceId.substring(5, 15);
        }
        if (!TextUtils.isEmpty(s3)) {
            s2 = s3;
        }
        if (s != null) {
            s = s.trim();
        }
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (activating) {
            return;
        }
        activating = true;
        String s4 = Strings.append(new StringBuilder(), ServerConfig.baseUrl, "home/active");
        Multimap params = new Multimap();
        params.add("id", deviceId);
        params.add("name", s1);
        params.add("group", s2);
        params.add("m", s);
        params.add("p", s);
        params.add("flavor", "jpwx198");
        AsyncHttpRequest request = new AsyncHttpPost(s4);
        request.setTimeout(3000);
        request.setBody(new UrlEncodedFormBody(params));
        // On any failure the parsed object is null, and handleActiveResult then just clears
        // activating.
        AsyncHttpClient.getDefaultInstance().execute(request, new JSONObjectParser(), new AsyncHttpClient.RequestCallbackBase() {
            @Override
            public void onCompleted(Exception e1, Object o, Object o1) {
                AsyncHttpResponse response = (AsyncHttpResponse) o;
                JSONObject object = (JSONObject) o1;
                AppContext.handleActiveResult(AppContext.this, object);
            }
        });
    }

    public void setActKeyDate(String s) {
        "Application".concat("_sp");
        "setActKeyDate:".concat(s);
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putString("TAG_DEVICE_UUKEYDATE", s).commit();
    }

    /**
     * Saves only when a device address is already stored; a null or empty name is stored as "".
     */
    public void setDeviceName(String s) {
        String s1 = getDeviceAddress();
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        if (TextUtils.isEmpty(s1)) {
            return;
        }
        getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0).edit().putString("TAG_DEVICE_NAME", s)
                .commit();
    }

    public int getUsbMaxUsed() {
        if (usbUsedMax == -1) {
            usbUsedMax = getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0).getInt("TAG_DEVICE_USBUSED_MAX", 0);
        }
        return usbUsedMax;
    }

    public int getUsbUsed() {
        if (usbUsed == -1) {
            usbUsed = getSharedPreferences(getString(com.jstar.plus.R.string.app_name), 0).getInt("TAG_DEVICE_USBUSED", 0);
        }
        return usbUsed;
    }

    /**
     * Reads the stored count lazily, with 50 as the default when none was stored.
     */
    public int getRunCount() {
        if (deviceRunCount == -1) {
            deviceRunCount = getIntPref("device_run_count", 50);
        }
        return deviceRunCount;
    }

    public final void notifyRunCount() {
        RunCountListener listener = runCountListener;
        if (listener != null) {
            ((OfflineGridActivity.RunCountHandler) listener).onRunCountChanged();
        }
    }

    /**
     * Goes only to logListener with CRLF appended; with no listener the message is dropped.
     */
    public void log(String s) {
        if (s == null) {
            return;
        }
        LogListener listener = this.logListener;
        if (listener != null) {
            listener.onLog(s + "\r\n");
        }
    }

    /**
     * Keeps only the digits and returns 0 for empty text, text without digits or a non-digit
     * result; for example "A12" gives 12.
     */
    public static int parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String digits = NumberUtil.extractDigits(text);
        if (TextUtils.isEmpty(digits)) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(digits)) {
            return Integer.valueOf(digits);
        }
        return 0;
    }

    /**
     * Like openFlashActivity, but it opens RegActivity with the extra autostart set to true.
     */
    public void openRegActivity() {
        Activity activity = currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AppContext.currentActivity, RegActivity.class);
                    intent.putExtra("autostart", true);
                    AppContext.currentActivity.startActivity(intent);
                    AppContext.currentActivity.finish();
                }
            });
        }
    }

    // Converts a little-endian int address as returned by WifiInfo into dotted form
    public static String intToIp(long l) {
        // Each byte is masked after shifting, so the sign extension of a negative int does not
        // matter. For example, 0x0100A8C0 gives 192.168.0.1.
        return (l & 0xffL) + "." + (l >> 8 & 0xffL) + "." + (l >> 16 & 0xffL) + "." + (l >> 24 & 0xffL);
    }

    public void dispatchPickup(long l) {
        onPickUp(l);
    }

    // Digits pass through; with prefixes enabled a leading A/B maps to 10/11, otherwise only the digits are kept
    public static String normalizeCode(String s, boolean prefixes) {
        // Example: "A0005" with prefixes gives "100005". "X12" without prefixes keeps only its
        // digits and gives "12".
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        if (TextUtils.isDigitsOnly(s)) {
            return s;
        }
        if (prefixes) {
            if (s.startsWith("A")) {
                return "10" + s.substring(1);
            }
            if (s.startsWith("B")) {
                return "11" + s.substring(1);
            }
        }
        String s1 = NumberUtil.extractDigits(s);
        if (TextUtils.isDigitsOnly(s1)) {
            return s1;
        }
        return "0";
    }

    public static String getBizTitle(Context context) {
        return context.getSharedPreferences(context.getString(com.jstar.plus.R.string.app_name), 0)
                .getString("biz_title", "");
    }

    public void setTodayCount(int count) {
        putIntPref(getTodayKey(), count);
    }

    public void onSerialData(String s) {
        processData(s);
    }

    /**
     * Decodes with the platform default charset; null input or a failed decode is ignored.
     */
    public void onSerialData(byte[] bs) {
        if (bs == null) {
            return;
        }
        String s;
        try {
            s = new String(bs);
        } catch (Exception e1) {
            return;
        }
        processData(s);
    }

    /**
     * Acts only on a rooted device. The "reboot_system" counter goes 1, 2, 3 on successive calls;
     * on the fourth call it is reset to 0 and the warning toast is shown.
     */
    public final void checkReboot() {
        if (DeviceUtils.isRoot()) {
            int count = getIntPref("reboot_system", 0);
            if (count > 2) {
                putIntPref("reboot_system", 0);
                showToast("\u65e0\u6cd5\u68c0\u6d4b\u5230\u5c55\u53f0\u8bbe\u5907\u6570\u636e\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u662f\u5426\u6b63\u5e38\u5de5\u4f5c");
                return;
            }
            count++;
            putIntPref("reboot_system", count);
        }
    }

    public void addUsbUsed(int amount) {
        setUsbUsed(getUsbUsed() + amount);
    }

    /**
     * Acts only in the xls model. reconnect closes the current socket first. A new socket is
     * opened only when none is held and a room id exists, using the wshost preference (default
     * ServerConfig.wsHost) and wsport (default 7272).
     */
    public static void connectWebSocket(boolean reconnect) {
        if (instance.isXlsModel()) {
            if (reconnect) {
                closeWebSocket();
            }
            if (webSocket == null) {
                String s1 = getStringPref("wshost", ServerConfig.wsHost);
                int port = getIntPref("wsport", 7272);
                if (!TextUtils.isEmpty(getRoomId())) {
                    AsyncHttpClient.getDefaultInstance().websocket("ws://" + s1 + ":" + port, "ws", webSocketCallback);
                }
            }
        }
    }

    public void setPickListener(PickListener listener) {
        pickListener = listener;
    }

    public void setGoodsPickListener(GoodsPickListener listener) {
        goodsPickListener = listener;
    }

    public void setUsbPickListener(UsbPickHandler usbPickListener) {
        this.usbPickListener = usbPickListener;
    }

    public void setDataListener(DataCallback serialDataListener) {
        this.serialDataListener = serialDataListener;
    }

    public void setWeightListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Every OK reply is first forwarded raw to serialDataListener. The TYP, WKM, PTM and HUB
     * replies carry one character at index 5, so they need at least six characters. When
     * lastCommand names the matching query, the queue head is popped so the next query goes out.
     */
    public final void handleResponse(Object o) {
        if (o == null) {
            return;
        }
        String s = o.toString();
        DataCallback listener = this.serialDataListener;
        if (listener != null) {
            listener.fireData(s);
        }
        if (s.startsWith("OKTYP")) {
            String s1 = s.substring(5, 6);
            if (debugEnabled) {
                log("OKTYP: " + s1);
            }
            AdGoods goods = adGoods;
            if (goods != null) {
                // For example, OKTYP2 sets TYPx to 2 and passes "2" to setType.
                goods.data.config.TYPx = parseNumber(s1);
                adGoods.data.config.setType(s1);
                String last = this.lastCommand;
                if (last != null && last.startsWith("INQTYP")) {
                    commandQueue.removeAt(0);
                }
            }
        }
        if (s.startsWith("OKWKM")) {
            String s1 = s.substring(5, 6);
            if (debugEnabled) {
                log("OKWKM: " + s1);
            }
            AdGoods goods = adGoods;
            if (goods != null) {
                goods.data.config.WKMx = parseNumber(s1);
                String last = this.lastCommand;
                if (last != null && last.startsWith("INQWKM")) {
                    commandQueue.removeAt(0);
                }
            }
        }
        if (s.startsWith("OKPTM")) {
            String s1 = s.substring(5, 6);
            if (debugEnabled) {
                log("OKPTM: " + s1);
            }
            AdGoods goods = adGoods;
            if (goods != null) {
                goods.data.config.PTMx = parseNumber(s1);
                String last = this.lastCommand;
                if (last != null && last.startsWith("INQPTM")) {
                    commandQueue.removeAt(0);
                }
            }
        }
        if (s.startsWith("OKHUB")) {
            String s1 = s.substring(5, 6);
            if (adGoods != null) {
                int hub = parseNumber(s1);
                adGoods.data.runer.ResetHub(hub, 1);
                String last = this.lastCommand;
                if (last != null && last.startsWith("INQHUB")) {
                    commandQueue.removeAt(0);
                }
            }
        }
        if (s.startsWith("OKCHGWT")) {
            ScaleListener scale = scaleListener;
            if (scale != null) {
                scale.onResponse(s);
            }
        } else if (s.startsWith("OKGETWT")) {
            ScaleListener scale = scaleListener;
            if (scale != null) {
                scale.onResponse(s);
            }
        }
        if (s.startsWith("OKDISWT")) {
            ScaleListener scale = scaleListener;
            if (scale != null) {
                scale.onResponse(s);
            }
        }
        if (s.startsWith("OKDSN")) {
            // The character at index 6 is the hub and everything from index 8 is the count, each
            // reduced to digits by parseNumber; the reply also marks the DSN query as answered.
            int hub = parseNumber(s.substring(6, 7));
            int count = parseNumber(s.substring(8));
            if (adGoods != null) {
                adGoods.data.runer.ResetHub(hub, count);
            }
            dsnReceived = true;
        }
        // Any reply other than OKCHK triggers an immediate heartbeat, so the next queued query is
        // sent without waiting for the timer.
        if (!s.startsWith("OKCHK")) {
            handler.sendEmptyMessage(26214);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    public void restartApp() {
        Intent intent = new Intent(getApplicationContext(), FlashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        sendBroadcast(new Intent("android.intent.action.APP_REBOOT"));
    }

    public static String getBizCode(Context context) {
        return context.getSharedPreferences(context.getString(com.jstar.plus.R.string.app_name), 0)
                .getString("biz_code", "");
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk when the call
     * returns.
     */
    public static void putIntPref(String s, int value) {
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putInt(s, value).commit();
    }

    public static void putStringPref(String s, String s1) {
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putString(s, s1).commit();
    }

    /**
     * Updates the cached count and the stored count together, so getRunCount does not need to read
     * it again.
     */
    public void setRunCountAndSave(int count) {
        deviceRunCount = count;
        putIntPref("device_run_count", count);
    }

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public void setSerialStatusListener(SerialStatusListener serialStatusListener) {
        this.serialStatusListener = serialStatusListener;
    }

    /**
     * Broadcasts type "pickdown" in every model, but only the xls and usb models notify listeners,
     * and pickListener and scaleListener are not told about put-downs.
     */
    public final void onPickDown(long l) {
        Intent intent = new Intent();
        intent.setAction("ACTION_JSTAR_SERIAL_DATA");
        intent.putExtra("type", "pickdown");
        intent.putExtra("no", l);
        sendBroadcast(intent);
        if (isXlsModel()) {
            GoodsPickListener goods = goodsPickListener;
            if (goods != null) {
                goods.onPickDown(l);
            }
        }
        if (isUsbModel()) {
            UsbPickHandler usb = this.usbPickListener;
            if (usb != null) {
                usb.onPickDown(l);
            }
            GoodsPickListener goods = goodsPickListener;
            if (goods != null) {
                goods.onPickDown(l);
            }
        }
    }

    /**
     * Like setUsbMaxUsed, it commits the value before updating the cache.
     */
    public void setUsbUsed(int used) {
        "Application".concat("_sp");
        String s1 = "setUsbUsed:" + used;
        Context applicationContext = instance.getApplicationContext();
        applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name), 0)
                .edit().putInt("TAG_DEVICE_USBUSED", used).commit();
        usbUsed = used;
    }

    public static String getStringPref(Context context, String s) {
        return context.getSharedPreferences(context.getString(com.jstar.plus.R.string.app_name), 0).getString(s, "");
    }

    public static String getStringPref(String s, String s1) {
        Context applicationContext = instance.getApplicationContext();
        return applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name),
                0).getString(s, s1);
    }

    public static int getIntPref(String s, int defaultValue) {
        Context applicationContext = instance.getApplicationContext();
        return applicationContext.getSharedPreferences(applicationContext.getString(com.jstar.plus.R.string.app_name),
                0).getInt(s, defaultValue);
    }

    public static void putStringPref(Context context, String s, String s1) {
        context.getSharedPreferences(context.getString(com.jstar.plus.R.string.app_name), 0).edit().putString(s, s1)
                .commit();
    }

    /**
     * Opens RegActivity and returns false when either the stored mobile or the room id is empty.
     */
    public boolean requireRegistered(Context context) {
        boolean empty = TextUtils.isEmpty(getRoomId());
        if (TextUtils.isEmpty(getStringPref(this, "USER_MOBILE")) ? true : empty) {
            context.startActivity(new Intent(context, RegActivity.class));
            return false;
        }
        return true;
    }

    // Resolves the local IP and, when requested, restarts adbd listening on TCP port 5555 through su
    public void openAdb(boolean enable) {
        if (this.adbEnabled) {
            return;
        }
        // Queues a retry in three seconds with the same enable flag. If this attempt returns early
        // or fails, the retry calls again until one attempt sets adbEnabled.
        Message message = handler.obtainMessage(26248, enable ? 1 : 0, 0, Integer.valueOf(0));
        handler.sendMessageDelayed(message, 3000L);
        DataOutputStream stream = null;
        try {
            localIp = intToIp((long) ((WifiManager) getApplicationContext().getSystemService("wifi")).getConnectionInfo()
                    .getIpAddress());
            if (localIp.equalsIgnoreCase("0.0.0.0")) {
                localIp = DeviceUtils.getIpAddress();
                if (localIp == null) {
                    return;
                }
            }
            if (localIp.equalsIgnoreCase("127.0.0.1")) {
                localIp = DeviceUtils.getIpAddress();
                if (localIp == null) {
                    return;
                }
            }
            // The commands are written to the su process's input and flushed, and the process is
            // not waited for. With enable false only the address is resolved and adbEnabled is
            // set.
            if (enable) {
                Process process = Runtime.getRuntime().exec("su");
                stream = new DataOutputStream(process.getOutputStream());
                stream.writeBytes("setprop service.adb.tcp.port 5555\n");
                stream.writeBytes("stop adbd\n");
                stream.writeBytes("start adbd\n");
                stream.flush();
            }
            this.adbEnabled = true;
        } catch (IOException e1) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {}
            }
        }
    }

    /**
     * Clears activating on every path, including a null result and a swallowed exception.
     */
    public final void handleActiveResult(JSONObject object) {
        if (object == null) {
            activating = false;
            return;
        }
        try {
            if (object.getInt("success") == 1) {
                JSONObject jsonObject = object.getJSONObject("data");
                // On success it stores the room id, name and group, and the customer id becomes
                // the user's id when cid is present.
                setRoomId(Long.valueOf(jsonObject.getLong("roomid")).toString());
                putStringPref("DEVICE_NAME", jsonObject.getString("name"));
                putStringPref("DEVICE_GROUP", jsonObject.getString("group"));
                boolean has = jsonObject.has("auth_over");
                String s = "";
                if (has) {
                    putStringPref("auth_over", jsonObject.optString("auth_over", ""));
                }
                if (jsonObject.has("cid")) {
                    String s1 = jsonObject.optString("cid", "0");
                    user.user_id = s1;
                }
                int count = instance.getRunCount();
                JSONObject object1 = jsonObject.optJSONObject("extinfo");
                String s1;
                String s2;
                if (object1 != null) {
                    s1 = object1.optString("addr", "");
                    s2 = object1.optString("start_date", "");
                    s = object1.optString("expiry_date", "");
                    // The extinfo value c replaces the current count only when it is non-zero; for
                    // example, a cached 50 with c=200 becomes 200, and with c=0 it stays 50.
                    int optInt = object1.optInt("c", count);
                    if (optInt != 0) {
                        count = optInt;
                    }
                } else {
                    s1 = "";
                    s2 = "";
                }
                putStringPref(this, "device_addr", s1);
                putStringPref(this, "device_start_date", s2);
                putStringPref(this, "device_expiry_date", s);
                instance.setRunCountAndSave(count);
                user.expiry_date = s;
                user.start_date = s2;
                user.device_addr = s1;
                new UserPreferences(this).saveUser(user);
                // A user who cannot be used forces the stored count to 0, so the listener is
                // notified only when runs remain.
                if (!user.canUsed()) {
                    instance.setRunCountAndSave(0);
                    count = 0;
                }
                String s3 = "device-run-count: " + count;
                if (count > 0) {
                    notifyRunCount();
                }
            }
        } catch (JSONException e1) {} catch (Exception e1) {
            e1.printStackTrace();
        }
        activating = false;
    }

    public void setRunCountListener(RunCountListener listener) {
        runCountListener = listener;
    }

    public static boolean isAvailable() {
        return true;
    }

    public void release() {}

    public void onUnknownData() {}

    public void refresh() {}

    // Reopens the hub's serial port named by the config, queues the hub queries and restarts the heartbeat
    public void onReset() {
        // Does nothing until hub config has been loaded into adGoods.
        AdGoods goods = adGoods;
        if (goods == null) {
            return;
        }
        AdGoodConfig config = goods.data.config;
        Intent intent = new Intent(this, SerialService.class);
        // The service is stopped before it is started, so it restarts and reads the new port
        // extras.
        stopService(intent);
        intent.putExtra("serial_id", config.serial_id);
        intent.putExtra("serial_num", config.serial_num);
        intent.putExtra("baudrate", config.serial_btl);
        startService(intent);
        serialOnline = false;
        heartOfflineCount = 0;
        dsnReceived = false;
        commandQueue.clear();
        // Queries take keys 0 to 4; SparseArray keeps keys sorted, so valueAt(0) always gives the
        // earliest remaining query in this order.
        String[] queries = {"INQTYP", "INQWKM", "INQPTM", "INQHUB", "INQDSN"};
        for (int i = 0; i < queries.length; i++) {
            commandQueue.put(i, queries[i]);
        }
        // Restarts the heartbeat timer. Because serialOnline is now false, the first ticks send
        // INQCHK, and queries start only after the hub answers.
        handler.removeMessages(26214);
        handler.sendEmptyMessageDelayed(26214, heartbeatInterval);
    }

    public void setConnectionListener(OnSerialPortDataListener listener) {
        connectionListener = listener;
    }

    /**
     * The dispatch code casts these listeners to OfflineGridActivity's handlers, so any other
     * implementation causes a ClassCastException when an event arrives.
     */
    public interface RunCountListener {}

    public interface SerialStatusListener {}

    public interface GridListener {
        void onDeviceConnected(String message);

        void onDeviceUnlinked();
    }

    // USB import (ConfigHubInterfaceActivity's buttons): UsbUpdateManager reads /jstarapp and /SIES in
    // the usb model, UsbImporter reads /IIES in the xls model. usbImported: this stick's /IIES is in;
    // usbSynced: this insertion's /SIES is synced; usbApkAllowed: an APK from the stick may be
    // installed; usbMounted: a stick was mounted.
    public static boolean usbImported = false;
    public static boolean usbMounted = false;
    public static boolean usbApkAllowed = false;
    public static boolean usbSynced = false;

    // The "startup" pref (1 online, 0 offline) kept in "startup_reinstall" across an APK install.
    public static String getStartupMode() {
        // Gives "-1" when the preference was never stored.
        return String.valueOf(getStartup());
    }

    /**
     * Needs a current activity. The usb model reports usage through UsbUpdateManager, the xls
     * model goes through UsbImporter, and other models do nothing; both report to the same
     * listener.
     */
    public void loadUSBData() {
        Activity activity = currentActivity;
        if (activity == null) {
            return;
        }
        UsbStatusListener status = new UsbStatusListener();
        if (isUsbModel()) {
            unnamed.UsbUpdateManager manager = new unnamed.UsbUpdateManager(activity);
            manager.listener = status;
            manager.reportUsage();
        } else if (isXlsModel()) {
            unnamed.UsbImporter importer = new unnamed.UsbImporter(activity);
            importer.listener = status;
            importer.logMemory();
        }
    }

    // reload: import again a stick already imported, even when its files are unchanged.
    public void onLoadUSBDataConfig(boolean reload) {
        // Clearing the stored change times together with the flags makes the importer treat every
        // file on the stick as changed.
        if (reload) {
            usbImported = false;
            usbSynced = false;
            putStringPref("uDiskFileLastChangeTimes", "");
        }
        loadUSBData();
    }

    // Shows the import's messages; when the USB licence is used up, opens the activation screen.
    public static class UsbStatusListener implements unnamed.UsbImporter.Listener, unnamed.UsbUpdateManager.SyncListener {
        public void onMessage(String str) {
            showToast(str);
        }

        public void onStatus(String message) {
            showToast(message);
        }

        public void onProgress(String status) {
            showToast(status);
        }

        public void onError(String error) {
            showToast(error);
        }

        /**
         * Opens FlashActivity in place of the current activity once the import completes.
         */
        public void onFinish() {
            instance.openFlashActivity();
        }

        /**
         * The lifecycle callbacks only add a line to the app log that getAppLog returns.
         */
        public void onStart() {
            appendLog("USB import started");
        }

        public void onReady() {
            appendLog("USB import ready");
        }

        public void onCleared() {
            appendLog("USB import: no product updated");
        }

        public void onFinished() {
            appendLog("USB import finished");
        }
    }
}
