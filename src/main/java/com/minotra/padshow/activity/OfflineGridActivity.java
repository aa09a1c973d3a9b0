/*
 * Runs one full-screen player that moves between three states: the idle ad loop, a single
 * product's media with its info panel, and a touchable product grid. Hub pick-up and put-down
 * codes, grid taps, touches and the back key change playState. The main-thread handler delivers
 * the delayed messages that return to idle, reload data, step the idle loop and clear the status
 * line. Shared fields such as currentGood, pendingGood, pendingVideoUrl and playStart carry state
 * between the video callbacks and these changes, and savePlayTime runs before every media switch
 * so elapsed time is credited to playPid. onCreate registers listeners on many singletons, and
 * onDestroy removes each one only if it still points at this instance.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdDefaultMeta;
import com.minotra.sharedme.bean.AdDefaults;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdPreferencesMeta;
import com.minotra.sharedme.bean.AdProductChanged;
import com.minotra.sharedme.bean.AdProductMeta;
import com.minotra.sharedme.bean.AdProductOrderMeta;
import com.minotra.sharedme.bean.AdTimerMeta;
import com.minotra.sharedme.bean.AdTimers;
import com.minotra.sharedme.bean.AdTipMeta;
import com.minotra.sharedme.bean.AdUpgradeMeta;
import com.minotra.sharedme.bean.AdVideo;
import com.minotra.sharedme.bean.AdVideoUrlModel;
import com.minotra.sharedme.bean.AutoPlayLoop;
import com.minotra.sharedme.bean.ClickedTotal;
import com.minotra.sharedme.bean.ConfigDeviceMeta;
import com.minotra.sharedme.bean.SerialMeta;
import com.minotra.sharedme.bean.VideoPlayTotal;
import com.minotra.sharedme.receiver.FinishBroadcastReceiver;
import com.services.SerialService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApkDownloader;
import unnamed.GoodsPickListener;
import unnamed.ImageLoader;
import unnamed.ImageUtils;
import unnamed.LocalServer;
import unnamed.LogListener;
import unnamed.OfflineGridConfigListener;
import unnamed.OfflineLongClickListener;
import unnamed.OfflineQrCloseListener;
import unnamed.ProductChangedListener;

/**
 * Main kiosk screen: loops the idle ads, shows the product picked up from the sensor hub (video or
 * image / html / web page with its name, price, description and QR code) and returns to the ads on
 * put-down or after config.timeback. Locked while the xls run count is 0 or below.
 */
public class OfflineGridActivity extends Activity {

    public static final int MSG_START_PLAY = 4096;   // timeback elapsed: back to the idle ads
    public static final int MSG_RELOAD = 4097;       // products / config changed
    public static final int MSG_NEXT_IDLE = 4098;    // next idle item (image shown long enough, or retry)
    /**
     * Sent by showStatus with a delay; handling it hides the status line again.
     */
    public static final int MSG_CLEAR_STATUS = 4099;

    /**
     * STATE_IDLE also covers the locked screen; STATE_PRODUCT is set only by showProduct and
     * STATE_GRID only by showGrid.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PRODUCT = 1;
    public static final int STATE_GRID = 2;

    /**
     * Keys under which contentListener is registered with the ad metas and the product metas;
     * onDestroy removes an entry only if it still maps to this listener.
     */
    public static final int DOWNLOAD_ID_ADS = 1048576;
    public static final int DOWNLOAD_ID_PRODUCTS = 1048577;
    /**
     * An idle image stays on screen 10 * 1000 = 10000 ms before MSG_NEXT_IDLE advances the loop.
     */
    public static final long IMAGE_SHOW_MILLIS = 10 * 1000;
    /**
     * Shown when nextIdlePath finds nothing playable; playIdle compares tipText with it so that
     * only this tip is cleared once content appears.
     */
    public static final String TIP_NO_CONFIG = "请登录后台配置本设备";

    /**
     * Bound to the main looper, so every branch runs on the UI thread. Each branch first removes
     * other queued messages with its own code, so a burst of identical sends collapses into one
     * run.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_PLAY) {
                handler.removeMessages(msg.what);
                // A timeback that fires while already idle is ignored.
                if (playState != STATE_IDLE) {
                    backToIdle();
                }
            }
            if (msg.what == MSG_RELOAD) {
                handler.removeMessages(msg.what);
                reloadData();
            }
            if (msg.what == MSG_NEXT_IDLE) {
                handler.removeMessages(msg.what);
                // A step that arrives after a product or the grid took over is dropped, so the
                // idle loop never replaces them.
                if (playState == STATE_IDLE) {
                    playIdle();
                }
            }
            // showStatus("", 0) removes any other pending clear on the UI thread itself.
            if (msg.what == MSG_CLEAR_STATUS) {
                showStatus("", 0);
            }
            super.handleMessage(msg);
        }
    };

    public class LinkState {
        // Set while the screen is not in front: link events are then ignored.
        public boolean suspended = false;
    }

    public LinkState linkState = new LinkState();
    /**
     * Counts lost heartbeats while the screen is in front; onLinkLost reopens the serial port on
     * every third one and resets it to 0.
     */
    public int reconnectCount = 0;
    /**
     * Receives the device linked and unlinked notifications from the serial status handler and
     * onLinkLost.
     */
    public OfflineGridCallback gridCallback = new OfflineGridCallback(this);

    public VideoView videoView;
    public ImageView imageView;
    public WebView webView;
    public GridView gridView;
    public FrameLayout mediaLayout;
    public LinearLayout productPanel;
    public TextView tipView;
    public TextView statusView;
    public TextView logView;
    public ProductAdapter productAdapter;
    public ImageLoader imageLoader;
    public FinishBroadcastReceiver finishReceiver;

