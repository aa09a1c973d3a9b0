/*
 * Runs a full-screen product display. An attract video from AdFlashMeta loops while the screen is
 * idle. A touch, a D-pad key or a pickup event from AppContext stops it and shows either the
 * product grid, a product video with a QR side panel, or an image detail panel. One main-thread
 * Handler, messageHandler, drives all timing: MSG_START_PLAY is an idle tick that resetIdleTimer
 * re-arms, and on expiry checkIdle closes overlays one step at a time until playFlash resumes the
 * attract video. playState.state records which mode is on screen. Play time and pickup counts go
 * to preferences under keys that end in the current hour.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdProductMeta;
import com.minotra.sharedme.bean.AdTipMeta;
import com.minotra.sharedme.bean.AdUpgradeMeta;
import com.minotra.sharedme.bean.AdVideo;
import com.minotra.sharedme.bean.AdVideoUrlModel;
import com.minotra.sharedme.view.RoundAngleImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ren.yale.android.cachewebviewlib.CacheWebView;

import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.DigestUtil;
import unnamed.DownloadProgressCallback;
import unnamed.FireUpgradeListener;
import unnamed.GoodsAdapter;
import unnamed.GoodsGridClickListener;
import unnamed.ImageDisplayOptions;
import unnamed.ImageUtils;
import unnamed.ImmersiveHelper;
import unnamed.LogListener;
import unnamed.PickListener;
import unnamed.ProductDownloadCallback;
import unnamed.ReplyListener;
import unnamed.RegButtonClickListener;
import unnamed.RegButtonLongClickListener;
import unnamed.HideOnAnimationEndListener;
import unnamed.ApkDownloader;
import unnamed.StringUtils;

/**
 * Receives grid scroll, click and long-click callbacks, pickup events through PickListener, and
 * clicks from the two tool buttons, button_exit and button_install_test_app.
 */
public class GoodsGridActivity extends Activity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PickListener, View.OnClickListener {

    // 图片加载实现
    public ImmersiveHelper imageLoader;

    // 图片加载配置
    public ImageDisplayOptions displayOptions;

    public StaggeredGridView gridView;//商品列表控件
    public FrameLayout productInfoBg;//遮罩层
    public LinearLayout productInfoPanel;//产品详细信息面板
    public CacheWebView productInfoWebView;//产品详细信息网页显示

    public GoodsAdapter productAdapter;//商品数据适配器
    /**
     * -1 means no product is chosen. showProductInfo sets it, and the QR updates, btnReset,
     * btn_view_more and playAdVideo read it.
     */
    public int selectedPosition = -1;//当前选中的商品
    public AdFlashMeta flashMeta;

    /**
     * Holds the code reported by the last pickup while pairing mode is on. The confirm button
     * stores it under KEY_SERIAL.
     */
    public int serialNumber = 0;//当前扫描的到的识别码
    /**
     * The grid position that a confirmed pairing is saved against. onItemLongClick sets it.
     */
    public int longClickPosition = 0;
    /**
     * The what codes handled by messageHandler. Each branch first removes queued copies of its own
     * code, so at most one of each is pending.
     */
    public static final int MSG_START_PLAY = 4096;
    public static final int MSG_STOP_PLAY = 4097;
    public static final int MSG_COLUME_CHANGED = 4098;
    private static final int MSG_LONG_CLICK = 4099;
    public static final int MSG_UPDATE_QRCODE = 4100;
    public static final int MSG_RANDOM_DATA = 4101;
    public static final int MSG_CHECK_RFID = 4102;

    /**
     * 0 is normal mode and 1 is pairing mode. handleLongClick flips it and btnClose forces it back
     * to 0.
     */
    public int serialMode = 0;
    /**
     * Start time in milliseconds of the current product video. A value of 0 means there is no open
     * interval to record.
     */
    public long goodsPlayStart = 0;
    /**
     * MD5 of the playing product's video_url, used as the lookup key into videoProductMap when
     * play time is saved.
     */
    public String currentVideoKey = null;

    public AdProductMeta productMeta;
    /**
     * Start time of the attract video. saveVideoPlayTime resets it to 0 after adding the elapsed
     * time.
     */
    public long videoPlayStart = 0;
    /**
     * True while the attract video runs. playFlash returns early while it is set, so the video is
     * never restarted on top of itself.
     */
    public boolean videoPlaying = false;