    /**
     * Read by the handler, the video listeners, touch handling and reloadData to decide whether
     * idle, product or grid logic applies.
     */
    public int playState = STATE_IDLE;
    /**
     * Set only by refreshRunCount; while true, picks, grid taps, back, touches and idle play all
     * do nothing.
     */
    public boolean locked = false;
    /**
     * Product on screen, null while idle; a put-down only acts when its code maps to this same
     * object.
     */
    public AdGood currentGood = null;
    /**
     * A product lifted while another's video plays in multi-video mode. It is shown when that
     * video completes or the current product is put down, and cleared if it is put down itself
     * first.
     */
    public AdGood pendingGood = null;
    /**
     * True while the shown product is held: completionListener then replays its video. A grid tap
     * sets it false, so a grid product's video plays once and returns to idle.
     */
    public boolean productLifted = false;
    /**
     * URL of the download the shown product waits for; the download callbacks react only to this
     * URL.
     */
    public String pendingVideoUrl = null;
    /**
     * Last path given to playVideo; showProduct clears it so a replay never loops the previous
     * product's video.
     */
    public String currentVideoPath = null;
    /**
     * Cycles 0, 1, 2 through flash video, default ads and autoplay in nextIdlePath.
     */
    public int idleStep = 0;
    /**
     * Starts at -1 so the first timed ad picked is index 0.
     */
    public int timedIndex = -1;
    /**
     * Time in ms when the current video started, 0 when nothing is being counted; savePlayTime
     * reads and zeroes it so each stretch is credited once.
     */
    public long playStart = 0;
    /**
     * Id that play time is credited to; "0" stands for the idle loop.
     */
    public String playPid = "0";
    public String tipText = "";
    /**
     * Set on the first upgrade request; later requests are ignored until the downloader reports
     * status 1.
     */
    public boolean downloadInProgress = false;
    /**
     * Key used both to register and to remove this activity's AdVideo download callback.
     */
    public String videoTag = "OfflineGridActivity";

    public SerialStatusHandler serialStatusHandler = new SerialStatusHandler(this);
    public RunCountHandler runCountHandler = new RunCountHandler(this);
    public PickHandler pickHandler = new PickHandler(this);
    public ContentListener contentListener = new ContentListener(this);
    public OfflineGridConfigListener configListener = new OfflineGridConfigListener(this);
    public ProductChangedListener productChangedListener = new ProductChangedListener(this);
    public GridActivityListener serverListener = new GridActivityListener(this);

    /**
     * Registered with AppContext only while debug is on; it posts each line to the UI thread
     * before touching logView.
     */
    public LogListener logListener = new LogListener() {
        @Override
        public void onLog(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appendLog(text);
                }
            });
        }
    };

    /**
     * A change in product order schedules a reload 1 s later; several changes inside that second
     * end in one reload because the handler removes the other queued MSG_RELOAD messages.
     */
    public AdProductOrderMeta.IProductOrderCallback orderCallback = new AdProductOrderMeta.IProductOrderCallback() {
        @Override
        public void onFireProductChanged() {
            handler.sendEmptyMessageDelayed(MSG_RELOAD, 1000L);
        }
    };

    /**
     * Hub pick codes from the serial meta go to pickHandler, which moves them onto the UI thread.
     */
    public SerialMeta.ISerialMetaCallback serialMetaCallback = new SerialMeta.ISerialMetaCallback() {
        @Override
        public void onRevSerialPickupData(String device_uri, long serial) {
            pickHandler.onPickUp(serial);
        }

        @Override
        public void onRevSerialPickdownData(String device_uri, long serial) {
            pickHandler.onPickDown(serial);
        }
    };

    public AdTipMeta.ITipCallback tipCallback = new AdTipMeta.ITipCallback() {
        @Override
        public void onFireTip(String tip) {
            showTip(tip);
        }
    };

    /**
     * Starts at most one apk download at a time and shows each of its status texts as a tip.
     */
    public AdUpgradeMeta.IUpgradeCallback upgradeCallback = new AdUpgradeMeta.IUpgradeCallback() {
        @Override
        public void onFireUpgrade(String url) {
            if (downloadInProgress) {
                return;
            }
            downloadInProgress = true;
            ApkDownloader apkDownloader = new ApkDownloader(getApplicationContext(), url);
            apkDownloader.callback = new ApkDownloader.Callback() {
                @Override
                public void onStatus(int ret, String text) {
                    // Only status 1 releases the guard; other statuses just show their text.
                    if (ret == 1) {
                        downloadInProgress = false;
                    }
                    showTip(text);
                }
            };
            apkDownloader.start();
        }
    };

    public AdVideo.IDownloadCallback videoDownloadCallback = new AdVideo.IDownloadCallback() {
        @Override
        public void onStart(String url, String fileName) {
        }

        @Override
        public void onProgress(String url, String fileName, String progressText) {
            // Progress is shown only for the video the current product waits for, not for other
            // downloads.
            if (url != null && url.equals(pendingVideoUrl)) {
                showTip("加载 " + progressText);
            }
        }

        @Override
        public void onProgressMsg(String url, String fileName, String msg) {
        }

        @Override
        public void onComplated(final String url, final String fileName) {
            // Posted so the state check and the playback run on the main thread, in order with the
            // other state changes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the video the shown product is waiting for is played.
                    if (playState == STATE_PRODUCT && url != null && url.equals(pendingVideoUrl)) {
                        pendingVideoUrl = null;
                        showTip("");
                        playVideo(fileName);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable throwable, String fileName) {
        }
    };

    /**
     * Play time is credited first. In a product, a deferred product wins, then a replay while the
     * product is still held, else the screen returns to idle; in idle, the loop simply advances.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            savePlayTime();
            if (playState == STATE_PRODUCT) {
                if (pendingGood != null) {
                    AdGood good = pendingGood;
                    pendingGood = null;
                    showProduct(good);
                } else if (productLifted && currentVideoPath != null) {
                    playVideo(currentVideoPath);
                } else {
                    backToIdle();
                }
            } else if (playState == STATE_IDLE) {
                playIdle();
            }
        }
    };

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Zeroing playStart means the failed stretch is never credited.
            playStart = 0;
            if (playState == STATE_IDLE) {
                // Idle play retries the next item after 3 s; a failing product video stays until
                // timeback or put-down.
                handler.sendEmptyMessageDelayed(MSG_NEXT_IDLE, 3000);
            }
            // Returning true marks the error as handled, so MediaPlayer does not call
            // completionListener for this failure.
            return true;
        }
    };

    /**
     * Assumes AppContext.adGoods is already built; onCreate and reloadData call AdGoods.init first
     * when it is null.
     */
    public static AdGoodConfig config() {
        return AppContext.adGoods.data.config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_offline_grid);
        // Built before anything below calls config().
        if (AppContext.adGoods == null) {
            AdGoods.init(this);
        }

        mediaLayout = (FrameLayout) findViewById(R.id.layout_media);
        videoView = (VideoView) findViewById(R.id.videoView);
        imageView = (ImageView) findViewById(R.id.imgView);
        webView = (WebView) findViewById(R.id.webView_product_info);
        gridView = (GridView) findViewById(R.id.grid_view);
        productPanel = (LinearLayout) findViewById(R.id.vpanel_product_info);
        tipView = (TextView) findViewById(R.id.tipInfo);
        statusView = (TextView) findViewById(R.id.statusText);
        logView = (TextView) findViewById(R.id.logTextView);
        imageLoader = new ImageLoader(getApplicationContext());

        // Listeners are attached before the first playVideo, which reloadData triggers below.
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        productAdapter = new ProductAdapter(this);
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!locked) {
                    productLifted = false;
                    showProduct(productAdapter.getItem(position));
                }
            }
        });

        findViewById(R.id.regButton).setOnLongClickListener(new OfflineLongClickListener(this));
        findViewById(R.id.big_qrcode_close).setOnClickListener(new OfflineQrCloseListener(this));

        // Each singleton holds one callback, so the instance created last receives the events;
        // onDestroy checks identity before clearing.
        AppContext.instance.setSerialStatusListener(serialStatusHandler);
        AppContext.instance.setRunCountListener(runCountHandler);
        AppContext.instance.setGoodsPickListener(pickHandler);
        ConfigDeviceMeta.getInstance().setCallback(configListener);
        AdProductChanged.getInstance().setCallback(productChangedListener);
        AdProductOrderMeta.getInstance().setCallback(orderCallback);
        SerialMeta.getInstance().setCallback(serialMetaCallback);
        AdTipMeta.getInstance().setCallback(tipCallback);
        AdUpgradeMeta.getInstance().setCallback(upgradeCallback);
        AdVideo.getInstance().setDownloadCallback(videoTag, videoDownloadCallback);
        AdFlashMeta.getInstance().setDownloadCallback(DOWNLOAD_ID_ADS, contentListener);
        AdDefaultMeta.getInstance().setDownloadCallback(DOWNLOAD_ID_ADS, contentListener);
        AdTimerMeta.getInstance().setDownloadCallback(DOWNLOAD_ID_ADS, contentListener);
        AdPreferencesMeta.getInstance().setDownloadCallback(DOWNLOAD_ID_PRODUCTS, contentListener);
        AdProductMeta.callback.put(DOWNLOAD_ID_PRODUCTS, contentListener);
        finishReceiver = new FinishBroadcastReceiver(this);

        LocalServer.getInstance().listener = serverListener;
        LocalServer.getInstance().restart();
        // Opens the hub connection when no serial service is running yet.
        if (SerialService.getInstance() == null) {
            // Reached without the start screen: open the hub's serial port here.
            AppContext.instance.onReset();
        }

        // The lock state is settled before reloadData, so a locked device never starts idle play
        // here.
        refreshRunCount();
        refreshDebugView();
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // suspended is false on the first resume after onCreate, so idle play restarts only when
        // coming back from a pause; onCreate's reloadData already started it.
        boolean returning = linkState.suspended;
        linkState.suspended = false;
        refreshDebugView();
        refreshRunCount();
        // A video that kept playing is not restarted, and a locked or busy screen is left alone.
        if (returning && !locked && playState == STATE_IDLE && !videoView.isPlaying()) {
            playIdle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, onLinkLost stops counting reconnects.
        linkState.suspended = true;
    }

    @Override
    public void onDestroy() {
        AppContext context = AppContext.instance;
        // Each listener is cleared only if it is still ours, so a newer instance's registrations
        // survive this one's teardown.
        if (context.serialStatusListener == serialStatusHandler) {
            context.setSerialStatusListener(null);
        }
        if (context.runCountListener == runCountHandler) {
            context.setRunCountListener(null);
        }
        if (context.goodsPickListener == pickHandler) {
            context.setGoodsPickListener(null);
        }
        if (context.logListener == logListener) {
            context.setLogListener(null);
        }
        if (ConfigDeviceMeta.getInstance().callback == configListener) {
            ConfigDeviceMeta.getInstance().setCallback(null);
        }
        if (AdProductChanged.getInstance().callback == productChangedListener) {
            AdProductChanged.getInstance().setCallback(null);
        }
        if (AdProductOrderMeta.getInstance().callback == orderCallback) {
            AdProductOrderMeta.getInstance().setCallback(null);
        }
        if (SerialMeta.getInstance().callback == serialMetaCallback) {
            SerialMeta.getInstance().setCallback(null);
        }
        if (AdTipMeta.getInstance().callback == tipCallback) {
            AdTipMeta.getInstance().setCallback(null);
        }
        if (AdUpgradeMeta.getInstance().callback == upgradeCallback) {
            AdUpgradeMeta.getInstance().setCallback(null);
        }
        // The AdVideo entry is removed by tag without an identity check.
        AdVideo.getInstance().callback.remove(videoTag);
        if (AdFlashMeta.callback.get(DOWNLOAD_ID_ADS) == contentListener) {
            AdFlashMeta.callback.remove(DOWNLOAD_ID_ADS);
        }
        if (AdDefaultMeta.callback.get(DOWNLOAD_ID_ADS) == contentListener) {
            AdDefaultMeta.callback.remove(DOWNLOAD_ID_ADS);
        }
        if (AdTimerMeta.callback.get(DOWNLOAD_ID_ADS) == contentListener) {
            AdTimerMeta.callback.remove(DOWNLOAD_ID_ADS);
        }
        if (AdPreferencesMeta.callback.get(DOWNLOAD_ID_PRODUCTS) == contentListener) {
            AdPreferencesMeta.callback.remove(DOWNLOAD_ID_PRODUCTS);
        }
        if (AdProductMeta.callback.get(DOWNLOAD_ID_PRODUCTS) == contentListener) {
            AdProductMeta.callback.remove(DOWNLOAD_ID_PRODUCTS);
        }
        if (LocalServer.getInstance().listener == serverListener) {
            LocalServer.getInstance().listener = null;
        }
        // A receiver that is no longer registered makes unregisterReceiver throw; that case is
        // swallowed.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            // already unregistered by the receiver itself
        }
        // Dropping every pending message and runnable keeps timers from running against destroyed
        // views.
        handler.removeCallbacksAndMessages(null);
        // Play time is credited before playback stops.
        savePlayTime();
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reacts on finger-up only. Idle with the grid option opens the grid, while a product or
        // the grid restarts its timeback.
        if (event.getAction() == MotionEvent.ACTION_UP && !locked) {
            if (playState == STATE_IDLE && config().IsShowProductGrid) {
                showGrid();
            } else if (playState != STATE_IDLE) {
                resetTimeback();
            }
        }
        // The event is always passed on, so a tap in the grid also reaches its item click listener
        // after the timeback restart.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playState != STATE_IDLE && !locked) {
                backToIdle();
            }
            // Back is always consumed, so it never finishes the activity; it only leaves a product
            // or the grid.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Pick-up of hub code n: shows the product paired to that serial index. */
    public final void onItemPickedUp(long code) {
        if (AppContext.debugEnabled) {
            appendLog(String.format("拿起物品：%d\r\n", code));
        }
        // Logging happens even when locked; the pick itself is ignored.
        if (locked) {
            return;
        }
        // Codes with no paired product are ignored.
        AdGood good = AppContext.adGoods.data.getProductBySerialIndex(code);
        if (good == null) {
            return;
        }
        // Set even when the product is deferred, so it counts as held when it is shown later.
        productLifted = true;
        // pickup_mult_video_model 0 switches at once; otherwise the new product follows the current video.
        if (playState == STATE_PRODUCT && currentGood != null && currentGood != good
                && config().pickup_mult_video_model != 0 && videoView.isPlaying()) {
            // Example: A's video plays with pickup_mult_video_model 1, B is lifted; B waits here,
            // A's timeback restarts, and completionListener shows B when A's video ends. Lifting A
            // again skips this branch and restarts A.
            pendingGood = good;
            resetTimeback();
            return;
        }
        showProduct(good);
    }

    /** Put-down of hub code n: closes its product unless pickdown_not_do_close_video is set. */
    public final void onItemPutDown(long code) {
        if (AppContext.debugEnabled) {
            appendLog(String.format("放下物品：%d\r\n", code));
        }
        if (locked) {
            return;
        }
        AdGood good = AppContext.adGoods.data.getProductBySerialIndex(code);
        // A deferred product that is put down before it was shown is dropped.
        if (good != null && good == pendingGood) {
            pendingGood = null;
        }
        // Only putting down the product on screen closes anything.
        if (playState != STATE_PRODUCT || good == null || good != currentGood) {
            return;
        }
        productLifted = false;
        // With the flag set, the product stays until its video ends or timeback fires;
        // productLifted is already false, so completion goes back to idle instead of replaying.
        if (config().pickdown_not_do_close_video == 1) {
            return;
        }
        if (pendingGood != null) {
            AdGood next = pendingGood;
            pendingGood = null;
            showProduct(next);
        } else {
            backToIdle();
        }
    }

    public final void showProduct(final AdGood good) {
        if (good == null) {
            return;
        }
        // Stops the idle timer so an image step cannot replace the product.
        handler.removeMessages(MSG_NEXT_IDLE);
        // Credits the previous item's play time before playPid changes.
        savePlayTime();
        findViewById(R.id.layout_big_qrcode).setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        playState = STATE_PRODUCT;
        currentGood = good;
        playPid = good.product_id;
        // Clears any earlier download wait and replay path so only this product's media can play.
        pendingVideoUrl = null;
        currentVideoPath = null;
        resetTimeback();
        // Counted on every showing, including grid taps and repeated lifts.
        countPickup(good);
        fillProductPanel(good);

        if (config().onlyShowWebUrl) {
            // Prefers isbn when the product has a QR code, else href; Html.fromHtml turns entities
            // such as &amp; back into characters.
            String url = good.hasQrcode() ? good.isbn : good.href;
            if (!TextUtils.isEmpty(url)) {
                showWeb(Html.fromHtml(url).toString());
                return;
            }
        }
        // If onlyShowWebUrl found no URL, the html package, then the video or image, are tried in
        // that order.
        if (!TextUtils.isEmpty(good.getHtmlUrl())) {
            // The html package is fetched and unpacked off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getHtmlTmpPath runs on this worker thread; only its result goes back to the
                    // handler.
                    final String path = good.getHtmlTmpPath();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The result is dropped if another product was shown or the screen
                            // went idle meanwhile.
                            if (currentGood != good || playState != STATE_PRODUCT) {
                                return;
                            }
                            if (!TextUtils.isEmpty(path)) {
                                showWeb("file://" + path);
                            } else {
                                // No usable html path: falls back to the video or image.
                                showProductMedia(good);
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        showProductMedia(good);
    }

    public final void showProductMedia(AdGood good) {
        String video = good.getVideoUrl();
        AdVideoUrlModel model = AdVideoUrlModel.getAdVideoUrlModel(video);
        // Without a video, or with one AdVideoUrlModel cannot map, the play image is shown.
        if (TextUtils.isEmpty(video) || model == null) {
            showImage(good.getPlayImage());
            return;
        }
        // A finished download is played from its local file.
        if (model.isDone()) {
            playVideo(model.fileName);
            return;
        }
        // Not on disk yet: show the picture, download, and play when the download completes.
        showImage(good.getPlayImage());
        showTip("视频装载中...");
        // videoDownloadCallback plays the file once this exact URL completes, while the product is
        // still shown.
        pendingVideoUrl = video;
        AdVideo.getInstance().StartAdVideo(video);
    }

    public final void fillProductPanel(AdGood good) {
        AdGoodConfig config = config();
        int pos = config.vpanel_pos;
        FrameLayout.LayoutParams mediaParams = (FrameLayout.LayoutParams) mediaLayout.getLayoutParams();
        // Margins are reset first so a change of position or a hidden panel never keeps the old
        // margin.
        mediaParams.setMargins(0, 0, 0, 0);
        // Positions 0..3 put the panel right, bottom, left or top; any other value hides it and
        // leaves the media full-screen.
        if (pos < 0 || pos > 3) {
            productPanel.setVisibility(View.GONE);
            mediaLayout.setLayoutParams(mediaParams);
            return;
        }
        // Example: pos 1, VideoProductPosWidth 0, vpanel_width 200 gives a full-width panel 200
        // high at the bottom and a media bottomMargin of 200, so the video is not covered.
        int size = config.VideoProductPosWidth > 0 ? config.VideoProductPosWidth : config.vpanel_width;
        boolean side = pos == 0 || pos == 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                side ? size : ViewGroup.LayoutParams.MATCH_PARENT, side ? ViewGroup.LayoutParams.MATCH_PARENT : size);
        if (pos == 0) {
            params.gravity = Gravity.END;
            mediaParams.rightMargin = size;
        } else if (pos == 1) {
            params.gravity = Gravity.BOTTOM;
            mediaParams.bottomMargin = size;
        } else if (pos == 2) {
            params.gravity = Gravity.START;
            mediaParams.leftMargin = size;
        } else {
            params.gravity = Gravity.TOP;
            mediaParams.topMargin = size;
        }
        productPanel.setLayoutParams(params);
        productPanel.setOrientation(side ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mediaLayout.setLayoutParams(mediaParams);
        // The alpha is scaled from 0..1 to 0..255, e.g. 0.5 gives 127 after the int cast, over
        // black.
        productPanel.setBackgroundColor(config.IsShowVpanelBackground
                ? Color.argb((int) (config.VpanelBackgroundAlpha * 255), 0, 0, 0) : Color.TRANSPARENT);

        setPanelText(R.id.pd_title, config.isShowProductName ? good.name : null, config.name_textsize, config.name_color);
        setPanelText(R.id.pd_price, config.IsShowProductPrice ? good.price : null, config.price_fontsize, config.price_color);
        String desc = good.description;
        // A description made only of ".." pairs and spaces is hidden: ".... " becomes empty, while
        // "..." leaves "." and is shown.
        if (desc != null && desc.replace("..", "").trim().length() == 0) {
            desc = null;
        }
        setPanelText(R.id.pd_desc, config.isShowProductDesc ? desc : null, config.desc_textsize, config.desc_color);

        ImageView qrView = (ImageView) findViewById(R.id.pd_qrcode_image);
        // QR text falls back from isbn (when hasQrcode) to href to product_id.
        String qrText = good.hasQrcode() ? good.isbn : good.href;
        if (TextUtils.isEmpty(qrText)) {
            qrText = good.product_id;
        }
        // A QR shows when enabled and there is either a QR image or text to encode.
        if (config.IsShowProductQrcode && (good.hasQrimage() || !TextUtils.isEmpty(qrText))) {
            int width = config.getQrcodeWidth();
            int height = config.getQrcodeHeight();
            ViewGroup.LayoutParams qrParams = qrView.getLayoutParams();
            qrParams.width = width;
            qrParams.height = height;
            qrView.setLayoutParams(qrParams);
            if (good.hasQrimage()) {
                // The QR width doubles as the largest side the image is decoded to.
                setImage(qrView, good.qrimg, width);
            } else {
                qrView.setImageBitmap(ImageUtils.createQrCode(Html.fromHtml(qrText).toString(), width, height));
            }
            qrView.setVisibility(View.VISIBLE);
        } else {
            qrView.setVisibility(View.GONE);
        }
        productPanel.setVisibility(View.VISIBLE);
        // Brought to front so the panel stays above the media views.
        productPanel.bringToFront();
    }

    public final void setPanelText(int id, String text, int textSize, String color) {
        TextView view = (TextView) findViewById(id);
        // Null or empty text hides the view so it takes no room in the panel.
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        // A size of 0 or below keeps the layout's size; an empty color keeps the layout's color.
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        if (!TextUtils.isEmpty(color)) {
            view.setTextColor(ImageUtils.parseColor(color));
        }
        view.setVisibility(View.VISIBLE);
    }

    /** Counts one pick-up of the product for the hourly statistics upload (DeviceCountManager). */
    public final void countPickup(AdGood good) {
        // Products without an id are not counted.
        if (TextUtils.isEmpty(good.product_id)) {
            return;
        }
        ClickedTotal total = new ClickedTotal(good.product_id);
        // Today's totals are loaded before the one is added, so the save keeps earlier counts.
        total.loadToday();
        total.addHour(1);
        total.save();
    }

    /** Adds the time the current video played to the home ("0") or product play statistics. */
    public final void savePlayTime() {
        // 0 means nothing is being counted, so a second call in a row credits nothing.
        if (playStart <= 0) {
            return;
        }
        VideoPlayTotal total = new VideoPlayTotal(TextUtils.isEmpty(playPid) ? "0" : playPid);
        total.loadToday();
        // Example: started at 12:00:00.000 and called at 12:00:45.500, 45500 ms are added; an
        // empty playPid counts as "0".
        total.addHour(System.currentTimeMillis() - playStart);
        total.save();
        playStart = 0;
    }

    public final void resetTimeback() {
        // Removing first keeps a single pending timeback, measured from the latest call.
        handler.removeMessages(MSG_START_PLAY);
        long timeback = config().timeback;
        // Example: timeback 0 gives 30 * 1000 = 30000 ms.
        handler.sendEmptyMessageDelayed(MSG_START_PLAY, timeback > 0 ? timeback : 30 * 1000);
    }

    public final void backToIdle() {
        handler.removeMessages(MSG_START_PLAY);
        savePlayTime();
        // The download tip is cleared only if a product was waiting for its video.
        if (pendingVideoUrl != null) {
            showTip("");
        }
        currentGood = null;
        pendingGood = null;
        pendingVideoUrl = null;
        productLifted = false;
        productPanel.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        // The panel is gone, so the media layout gets its full area back.
        FrameLayout.LayoutParams mediaParams = (FrameLayout.LayoutParams) mediaLayout.getLayoutParams();
        mediaParams.setMargins(0, 0, 0, 0);
        mediaLayout.setLayoutParams(mediaParams);
        playState = STATE_IDLE;
        // The running product video is not stopped here; playIdle replaces it with the next item,
        // or stops it when nothing is playable.
        playIdle();
    }

    public final void showGrid() {
        // Without products the grid never opens and idle play continues.
        if (productAdapter.getCount() == 0) {
            return;
        }
        handler.removeMessages(MSG_NEXT_IDLE);
        savePlayTime();
        // Time is credited before the video stops; the grid then sits above the stopped media.
        videoView.stopPlayback();
        imageView.setVisibility(View.GONE);
        playState = STATE_GRID;
        gridView.setVisibility(View.VISIBLE);
        gridView.bringToFront();
        resetTimeback();
    }

    /** Idle loop: timed ads inside their window first, else flash video, default ads and autoplay in turn. */
    public final void playIdle() {
        handler.removeMessages(MSG_NEXT_IDLE);
        // While locked, idle play never starts.
        if (locked) {
            return;
        }
        playState = STATE_IDLE;
        playPid = "0";
        String path = nextIdlePath();
        // Nothing playable: blank screen, the no-config tip, and a new try every 5 s.
        if (path == null) {
            savePlayTime();
            videoView.stopPlayback();
            imageView.setVisibility(View.GONE);
            showTip(TIP_NO_CONFIG);
            handler.sendEmptyMessageDelayed(MSG_NEXT_IDLE, 5000);
            return;
        }
        // Only the no-config tip is cleared, so download tips stay.
        if (TIP_NO_CONFIG.equals(tipText)) {
            showTip("");
        }
        if (isImage(path)) {
            showImage(path);
            // Images advance by timer; videos advance through completionListener.
            handler.sendEmptyMessageDelayed(MSG_NEXT_IDLE, IMAGE_SHOW_MILLIS);
        } else {
            playVideo(path);
        }
    }

    public final String nextIdlePath() {
        String[] timed = AdTimers.getInstance().getPlayUrl();
        // Timed ads always win while present, in round robin: with 2 URLs and timedIndex -1, calls
        // return index 0, 1, 0.
        if (timed.length > 0) {
            timedIndex = (timedIndex + 1) % timed.length;
            return timed[timedIndex];
        }
        // Tries up to three sources starting at idleStep. idleStep moves on even when a source
        // gives nothing: from 1 with no default ads but an autoplay file, step 1 fails, step 2
        // returns, and the next call starts at 0.
        for (int i = 0; i < 3; i++) {
            int step = idleStep;
            idleStep = (idleStep + 1) % 3;
            String path = null;
            if (step == 0) {
                path = AdFlashMeta.getAdFlashUrl();
            } else if (step == 1) {
                path = AdDefaults.getInstance().getNextPlayUrl();
            } else if (AutoPlayLoop.getInstance().autoplayUrls.size() > 0 && AutoPlayLoop.getInstance().canAutoPlay()) {
                path = AutoPlayLoop.getInstance().getNextAutoPlayUrl();
            }
            // A source path counts only if the file exists on disk.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    public static boolean isImage(String path) {
        // Case-insensitive, so ".JPG" is an image; every other path goes to playVideo.
        String lower = path.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    public final void playVideo(String path) {
        // Credits the previous stretch before playStart is reset for this one.
        savePlayTime();
        imageView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
        // Kept so completionListener can replay it while the product is held.
        currentVideoPath = path;
        playStart = System.currentTimeMillis();
    }

    public final void showImage(String pathOrUrl) {
        savePlayTime();
        // Stopping the video ends any counted stretch; an empty source leaves the image area
        // hidden.
        videoView.stopPlayback();
        webView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(pathOrUrl)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // Decoded so its longest side is at most 1920 px.
        setImage(imageView, pathOrUrl, 1920);
        imageView.setVisibility(View.VISIBLE);
    }

    public final void showWeb(String url) {
        // The video is stopped and its time credited before the page loads.
        savePlayTime();
        videoView.stopPlayback();
        imageView.setVisibility(View.GONE);
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    /** Local files (or downloaded copies of URLs) are decoded here; other URLs go to the image loader. */
    public final void setImage(ImageView view, String pathOrUrl, int maxSide) {
        String path = pathOrUrl;
        // Anything not starting with "/" is treated as a URL; a finished download of it is read
        // from its local file.
        if (!pathOrUrl.startsWith("/")) {
            AdVideoUrlModel model = AdVideoUrlModel.getAdVideoUrlModel(pathOrUrl);
            path = model != null && model.isDone() ? model.fileName : null;
        }
        if (path == null) {
            // No local file: the loader shows the placeholder and fetches the URL.
            imageLoader.display(pathOrUrl, R.drawable.icon_pic_small, view);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits: 4000x3000 with maxSide 1920 gives
        // 4000, 2000, 1000, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.icon_pic_small);
        }
    }

    public final void showTip(final String text) {
        // The field is set on the calling thread and the view reads it later, so quick successive
        // calls show the last text.
        tipText = text == null ? "" : text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipView.setText(tipText);
                tipView.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
                tipView.bringToFront();
            }
        });
    }

    /** Device link status line; "" clears it. clearAfterMillis &gt; 0 clears it again after that time. */
    public void showStatus(final String text, final int clearAfterMillis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes an earlier clear timer so it cannot wipe this new text too early.
                handler.removeMessages(MSG_CLEAR_STATUS);
                statusView.setText(text);
                statusView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                statusView.bringToFront();
                if (clearAfterMillis > 0) {
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_STATUS, clearAfterMillis);
                }
            }
        });
    }

    /** Heartbeat lost: shows the unlinked status, and reopens the serial port every third time. */
    public final void onLinkLost() {
        // The unlinked status is shown even while paused; only the reconnect counting waits for
        // the foreground.
        gridCallback.onDeviceUnlinked();
        if (linkState.suspended) {
            return;
        }
        reconnectCount++;
        // Example: the third lost heartbeat in front resets the count to 0 and reopens the port.
        if (reconnectCount >= 3) {
            reconnectCount = 0;
            AppContext.instance.onReset();
        }
    }

    /** Shows or hides the app log as the debug flag (change_device_debug) says. */
    public void refreshDebugView() {
        if (AppContext.debugEnabled) {
            String log = AppContext.getAppLog();
            // Shows only the last 4000 characters of the app log.
            logView.setText(log.length() > 4000 ? log.substring(log.length() - 4000) : log);
            logView.setVisibility(View.VISIBLE);
            logView.bringToFront();
            // From now on new log lines arrive through logListener.
            AppContext.instance.setLogListener(logListener);
        } else {
            logView.setVisibility(View.GONE);
            if (AppContext.instance.logListener == logListener) {
                AppContext.instance.setLogListener(null);
            }
        }
    }

    public final void appendLog(String text) {
        if (!AppContext.debugEnabled) {
            return;
        }
        logView.append(text);
        CharSequence all = logView.getText();
        // Once over 8000 characters, only the last 4000 are kept, so the view holds between 4000
        // and 8000.
        if (all.length() > 8000) {
            logView.setText(all.subSequence(all.length() - 4000, all.length()));
        }
    }

    /** Run-count licence (xls model): at 0 or below products stop and the authorisation-over state shows. */
    public final void refreshRunCount() {
        // Only the xls model locks, and only at a run count of 0 or below.
        boolean lock = AppContext.instance.isXlsModel() && AppContext.instance.getRunCount() <= 0;
        View authView = findViewById(R.id.layout_auth_over);
        if (!lock) {
            authView.setVisibility(View.GONE);
            // Unlocking resumes idle play right away.
            if (locked) {
                locked = false;
                playIdle();
            }
            return;
        }
        // Playback and product state are torn down on the first lock only; later calls just
        // refresh the texts.
        if (!locked) {
            locked = true;
            handler.removeMessages(MSG_START_PLAY);
            handler.removeMessages(MSG_NEXT_IDLE);
            savePlayTime();
            videoView.stopPlayback();
            currentGood = null;
            pendingGood = null;
            pendingVideoUrl = null;
            productLifted = false;
            playState = STATE_IDLE;
            productPanel.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        String text = "设备授权已结束，请联系供应商";
        String authOver = AppContext.getStringPref("auth_over");
        if (!TextUtils.isEmpty(authOver)) {
            // An optional text from the preferences is appended on its own line.
            text = text + "\n" + authOver;
        }
        ((TextView) findViewById(R.id.auth_over_text)).setText(text);
        String color = AppContext.getStringPref("auth_over_bg_color");
        if (!TextUtils.isEmpty(color)) {
            authView.setBackgroundColor(ImageUtils.parseColor(color));
        }
        ImageView payView = (ImageView) findViewById(R.id.auth_over_qrcode);
        String payUrl = AppContext.getStringPref("auth_over_payqrcode");
        if (TextUtils.isEmpty(payUrl)) {
            payView.setVisibility(View.GONE);
        } else {
            // The pay QR is generated at 480 x 480 px.
            payView.setImageBitmap(ImageUtils.createQrCode(payUrl, 480, 480));
            payView.setVisibility(View.VISIBLE);
        }
        authView.setVisibility(View.VISIBLE);
        authView.bringToFront();
        // The admin corner is raised above the lock screen so its long press still works.
        findViewById(R.id.regButton).bringToFront();
    }

    /** MSG_RELOAD: products and config changed; rebuilds the grid, autoplay list and shown panel, restarts idle play. */
    public final void reloadData() {
        handler.removeMessages(MSG_RELOAD);
        if (AppContext.adGoods == null) {
            AdGoods.init(this);
        }
        AdGoodConfig config = config();
        // Defaults: 3 columns and 300 px cells.
        gridView.setNumColumns(config.grid_column_count > 0 ? config.grid_column_count : 3);
        // Cell height applies only to cells created after this, since getView sets it on creation.
        productAdapter.itemHeight = config.grid_column_height > 0 ? config.grid_column_height : 300;
        productAdapter.items.clear();
        // The adapter keeps its own copy of the product list.
        productAdapter.items.addAll(AppContext.adGoods.data.products);
        productAdapter.notifyDataSetChanged();
        // The instance is not kept; only its constructor's effect matters.
        new AutoPlayLoop();
        if (playState == STATE_PRODUCT && currentGood != null) {
            // The shown product's panel is redrawn with the new config.
            fillProductPanel(currentGood);
        } else if (playState == STATE_IDLE && !locked && !videoView.isPlaying()
                && !handler.hasMessages(MSG_NEXT_IDLE)) {
            playIdle();
        }
    }

    /** Shows the local server's address as a big QR code. */
    public final void showServerAddress() {
        String address = "http://" + AppContext.localIp + ":" + getResources().getInteger(R.integer.local_server_port) + "/";
        ((ImageView) findViewById(R.id.big_qrcode_image)).setImageBitmap(ImageUtils.createQrCode(address, 480, 480));
        ((TextView) findViewById(R.id.big_qrcode_text)).setText(address);
        // The QR and text are always updated; the overlay only shows when no product is on screen
        // and the device is not locked.
        if (playState != STATE_PRODUCT && !locked) {
            View view = findViewById(R.id.layout_big_qrcode);
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /** Long press on the admin corner: opens RegActivity (the registration screen when not registered). */
    public static void handleLongClick(OfflineGridActivity activity) {
        // requireRegistered decides whether RegActivity opens.
        if (AppContext.instance.requireRegistered(activity)) {
            AppContext.instance.openRegActivity();
        }
    }

    /** A phone chose a default or timed video through the local server: play it now. */
    public static void onPlayRequested(OfflineGridActivity activity) {
        // Ignored while locked or while a product is shown.
        if (activity == null || activity.locked || activity.playState == STATE_PRODUCT) {
            return;
        }
        activity.savePlayTime();
        activity.videoView.stopPlayback();
        // With no timed ads, the next pick starts from the flash source.
        activity.idleStep = 0;
        activity.gridView.setVisibility(View.GONE);
        activity.playIdle();
    }

    public static class GridActivityListener implements LocalServer.Listener {
        public OfflineGridActivity activity;

        public GridActivityListener(OfflineGridActivity activity) {
            this.activity = activity;
        }

        public void onAddressReady() {
            // Called by LocalServer; the QR update is moved onto the UI thread.
            final OfflineGridActivity activity = this.activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showServerAddress();
                }
            });
        }
    }

    public static class SerialStatusHandler implements AppContext.SerialStatusListener {
        public final OfflineGridActivity activity;

        public SerialStatusHandler(OfflineGridActivity activity) {
            this.activity = activity;
        }

        /**
         * Both callbacks move onto the UI thread before changing views or link state.
         */
        public void onOffline() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onLinkLost();
                }
            });
        }

        public void onData(final String line) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.gridCallback.onDeviceConnected(line);
                }
            });
        }
    }

    public static class RunCountHandler implements AppContext.RunCountListener {
        public final OfflineGridActivity activity;

        public RunCountHandler(OfflineGridActivity activity) {
            this.activity = activity;
        }

        /**
         * A run-count change re-checks the lock on the UI thread.
         */
        public void onRunCountChanged() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.refreshRunCount();
                }
            });
        }
    }

    public static class PickHandler implements GoodsPickListener {
        public final OfflineGridActivity activity;

        public PickHandler(OfflineGridActivity activity) {
            this.activity = activity;
        }

        /**
         * Hub codes are handled on the UI thread, so pick state is only changed from the main
         * thread.
         */
        public void onPickUp(final long no) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onItemPickedUp(no);
                }
            });
        }

        public void onPickDown(final long no) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onItemPutDown(no);
                }
            });
        }
    }

    /** Download callbacks of the ad and product metas: new ads restart the idle loop, new data reloads. */
    public static class ContentListener implements AdFlashMeta.IDownloadCallback, AdDefaultMeta.IDownloadCallback,
            AdTimerMeta.IDownloadCallback, AdPreferencesMeta.IAdPreferenceCallback, AdProductMeta.IDownloadCallback {
        public final OfflineGridActivity activity;

        public ContentListener(OfflineGridActivity activity) {
            this.activity = activity;
        }

        /**
         * Clears the download tip and reloads 1 s later; several completions collapse into one
         * reload.
         */
        public void onComplated() {
            activity.showTip("");
            activity.handler.sendEmptyMessageDelayed(MSG_RELOAD, 1000L);
        }

        public void onStart() {
        }

        public void onProgress(long percent) {
            activity.showTip("加载 " + percent + "%");
        }

        public void onProgress(int progress) {
            // The int form is widened and shown in the same tip.
            onProgress((long) progress);
        }

        /**
         * The error message replaces the progress tip.
         */
        public void onError(Throwable error, String msg) {
            activity.showTip(msg);
        }
    }

    /** Product grid shown on touch when config.IsShowProductGrid. */
    public static class ProductAdapter extends BaseAdapter {
        public final OfflineGridActivity activity;
        public final List<AdGood> items = new ArrayList<>();
        /**
         * Copied from config.grid_column_height by reloadData.
         */
        public int itemHeight = 300;

        public ProductAdapter(OfflineGridActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AdGood getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells come from this adapter: image at child 0, name at child 1.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(activity);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setBackgroundColor(Color.WHITE);
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Height is fixed when the cell is created.
                cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                TextView name = new TextView(activity);
                name.setTextColor(Color.BLACK);
                name.setGravity(Gravity.CENTER);
                name.setPadding(4, 4, 4, 4);
                cell.addView(name);
            }
            AdGood good = getItem(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            // The thumbnail is preferred over the play image; with neither, the placeholder shows.
            String picture = TextUtils.isEmpty(good.thumb) ? good.getPlayImage() : good.thumb;
            if (TextUtils.isEmpty(picture)) {
                image.setImageResource(R.drawable.icon_pic_small);
            } else {
                // Decoded so its longest side is at most 480 px.
                activity.setImage(image, picture.trim(), 480);
            }
            ((TextView) cell.getChildAt(1)).setText(good.name);
            return cell;
        }
    }
}