    /**
     * Closes the finished attract clip's time interval and clears the playing flag, then calls
     * playFlash at once, which makes the clip loop.
     */
    public MediaPlayer.OnCompletionListener videoCompletionListener =
            new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    saveVideoPlayTime();
                    videoPlaying = false;
                    playState.state = PlaybackState.DEACTIVE;
                    playFlash();
                }
            };

    public int tapCount = 0;
    /**
     * Allows only one APK download at a time. It is cleared when the downloader reports status 1.
     */
    public boolean downloadInProgress = false;
    /**
     * Grid index moved by the left and right D-pad keys and opened by the center key.
     */
    public int focusPosition = 0;

    /**
     * Maps the MD5 of a product's video_url to its product_id. showProductInfo fills it and
     * saveGoodsVideoPlayTime reads it.
     */
    public HashMap<String, String> videoProductMap = new HashMap<String, String>();


    /**
     * Builds the shared image options: memory caching, with the same small icon used while
     * loading, on failure and for an empty source.
     */
    public static ImageDisplayOptions createDisplayOptions() {
        ImageDisplayOptions.Builder builder = new ImageDisplayOptions.Builder();
        builder.cacheInMemory = true;
        builder.loadingImageRes = R.drawable.icon_pic_small;
        builder.failImageRes = R.drawable.icon_pic_small;
        builder.emptyImageRes = R.drawable.icon_pic_small;
        return builder.build();
    }

    /**
     * Copy of config.vpanel_pos taken in onCreate. Values -1 to 3 choose the panel layout, and the
     * QR update uses the value to decide which side of the panel is resized.
     */
    public int vpanelPosition = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the video backdrop and the QR panel and blanks the title, price, description and QR
     * image. stopVideo and onItemPutDown call it.
     */
    public final void resetProductInfoViews() {
        StringUtils.setVisibility(this, R.id.videoView_bg, View.GONE, R.id.layout_product_info_v_qr, View.GONE);
        ((TextView) findViewById(R.id.pd_title)).setText("");
        ((TextView) findViewById(R.id.pd_price)).setText("");
        ((TextView) findViewById(R.id.pd_desc)).setText("");
        ((ImageView) findViewById(R.id.pd_qrcode_image)).setImageBitmap(null);
    }

    /**
     * Default idle delay of 60 s. refreshData replaces it with config.timeback, but only when both
     * grid_column_count and timeback are positive.
     */
    public long idleTimeoutMillis = 60 * 1000;

    /**
     * Created on the main thread, so every branch below runs on the UI thread and may touch views
     * directly.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Retry of playFlash. playFlash posts it after 1 s when no attract file is usable, and
            // after 5 s while the video is already playing.
            if (msg.what == MSG_CHECK_RFID){
                messageHandler.removeMessages(msg.what);
                playFlash();
            }
            // Re-arms itself before calling checkIdle, so the idle tick keeps repeating every
            // idleTimeoutMillis even when checkIdle returns without doing anything.
            if (msg.what == MSG_START_PLAY) {
                messageHandler.removeMessages(msg.what);
                messageHandler.sendEmptyMessageDelayed(MSG_START_PLAY, idleTimeoutMillis);
                checkIdle();
            }
            // Posted once by onCreate, 10 ms after setup, to load the product JSON.
            if (msg.what == MSG_STOP_PLAY) {
                messageHandler.removeMessages(msg.what);
                refreshData();
            }
            // Applies the current columnCount to the grid.
            if (msg.what == MSG_COLUME_CHANGED) {
                messageHandler.removeMessages(msg.what);
                gridView.setColumnCount(columnCount);
            }

            // Posted 1 s after a long press. resetIdleTimer removes it, so any touch, scroll or
            // key within that second cancels the pairing toggle.
            if (msg.what == MSG_LONG_CLICK) {
                messageHandler.removeMessages(msg.what);
                handleLongClick();
            }

            // Posted by playAdVideo 1 s after a product video starts. It fills the side panel only
            // if the state is still ACTIVE and the selection is still a valid index.
            if (msg.what == MSG_UPDATE_QRCODE) {
                messageHandler.removeMessages(msg.what);

                if (playState.state == PlaybackState.ACTIVE) {
                    if (selectedPosition >= 0 && selectedPosition < productAdapter.getCount()) {
                        AdGood goods = productAdapter.getItem(selectedPosition);//获取当前选中的商品详细信息
                        if (goods != null) {
                            String srcUrl = null;
                            ImageView qrCodeIv = (ImageView) findViewById(R.id.pd_qrcode_image);

                            // QR source order: a ready qrimg image if there is one; otherwise isbn
                            // when hasQrcode, else href, with product_id as the last fallback.
                            // Html.fromHtml decodes entities, so "a=1&amp;b=2" is encoded as
                            // "a=1&b=2".
                            if (AppContext.adGoods.data.config.IsShowProductQrcode) {

                                if (goods.hasQrimage()) {

                                    if (imageLoader == null) {
                                        imageLoader = ImmersiveHelper.getInstance();
                                        displayOptions = createDisplayOptions();
                                    }

                                    imageLoader.displayImage(goods.qrimg, qrCodeIv, displayOptions);
                                } else {
                                    srcUrl = goods.href;
                                    if (goods.hasQrcode()) {
                                        srcUrl = goods.isbn;
                                    }

                                    if (TextUtils.isEmpty(srcUrl)) {
                                        srcUrl = goods.product_id;
                                    }

                                    int qrcodeWidth = AppContext.adGoods.data.config.getQrcodeWidth();
                                    qrCodeIv.setImageBitmap(ImageUtils.createQrCode(Html.fromHtml(srcUrl).toString(), qrcodeWidth, qrcodeWidth));
                                }
                                // The detail frame is only switched on here, and only for products
                                // that carry QR data. playAdVideo decides its starting visibility
                                // from vpanel_pos.
                                if (goods.hasQrimage() || goods.hasQrcode()) {
                                    findViewById(R.id.layout_detail_qrcode).setVisibility(View.VISIBLE);
                                }

                                qrCodeIv.setVisibility(View.VISIBLE);
                            } else {
                                qrCodeIv.setVisibility(View.GONE);
                            }

                            // Shows the video area and the info panel and hides the registration
                            // and test-app buttons while a product plays.
                            StringUtils.setVisibility(GoodsGridActivity.this, R.id.videoView_bg, View.VISIBLE, R.id.videoView, View.VISIBLE);
                            StringUtils.setVisibility(GoodsGridActivity.this, R.id.vpanel_product_info, View.VISIBLE, R.id.layout_product_info_v_qr, View.VISIBLE);
                            StringUtils.setVisibility(GoodsGridActivity.this, R.id.regButton, View.GONE, R.id.testAppButton, View.GONE);

                            ((TextView) findViewById(R.id.pd_title)).setText(goods.name);

                            // The price is blanked rather than hidden when prices are turned off
                            // in the config.
                            if (AppContext.adGoods.data.config.IsShowProductPrice) {
                                ((TextView) findViewById(R.id.pd_price)).setText(goods.price);
                            } else {
                                ((TextView) findViewById(R.id.pd_price)).setText("");
                            }
                            ((TextView) findViewById(R.id.pd_desc)).setText(goods.description);

                            // The description is hidden when it is empty or made only of ".."
                            // pairs. For example, "...." becomes "" and is hidden, while "..."
                            // leaves "." and stays visible.
                            if (TextUtils.isEmpty(goods.description)) {
                                ((TextView) findViewById(R.id.pd_desc)).setVisibility(View.GONE);
                            } else {
                                if (goods.description.replace("..", "").length() == 0) {
                                    ((TextView) findViewById(R.id.pd_desc)).setVisibility(View.GONE);
                                }
                            }

                            // Sizing needs goodsData parsed by refreshData. The size starts from
                            // that config's width and height, then a positive global QR width
                            // forces a square. For example, a height of 200 and a global width of
                            // 150 give 150x150.
                            if (goodsData != null && goodsData.data != null && goodsData.data.config != null) {
                                ViewGroup.LayoutParams layoutParams = qrCodeIv.getLayoutParams();
                                layoutParams.width = goodsData.data.config.getQrcodeWidth();
                                layoutParams.height = goodsData.data.config.getQrcodeHeight();

                                //受配置文件控制
                                int value = AppContext.adGoods.data.config.getQrcodeWidth();
                                if (value > 0) {
                                    layoutParams.width = value;
                                    layoutParams.height = value;
                                }
                                qrCodeIv.setLayoutParams(layoutParams);


                                // Runs only when vpanel_width is positive. The side layouts (0 and
                                // 2) take pos_width as their width and the top and bottom layouts
                                // (1 and 3) take it as their height.
                                if (goodsData.data.config.vpanel_width > 0) {
                                    int pos_width = AppContext.adGoods.data.config.VideoProductPosWidth;
                                    if (vpanelPosition == 0) {
                                        FrameLayout vPanel = (FrameLayout) findViewById(R.id.vpanel_product_info);
                                        ViewGroup.LayoutParams vLayout = vPanel.getLayoutParams();
                                        vLayout.width = pos_width;
                                        vLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        vPanel.setLayoutParams(vLayout);
                                    }
                                    if (vpanelPosition == 1) {
                                        FrameLayout vPanel = (FrameLayout) findViewById(R.id.vpanel_product_info);
                                        ViewGroup.LayoutParams vLayout = vPanel.getLayoutParams();
                                        vLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        vLayout.height = pos_width;
                                        vPanel.setLayoutParams(vLayout);
                                    }
                                    if (vpanelPosition == 2) {
                                        FrameLayout vPanel = (FrameLayout) findViewById(R.id.vpanel_product_info);
                                        ViewGroup.LayoutParams vLayout = vPanel.getLayoutParams();
                                        vLayout.width = pos_width;
                                        vLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        vPanel.setLayoutParams(vLayout);
                                    }
                                    if (vpanelPosition == 3) {
                                        FrameLayout vPanel = (FrameLayout) findViewById(R.id.vpanel_product_info);
                                        ViewGroup.LayoutParams vLayout = vPanel.getLayoutParams();
                                        vLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        vLayout.height = pos_width;
                                        vPanel.setLayoutParams(vLayout);
                                    }
                                    // Font sizes are applied in dp and only when the configured
                                    // value is positive; zero keeps the layout's size.
                                    if (goodsData.data.config.name_textsize > 0) {
                                        ((TextView) findViewById(R.id.pd_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, goodsData.data.config.name_textsize);
                                    }
                                    if (goodsData.data.config.price_fontsize > 0) {
                                        ((TextView) findViewById(R.id.pd_price)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, goodsData.data.config.price_fontsize);
                                    }
                                    if (!TextUtils.isEmpty(goodsData.data.config.price_color)) {

                                        // The color is stored without a leading '#', so "FF0000"
                                        // becomes "#FF0000" before parsing.
                                        int textColor = Color.parseColor("#" + goodsData.data.config.price_color);
                                        ((TextView) findViewById(R.id.pd_price)).setTextColor(textColor);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Fills the product_qrcode view instead of the side panel. Here isbn is tried before
            // href, whereas the panel branch prefers href unless hasQrcode.
            if (msg.what == MSG_RANDOM_DATA) {
                messageHandler.removeMessages(msg.what);

                if (selectedPosition >= 0) {
                    AdGood goods = productAdapter.getItem(selectedPosition);
                    if (goods != null) {
                        String srcUrl = null;
                        RoundAngleImageView qrCodeIv = (RoundAngleImageView) findViewById(R.id.product_qrcode);

                        if (AppContext.adGoods.data.config.IsShowProductQrcode) {
                            if (goods.hasQrimage()) {
                                if (imageLoader == null) {
                                    imageLoader = ImmersiveHelper.getInstance();
                                    displayOptions = createDisplayOptions();
                                }
                                imageLoader.displayImage(goods.qrimg, qrCodeIv, displayOptions);
                            } else {
                                srcUrl = goods.isbn;
                                if (TextUtils.isEmpty(srcUrl)) {
                                    srcUrl = goods.href;
                                }
                                if (TextUtils.isEmpty(srcUrl)) {
                                    srcUrl = goods.product_id;
                                }

                                int qrcodeWidth = AppContext.adGoods.data.config.getQrcodeWidth();
                                qrCodeIv.setImageBitmap(ImageUtils.createQrCode(Html.fromHtml(srcUrl).toString(), qrcodeWidth, qrcodeWidth));
                            }

                            qrCodeIv.setVisibility(View.VISIBLE);
                        } else {
                            qrCodeIv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * May be written from any thread. tipUpdater then copies it to the view on the UI thread, and
     * an empty value hides the tip.
     */
    public String tipText = "";
    public TextView tipView;
    /**
     * Looks up the view on first use. bringToFront keeps the tip above the video and grid.
     */
    public Runnable tipUpdater = new Runnable() {
        @Override
        public void run() {
            if (tipView == null) {
                tipView = (TextView) findViewById(R.id.tipInfo);
            }
            tipView.setText(tipText);
            if (TextUtils.isEmpty(tipText)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
            tipView.bringToFront();
        }
    };

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * resetIdleTimer sets it to true. checkIdle does nothing until then.
     */
    public boolean interactionActive = false;
    public int columnCount = 3;
    /**
     * The product JSON parsed by refreshData. It is null before the first load and after a parse
     * failure.
     */
    public AdGoods goodsData = null;


    /**
     * Keeps every navigation inside the web view. A URL that fails checkUrlAllowed is not loaded,
     * and its resource requests receive an empty text/plain body.
     */
    public WebViewClient productWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // all links be opened within web view
            view.getSettings().setUserAgentString("AppleWebKit/537.36 (KHTML, like Gecko)");

            if (checkUrlAllowed(GoodsGridActivity.this, url)) {
                view.loadUrl(url);
            }
            // Returning true means the system never hands the link to another app, even when the
            // URL is blocked.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!checkUrlAllowed(GoodsGridActivity.this, url)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * Scroll-wheel events from pointer devices are consumed so they never reach the default
     * handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    return true;

            }
        }
        return super.onGenericMotionEvent(event);
    }


    /**
     * Substrings checked against the lowercased URL. An empty list allows everything, and entries
     * only match if they are lowercase; for example, "track" blocks a URL containing "TRACK".
     */
    public ArrayList<String> blockedHosts = new ArrayList<>();

    public static boolean checkUrlAllowed(GoodsGridActivity activity, String url) {
        for (String host :
                activity.blockedHosts) {
            if (url.toLowerCase().contains(host)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Key under which this activity registers its video download callback with AdVideo.
     */
    public String randomLetter = String.valueOf((char)('a' +  new Random().nextInt(27)));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_grid);
        // Clears the shared receive log at each launch of the screen.
        AppContext.receiveLog.delete(0, AppContext.receiveLog.length());

        // vpanel_pos picks which panel layout is inflated: -1 none, 0 right, 1 bottom, 2 left, 3
        // top.
        int panelIdx = AppContext.adGoods.data.config.vpanel_pos;
        View view = null;
        if (panelIdx == -1) {
            view = LayoutInflater.from(this).inflate(R.layout.view_good_pos_none, null);
        } else if (panelIdx == 0) {
            view = LayoutInflater.from(this).inflate(R.layout.view_good_pos_right, null);
        } else if (panelIdx == 1) {
            view = LayoutInflater.from(this).inflate(R.layout.view_good_pos_bottom, null);
        } else if (panelIdx == 2) {
            view = LayoutInflater.from(this).inflate(R.layout.view_good_pos_left, null);
        } else if (panelIdx == 3) {
            view = LayoutInflater.from(this).inflate(R.layout.view_good_pos_top, null);
        }
        FrameLayout fLayout = (FrameLayout) findViewById(R.id.layout_product_info_v_qr);
        fLayout.addView(view);
        vpanelPosition = panelIdx;

        // The panel stays hidden until a product video makes it visible.
        findViewById(R.id.layout_product_info_v_qr).setVisibility(View.GONE);
        // Clears the cached download of the selected product's video through the model's clean
        // method, and shows a toast only when that succeeds.
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition >= 0 && productAdapter != null) {
                    AdGood goods = productAdapter.getItem(selectedPosition);
                    if (goods != null  && !TextUtils.isEmpty(goods.video_url)) {
                        AdVideoUrlModel model = AdVideoUrlModel.getAdVideoUrlModel(goods.video_url);
                        if (model.clean()) {
                            AppContext.showToast("重置完成");
                        }
                    }
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.serialset_layout).setVisibility(View.GONE);
                serialMode = 0;
            }
        });

        // The touch listener consumes every event, so the view's own click handling does not run;
        // lifting a finger is what stops the attract video.
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interruptFlash();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    interruptFlash();
                }

                return true;
            }
        });

        // Run-limit check for non-USB devices. Without a stored over_date, launches are counted
        // against max_run; once the count reaches the limit the check breaks out with finished
        // still true, otherwise a built-in expiry date is used. An expiry at or before now, or an
        // unparsable date, also leaves finished true.
        boolean finished = true;
        checkExpire:
        if (!AppContext.instance.isUsbModel()) {
            String expiredDate = AppContext.getStringPref("over_date");
            if (expiredDate.length() == 0) {
                int maxRunTotal = AppContext.getIntPref("max_run");
                if (maxRunTotal == 0) {
                    AppContext.putIntPref("max_run", 10);
                }
                int btnRunetotal = AppContext.getIntPref(KEY_CURR_RUN_TOTAL);
                if (btnRunetotal >= maxRunTotal) {
                    break checkExpire;
                }
                btnRunetotal++;
                AppContext.putIntPref(KEY_CURR_RUN_TOTAL, btnRunetotal);
                expiredDate = "2018-12-01";
            }
            long currTime = new Date().getTime();

            try {
                long expiredTime = DateUtil.parse(expiredDate).getTime();
                finished = expiredTime <= currTime;

            } catch (Exception e) {
                // 日期解析失败时视为已过期
            }
        } else {
            // The USB model never finishes here.
            finished = false;
        }

        if (finished) {
            // finish() does not return early, so the rest of onCreate still runs; only the video
            // callback registration is skipped.
            finish();
        } else {
            AdVideo.getInstance().setDownloadCallback(randomLetter, videoDownloadCallback);
        }

        setTitle("SGV");

        gridView = (StaggeredGridView) findViewById(R.id.grid_view);

        productInfoBg = (FrameLayout) findViewById(R.id.layout_product_info_bg);
        productInfoBg.setVisibility(View.GONE);

        productInfoPanel = (LinearLayout) findViewById(R.id.layout_product_info);
        productInfoPanel.setVisibility(View.GONE);

        findViewById(R.id.btn_view_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadProductWeb(selectedPosition);
            }
        });

        productInfoWebView = (CacheWebView) findViewById(R.id.webView_product_info);
        productInfoWebView.setVisibility(View.GONE);
        productInfoWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetIdleTimer();
                return false;

            }
        });


        //设置WebView代理
        productInfoWebView.setWebViewClient(productWebViewClient);


        LayoutInflater layoutInflater = getLayoutInflater();
        //header
        View header = layoutInflater.inflate(R.layout.list_item_header_footer, null);
        //footer
        View footer = layoutInflater.inflate(R.layout.list_item_header_footer, null);

        TextView txtHeaderTitle = (TextView) header.findViewById(R.id.txt_title);
        TextView txtFooterTitle = (TextView) footer.findViewById(R.id.txt_title);

        txtHeaderTitle.setText("THE HEADER!");
        txtFooterTitle.setText("THE FOOTER!");

        productAdapter = new GoodsAdapter(this, R.id.txt_line1);
        gridView.setAdapter(productAdapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Tapping either the dim backdrop or the panel itself closes the product detail.
        productInfoBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideProductInfo();
            }
        });

        productInfoPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideProductInfo();
            }
        });

        if (productMeta == null) {
            productMeta = new AdProductMeta();
        }

        productMeta.setDownloadCallback(1048577, new ProductDownloadCallback(this));

        // Flips pairing mode off, then stores the pairing as a preference. For example, code 12
        // with position 3 saves "serial_12" = 3, which onItemPickedUp reads later.
        findViewById(R.id.btn_serial_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleLongClick();
                AppContext.putIntPref(KEY_SERIAL + serialNumber, longClickPosition);
            }
        });

        // Pickup events come to this activity until onDestroy clears the listener.
        AppContext.instance.setPickListener(this);

        if (AppContext.debugEnabled) {
            // Log lines may arrive on another thread, so they are passed to appendLog through
            // runOnUiThread.
            AppContext.instance.setLogListener(new LogListener() {
                @Override
                public void onLog(final String text) {
                    GoodsGridActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendLog(text);
                        }
                    });

                }
            });
        }

        AppContext.instance.setGoodsPickListener(new ReplyListener(this));

        flashMeta = AdFlashMeta.getInstance();
        flashMeta.setDownloadCallback(1048576, new DownloadProgressCallback(this));

        // The registration and test-app buttons are each a fifth of the screen, so a 1920x1080
        // display gives 384x216.
        Button reg = (Button) findViewById(R.id.regButton);

        WindowManager manager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        android.view.ViewGroup.LayoutParams layoutParams = reg.getLayoutParams();

        layoutParams.width = width / 5;
        layoutParams.height = height / 5;
        reg.setLayoutParams(layoutParams);

        reg.setOnClickListener(new RegButtonClickListener(this));
        reg.setOnLongClickListener(new RegButtonLongClickListener(this));

        Button testApp = (Button) findViewById(R.id.testAppButton);

        layoutParams = testApp.getLayoutParams();

        layoutParams.width = width  / 5;
        layoutParams.height = height / 5;
        testApp.setLayoutParams(layoutParams);
        testApp.setOnClickListener(new GoodsGridClickListener(this));

        // Starts the attract video at once and hides the tools panel.
        playFlash();
        showTools(false);
        findViewById(R.id.button_install_test_app).setOnClickListener(this);
        findViewById(R.id.button_exit).setOnClickListener(this);

        AdUpgradeMeta.getInstance().setCallback(new  FireUpgradeListener(this));

        // Updates the tip views directly, which Android allows only on the UI thread.
        AdTipMeta.getInstance().setCallback(new AdTipMeta.ITipCallback() {
            @Override
            public void onFireTip(String tip) {
                tipText = tip;
                tipUpdater.run();
            }
        });
        // Delays the data load to a handler message so that it runs after onCreate returns.
        messageHandler.sendEmptyMessageDelayed(MSG_STOP_PLAY, 10);
    }

    /**
     * Cancels a pending long-click toggle, marks interaction as active and restarts the idle
     * countdown from zero. Every touch, scroll, key and click goes through here.
     */
    public final void resetIdleTimer() {
        if (messageHandler.hasMessages(MSG_LONG_CLICK)) {
            messageHandler.removeMessages(MSG_LONG_CLICK);
        }

        interactionActive = true;
        if (messageHandler.hasMessages(MSG_START_PLAY)) {
            messageHandler.removeMessages(MSG_START_PLAY);

        }
        messageHandler.sendEmptyMessageDelayed(MSG_START_PLAY, idleTimeoutMillis);
    }

    public VideoView videoView = null;
    public PlaybackState playState = new PlaybackState();

    /**
     * state is DEACTIVE (-1), ADVIDEOPLAY (0) for the attract video, ACTIVE (2) for a product
     * video, or PRODUCTDETAIL (3) for the image panel. showGrid decides whether the grid stays
     * after an interruption.
     */
    public class PlaybackState {
        private static final int DEACTIVE = -1;
        private static final int ADVIDEOPLAY = 0;
        private static final int ACTIVE = 2;
        private static final int PRODUCTDETAIL = 3;


        public boolean showGrid;
        public int state = DEACTIVE;

        public void setState(final int newState) {

        }
    }

    /**
     * Adds the milliseconds since videoPlayStart to a preference keyed by TAG_VIDEO_PLAY_TOTAL
     * plus the current hour, so the whole interval counts toward the hour in which it ends. For
     * example, play from 10:50 to 11:10 adds 1200000 to hour 11.
     */
    public final void saveVideoPlayTime() {
        if (videoPlayStart <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long subTime = now - videoPlayStart;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");


        String key = TAG_VIDEO_PLAY_TOTAL;
        key += formatter.format(new Date());

        String value = AppContext.getStringPref(this, key);

        if (TextUtils.isEmpty(value)) {
            value = "0";
        }

        long timeNow = Long.parseLong(value);

        timeNow += subTime;
        AppContext.putStringPref(this, key, String.valueOf(timeNow));

        // Resetting the start to 0 makes a second call a no-op, so no interval is counted twice.
        videoPlayStart = 0;
    }

    /**
     * Same hourly total per product, keyed by prefix, product_id and hour. It records only when
     * currentVideoKey maps to a known product, but it always resets the start time.
     */
    public final void saveGoodsVideoPlayTime() {
        if (goodsPlayStart <= 0) {
            return;

        }
        long now = System.currentTimeMillis();
        long subTime = now - goodsPlayStart;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
        String productName = null;
        if (currentVideoKey != null) {
            productName = videoProductMap.get(currentVideoKey);
        }
        String productId = null;

        if (productName != null) {
            productId = productName;
            String key = TAG_GOODS_VIDEO_PLAY_TOTAL + "-" + productId + "-" + formatter.format(new Date());

            String value = AppContext.getStringPref(this, key);
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            long timeNow = Long.parseLong(value);

            timeNow += subTime;
            AppContext.putStringPref(this, key, String.valueOf(timeNow));
        }

        goodsPlayStart = 0;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        final Intent intent = newIntent;
        super.onNewIntent(intent);
    }

    /**
     * Plays the first attract file from AdFlashMeta. If there is none or the file is missing, it
     * shows the registration button and a tip and retries in 1 s. If the video is already playing,
     * it only pushes the next check 5 s out.
     */
    public final void playFlash() {
        tipText = "";
        tipUpdater.run();
        SparseArray<String> objs = AdFlashMeta.getRes();
        if (objs.size() == 0) {
            findViewById(R.id.regButton).setVisibility(View.VISIBLE);
            tipText = "请登录后台配置本设备";
            tipUpdater.run();
            messageHandler.sendEmptyMessageDelayed(MSG_CHECK_RFID, 1000);
            return;
        }

        String videoPath = objs.valueAt(0);
        File file = new File(videoPath);

        if (!file.exists()) {
            findViewById(R.id.regButton).setVisibility(View.VISIBLE);
            tipText = "请登录后台配置本设备";
            tipUpdater.run();

            messageHandler.sendEmptyMessageDelayed(MSG_CHECK_RFID, 1000);
            return;
        }

        if (videoPlaying) {
            if (messageHandler.hasMessages(MSG_CHECK_RFID)) {
                messageHandler.removeMessages(MSG_CHECK_RFID);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_CHECK_RFID, 5000);
            return;

        }

        Uri uri = Uri.parse(videoPath);
        String path = null;
        // After a playback error, adVideoErrorListener turns on useLocalFile, and later starts
        // pass a file path instead of a parsed URI.
        if (useLocalFile) {
            File fileBody = new File(videoPath);
                if (fileBody.exists()) {
                    path = fileBody.getPath();
                }
        }
        if (useLocalFile) {
            videoView.setVideoPath(path);
        } else {
            videoView.setVideoURI(uri);
        }
        videoView.requestFocus();
        videoView.start();
        videoPlaying = true;

        videoView.setOnCompletionListener(videoCompletionListener);

        playState.state = PlaybackState.ADVIDEOPLAY;


        // Closes any interval still open before starting a new one.
        saveVideoPlayTime();
        videoPlayStart = System.currentTimeMillis();


        StringUtils.setVisibility(GoodsGridActivity.this, R.id.videoView_bg, View.VISIBLE, R.id.videoView, View.VISIBLE);
        StringUtils.setVisibility(GoodsGridActivity.this, R.id.vpanel_product_info, View.GONE, R.id.layout_product_info_v_qr, View.VISIBLE);
        StringUtils.setVisibility(GoodsGridActivity.this, R.id.regButton, View.VISIBLE, R.id.testAppButton, View.GONE);

        // Fades imgView out over 1 s; the listener hides it when the fade ends.
        final ImageView imgView = (ImageView) findViewById(R.id.imgView);
        if (imgView.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setRepeatCount(0);
            animation.setAnimationListener(new HideOnAnimationEndListener(this, imgView));
            imgView.clearAnimation();
            imgView.startAnimation(animation);
        }
    }

    public final void hideGrid() {
        gridView.setVisibility(View.GONE);
    }

    /**
     * Showing the grid always hides the registration and tools buttons.
     */
    public final void showGrid() {
        gridView.setVisibility(View.VISIBLE);
        showRegButtons(false);
    }

    public final void hideProductInfo() {
        Animation tmpAnimation  = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
        productInfoPanel.startAnimation(tmpAnimation);
        productInfoPanel.setVisibility(View.GONE);

        productInfoBg.setVisibility(View.GONE);
    }

    public boolean useLocalFile = false;

    public TextView logView = null;

    /**
     * Stops playback if it is running and clears the panel, then records the time for either a
     * product video or the attract video according to state. The state itself is left unchanged.
     */
    public final void stopVideo() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        resetProductInfoViews();
        if (playState.state == PlaybackState.ACTIVE) {
            saveGoodsVideoPlayTime();
        } else if (playState.state == PlaybackState.ADVIDEOPLAY){
            saveVideoPlayTime();
        }
        videoPlaying = false;

    }

    /**
     * Reads the JSON file stored under key 0 (get, not valueAt). An empty set clears the grid and
     * a parse failure keeps the old items. On success the adapter is refilled and, for example, a
     * column count of 4 with timeback 30000 gives 4 columns and a 30 s idle delay.
     */
    public final void refreshData() {
        SparseArray<String> res = AdProductMeta.getRes();
        if (res.size() == 0) {
            productAdapter.clear();
            tipText = "请登录后台配置本设备展品信息";
            tipUpdater.run();
            return;
        }
        String json = DateUtil.readFile(res.get(0));
        goodsData = null;
        try {
            goodsData = new Gson().fromJson(json, AdGoods.class);
        } catch (Exception e) {
            // 解析失败时按数据错误处理
        }
        if (goodsData == null) {
            AppContext.showToast("数据错误！请重新配置数据");
            tipText = "数据错误！请重新配置数据！请登录后台配置本设备";
            tipUpdater.run();
            return;
        }
        productAdapter.clear();
        productAdapter.setColumnHeight(goodsData.data.config.grid_column_height);
        productAdapter.addAll(goodsData.data.products);
        int grid_column_count = goodsData.data.config.grid_column_count;
        if (grid_column_count > 0) {
            columnCount = grid_column_count;
            gridView.setColumnCount(columnCount);
            long timeback = goodsData.data.config.timeback;
            if (timeback > 0) {
                idleTimeoutMillis = timeback;
            }
        }
        // A launch that carries serial_index simulates that pickup once. The extra is removed so
        // that later refreshes do not repeat it.
        if (getIntent().hasExtra("serial_index")) {
            int serialIndex = (int) getIntent().getLongExtra("serial_index", 0);
            if (serialIndex > 0) {
                getIntent().removeExtra("serial_index");
                onItemPickedUp(serialIndex);
            }
        }
    }

    /**
     * Switches later video starts to file paths. Returning true marks the error as handled, so
     * MediaPlayer does not call the completion listener for it.
     */
    public MediaPlayer.OnErrorListener adVideoErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            useLocalFile = true;
            return true;
        }
    };

    public String currentAdVideoUrl = null;
    /**
     * Records the product play time, then replays the same URL until playCount reaches
     * maxPlayCount. With showProductInfo setting playCount to 1 and maxPlayCount at 1, a video
     * plays once and then interruptFlash runs.
     */
    public MediaPlayer.OnCompletionListener adVideoCompletionListener =
            new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    saveGoodsVideoPlayTime();
                    if (playCount >= maxPlayCount) {
                        interruptFlash();
                    } else {
                        playCount++;
                        playAdVideoFor(GoodsGridActivity.this, currentAdVideoUrl, "");
                    }
                }
            };
    public int maxPlayCount = 1;
    public int playCount = 0;

    /**
     * filePath is ignored; playAdVideo gets the path from AdVideoUrlModel.
     */
    public static void playAdVideoFor(GoodsGridActivity activity, String videoUrl, String filePath) {
        activity.playAdVideo(videoUrl);
    }

    /**
     * Plays a product video only after its download is done; otherwise it shows a loading toast.
     * It sets the listeners, shows the panel, enters ACTIVE and, when a side panel exists,
     * schedules the QR fill.
     */
    public final void playAdVideo(String videoUrl) {
        AdVideoUrlModel model = AdVideoUrlModel.getAdVideoUrlModel(videoUrl);
        if (model == null) {
            return;
        }
        if (!model.isDone()) {
            AppContext.showToast("视频装载中...");
            return;
        }

        currentAdVideoUrl = videoUrl;
        Uri uri = Uri.parse(model.fileName);
        String path = null;
        if (useLocalFile) {
            File file = new File(model.fileName);
            if (file.exists()) {
                path = file.getPath();
            }
        }
        if (useLocalFile) {
            videoView.setVideoPath(path);
        } else {
            videoView.setVideoURI(uri);
        }
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(adVideoCompletionListener);
        videoView.setOnErrorListener(adVideoErrorListener);

        findViewById(R.id.videoView_bg).setVisibility(View.VISIBLE);
        StringUtils.setVisibility(GoodsGridActivity.this, R.id.videoView, View.VISIBLE, R.id.layout_product_info_v_qr, View.VISIBLE);

        int panelIdx = AppContext.adGoods.data.config.vpanel_pos;
        if (panelIdx == -1) {
            findViewById(R.id.layout_detail_qrcode).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_detail_qrcode).setVisibility(View.VISIBLE);
        }
        playState.state = PlaybackState.ACTIVE;
        if (panelIdx >= 0) {
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_QRCODE, 1000);
        }
        findViewById(R.id.regButton).setVisibility(View.GONE);
        findViewById(R.id.testAppButton).setVisibility(View.GONE);
        // Closes the previous product interval first, so each replay is recorded separately.
        saveGoodsVideoPlayTime();
        goodsPlayStart = System.currentTimeMillis();
        if (productAdapter != null && selectedPosition < productAdapter.getCount() && selectedPosition >= 0) {
            AdGood goods = productAdapter.getItem(selectedPosition);
            if (goods != null) {
                currentVideoKey = DigestUtil.md5(goods.video_url);
            } else {
                currentVideoKey = null;
            }
        }
    }

    private static Map<String, Long> CALL_TIME = new HashMap<String, Long>();
    private static Map<String, Long> REQUEST_TIME = new HashMap<String, Long>();


    /**
     * Steps down one layer per idle tick: close the web view, then close the detail panel (staying
     * if the grid is wanted), then wait while any video backdrop shows, and finally restart the
     * attract video. Each early return re-arms the timer.
     */
    public final void checkIdle() {
        if (!interactionActive) {
            return;
        }
        if (messageHandler.hasMessages(MSG_START_PLAY)) {
            messageHandler.removeMessages(MSG_START_PLAY);
        }

        if (productInfoWebView.getVisibility() == View.VISIBLE) {
            productInfoWebView.setVisibility(View.GONE);
            resetIdleTimer();
            return;
        }

        if (productInfoPanel.getVisibility() == View.VISIBLE) {
            hideProductInfo();
            if (playState.showGrid) {
                resetIdleTimer();
                return;
            }
        }

        if (findViewById(R.id.videoView_bg).getVisibility() == View.VISIBLE) {
            resetIdleTimer();
            return;
        }
        playFlash();

    }

    /**
     * Leaving the attract video forces the grid on. stopVideo hides the video backdrop, so when
     * the grid stays hidden, checkIdle runs at once and can go straight back to playFlash.
     */
    public final void interruptFlash() {
        if (playState.state == PlaybackState.ADVIDEOPLAY) {
            playState.setState(1);
            playState.showGrid = true;
        }
        stopVideo();
        if (playState.showGrid) {
            showGrid();
        } else {
            hideGrid();
        }
        if (playState.state == PlaybackState.PRODUCTDETAIL) {
            hideProductInfo();
        }
        if (playState.showGrid) {
            resetIdleTimer();
        } else {
            checkIdle();
        }
    }

    /** A long press on a product enters pairing mode for it; the confirm button leaves it. */
    public final void handleLongClick() {
        // Each call flips the mode, so the same call both enters and leaves pairing, and the
        // overlay and prompt follow the new value.
        serialMode = serialMode == 1 ? 0 : 1;
        findViewById(R.id.serialset_layout).setVisibility(serialMode == 1 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.serial_msg)).setText(serialMode == 1 ? "请拿起要配对的物品" : "");
    }

    /** An upgrade pushed from the cloud: the APK at url is downloaded and installed. */
    public static void handleUpgrade(GoodsGridActivity activity, String url) {
        activity.downloadAndInstall(url);
    }

    /**
     * Carries the URL and path from the download thread to the UI thread. playRunnable reads the
     * fields when it runs, not when it is posted.
     */
    public class UiNotifier {
        public Activity activity;
        public String videoUrl;
        public String videoPath;
        public Runnable playRunnable = new Runnable() {
            @Override
            public void run() {
                playAdVideoFor(GoodsGridActivity.this, videoUrl, videoPath);
            }
        };

        public UiNotifier(final Activity activity) {
            this.activity = activity;
        }
    }

    public GoodsGridActivity.UiNotifier uiNotifier = new GoodsGridActivity.UiNotifier(this);
    public AdVideo.IDownloadCallback videoDownloadCallback = new AdVideo.IDownloadCallback() {
        @Override
        public void onStart(String url, String filePath) {

        }

        @Override
        public void onProgress(String url, String filePath, String log) {
            // Download progress is shown as a tip prefixed with "加载".
            tipText = "加载 " + log;
            runOnUiThread(tipUpdater);
        }

        @Override
        public void onProgressMsg(String url, String filePath, String log) {
        }

        @Override
        public void onComplated(String url, String filePath) {
            // On completion the tip is cleared and the downloaded video is started on the UI
            // thread through uiNotifier.
            tipText = "";
            runOnUiThread(tipUpdater);

            uiNotifier.activity = GoodsGridActivity.this;
            if (uiNotifier.activity != null) {
                uiNotifier.videoUrl = url;
                uiNotifier.videoPath = filePath;
                uiNotifier.activity.runOnUiThread(uiNotifier.playRunnable);
            }

        }

        @Override
        public void onError(Throwable e, String filePath) {

        }
    };


    /**
     * Preference key prefixes for attract and product play-time totals.
     */
    private static final String TAG_GOODS_VIDEO_PLAY_TOTAL = "TAG_GOODS_VIDEO_PLAY_TOTAL";
    private static final String TAG_VIDEO_PLAY_TOTAL = "TAG_VIDEO_PLAY_TOTAL";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sgv_dynamic, menu);
        return true;
    }

    /**
     * Sets the grid columns directly without updating columnCount, so the next refreshData or
     * MSG_COLUME_CHANGED reapplies the stored count.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.col1:
                gridView.setColumnCount(1);
                break;
            case R.id.col2:
                gridView.setColumnCount(2);
                break;
            case R.id.col3:
                gridView.setColumnCount(3);
                break;
            default:
                break;
        }

        return true;
    }




    @Override
    public void onDestroy() {
        AppContext.instance.setPickListener(null);
        super.onDestroy();
    }

    /**
     * KEY_CURR_RUN_TOTAL counts launches for the run limit. KEY_SERIAL plus a code maps a pairing
     * code to a grid position.
     */
    public static final String KEY_CURR_RUN_TOTAL = "cur_run";

    public static final String KEY_SERIAL = "serial_";

    /**
     * Left stops at 0, while right wraps back to 0 after the last item; with 5 products, index 4
     * moves to 0. Up and down scroll by 50 px, and center opens the focused product. Back is
     * always consumed, so it never closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusPosition--;
            if (focusPosition <= 0) {
                focusPosition = 0;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            focusPosition++;
            if (focusPosition >= productAdapter.getCount()) {
                focusPosition = 0;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            resetIdleTimer();
            showProductInfo(focusPosition);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            gridView.setScrollY(gridView.getScrollY()-50);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gridView.setScrollY(gridView.getScrollY()+50);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.videoView_bg).getVisibility() == View.VISIBLE) {
                interruptFlash();
                return true;
            } else {
                checkIdle();
                return true;
            }


        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig){
        // Calling getResources here resets a non-default font scale before the base class applies
        // the change.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When the font scale is not 1.0, the resources are replaced with a default configuration, so
     * layouts ignore the system font scaling.
     */
    @Override
    public Resources getResources() {
        boolean needUpdate = false;
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        Configuration newConfig = null;
        if (config.fontScale != 1.0f) {
            needUpdate = true;

            newConfig = new Configuration();
            newConfig.setToDefaults();
        }

        if(needUpdate) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            res.updateConfiguration(newConfig, metrics);
        }

        return res;
    }

    /**
     * Re-arms the idle timer, which onPause cancelled, and shows the log view only in debug mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetIdleTimer();

        AppContext.instance.requireRegistered(this);
        if (AppContext.debugEnabled) {
            findViewById(R.id.logTextView).setVisibility(View.VISIBLE);
            appendLog("串口日志：");
        } else {
            findViewById(R.id.logTextView).setVisibility(View.GONE);
        }
    }

    /**
     * Removing the idle tick keeps checkIdle from running while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (messageHandler.hasMessages(MSG_START_PLAY)) {
            messageHandler.removeMessages(MSG_START_PLAY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up restarts the idle countdown.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                resetIdleTimer();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long arg3) {
        resetIdleTimer();
        showProductInfo(position);

    }

    /**
     * A product with a video counts a pickup under a per-hour key and requests the video from
     * AdVideo; playback starts from videoDownloadCallback.onComplated. A product without a video
     * opens the image panel in PRODUCTDETAIL state.
     */
    public final void showProductInfo(int position) {
        if (position < productAdapter.getCount()) {
            AdGood productData = productAdapter.getItem(position);
            if (productData == null) {
                return ;
            }
            showRegButtons(false);
            selectedPosition = position;
            if (!TextUtils.isEmpty(productData.video_url)) {
                playCount = 1;
                String productKey = DigestUtil.md5(productData.video_url);
                videoProductMap.put(productKey, productData.product_id);

                String productId = productData.product_id;
                if (!TextUtils.isEmpty(productId)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
                    String key = TAG_PRODUCT_PICKUP_TOTAL + "-" + productId + "-" + formatter.format(new Date());
                    int value = AppContext.getIntPref(key, 0);
                    value++;

                    AppContext.putIntPref(key, value);


                }
                String videoUrl = productData.video_url;
                AdVideo.getInstance().StartAdVideo(videoUrl);
            } else {
                if (imageLoader == null) {
                    imageLoader = ImmersiveHelper.getInstance();
                    displayOptions = createDisplayOptions();
                }
                ImageView imageView = (ImageView) findViewById(R.id.product_image);
                imageLoader.displayImage(
                        productData.image, imageView, displayOptions);
                playState.state = PlaybackState.PRODUCTDETAIL;
                productInfoBg.setVisibility(View.VISIBLE);
                productInfoPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the product page in the web view. URL order is href, or isbn when hasQrcode, falling
     * back to product_id, with HTML entities decoded.
     */
    public final void loadProductWeb(int position) {
        if (position < 0) {
            return ;
        }
        AdGood productData = productAdapter.getItem(position);

        if (productData == null) {
            return ;
        }

        String srcUrl = productData.href;
        if (productData.hasQrcode()) {
            srcUrl = productData.isbn;
        }

        if (TextUtils.isEmpty(srcUrl)) {
            srcUrl = productData.product_id;
        }
        srcUrl = Html.fromHtml(srcUrl).toString();
        productInfoWebView.loadUrl(srcUrl);


        productInfoWebView.setVisibility(View.VISIBLE);

    }

    /**
     * The pairing toggle waits 1 s and any interaction cancels it. Returning true stops the same
     * press from also counting as an item click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
                                   long id) {

        resetIdleTimer();

        longClickPosition = position;
        messageHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 1000);

        return true;
    }

    @Override
    public void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        resetIdleTimer();
    }

    /**
     * Exit finishes the activity and then ends the whole process. The install button downloads
     * from the "testurl" preference.
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.button_exit) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

        if (vId == R.id.button_install_test_app) {
            downloadAndInstall(AppContext.getStringPref(this,"testurl"));
        }

    }

    /**
     * An empty URL falls back to the test APK under AppConfig.baseUrl. URLs containing the given
     * host are opened through ACTION_VIEW; other URLs are downloaded and installed.
     */
    public final void downloadAndInstall(String url) {
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.baseUrl + "app/test.apk";
        }
        if (url.contains("qq.com")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
        } else {
            if (downloadInProgress) {
                return ;
            }
            downloadInProgress = true;
            ApkDownloader apkDownloader = new ApkDownloader(getApplicationContext(), url);
            apkDownloader.callback = new ApkDownloader.Callback() {
                @Override
                public void onStatus(int ret, String tipText) {
                    if (ret == 1) {
                        downloadInProgress = false;
                    }

                    GoodsGridActivity.this.tipText = tipText;
                    runOnUiThread(tipUpdater);
                }
            };
            apkDownloader.start();
        }
    }

    @Override public void notifyPickup(long value) {

    }


    @Override public void notifyPickdown(long value) {

    }

    private static final String TAG_PRODUCT_PICKUP_TOTAL = "TAG_PRODUCT_PICKUP_TOTAL";

    /**
     * Ignored in pairing mode. Setting playCount to the maximum ends a product video at its next
     * completion. Outside the attract video it stops the product video, closes the detail, applies
     * the grid setting and runs checkIdle.
     */
    public void onItemPutDown(int code) {
        if (AppContext.debugEnabled) {
            appendLog(String.format("放下物品：%d\r\n", code));
        }
        if (serialMode == 1) {
            return;
        }

        productInfoPanel.setVisibility(View.GONE);

        playCount = maxPlayCount;

        playState.setState(0);

        playState.showGrid = AppContext.adGoods.data.config.IsShowProductGrid;
        if (playState.state != PlaybackState.ADVIDEOPLAY) {
            if (playState.state == PlaybackState.ACTIVE) {
                stopVideo();
            }
            if (playState.state == PlaybackState.PRODUCTDETAIL) {
                hideProductInfo();
                if (findViewById(R.id.videoView_bg).getVisibility() == View.VISIBLE) {
                    resetProductInfoViews();
                }
            }

            if (playState.showGrid) {
                showGrid();
            } else {
                hideGrid();
            }

            checkIdle();
        }

    }
    /**
     * In normal mode it clears the previous product with a simulated put-down, then looks up
     * "serial_<code>". For example, with "serial_12" = 3, a pickup of code 12 during the attract
     * video opens product 3; a missing key gives -1 and nothing opens.
     */
    public void onItemPickedUp(int code) {

        if (AppContext.debugEnabled) {
            appendLog(String.format("拿起物品：%d\r\n", code));
        }
        if (serialMode == 0) {

            resetIdleTimer();

            playState.setState(0);
            playState.showGrid = AppContext.adGoods.data.config.IsShowProductGrid;
            onItemPutDown(0);
            String key = KEY_SERIAL + code;

            int position = AppContext.getIntPref(key, -1);
            if (position >= 0 && playState.state == PlaybackState.ADVIDEOPLAY) {
                stopVideo();

                showProductInfo(position);
            }
        } else if (serialMode == 1){

            ((TextView) findViewById(R.id.serial_msg)).setText("检测到物品，如确认配对，请点击按钮配对: " + code);
            serialNumber = code;
        }

    }

    /**
     * Logging only works in debug mode. It also restarts the idle countdown, so a steady log
     * stream delays the return to the attract video.
     */
    public final void appendLog(final String newlog) {
        if (AppContext.debugEnabled) {
            resetIdleTimer();

            if (logView == null) {
                logView = (TextView) findViewById(R.id.logTextView);
            }
            logView.append(newlog);
        }
    }

    /**
     * The tools panel is hidden whatever the value of show.
     */
    public final void showRegButtons(final boolean show) {
        findViewById(R.id.regButton).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.testAppButton).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.panel_tools).setVisibility(View.GONE);
    }

    public final void showTools(final boolean show) {
        if (show) {
            findViewById(R.id.panel_tools).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.panel_tools).setVisibility(View.GONE);
        }
    }
}
