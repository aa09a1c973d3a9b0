/*
 * Shows an image pager with page-indicator dots, arrow buttons and auto-advance. Each page
 * selection repaints the dots. Until the pager has wrapped from its last page back to the first, a
 * selection also schedules autoScrollTask 10 s later; after wrapping it sends 4097 to
 * timeoutHandler instead, which finishes the activity while autoFinish is set. Tapping an image
 * toggles the close button, and onCreate ends by posting a list request whose callback receives
 * this activity.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jstar.plus.R;
import com.minotra.sharedme.bean.impl.SwitchImage;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.view.ImagePager;

import java.util.ArrayList;

import unnamed.InjectView;
import unnamed.MtListCallback;

public class Fullscreen6Activity extends Activity {

    @InjectView(id = R.id.imagepager)
    public ImagePager imagePager;

    @InjectView(id = R.id.pointerlayout)
    public LinearLayout pointerLayout;

    @InjectView(id = R.id.activity_pager)
    public ViewGroup pagerLayout;

    /**
     * Milliseconds between automatic page advances. In this class the task is only scheduled from
     * onPageSelected, so auto-advance begins with the first page change.
     */
    public int autoScrollDelay = 10000;
    /**
     * Set once the pager advances past its last page; nothing here resets it, so auto-advance runs
     * through the pages once.
     */
    public boolean wrapped = false;
    public ArrayList<SwitchImage> images = new ArrayList<>();


    public Handler handler = new Handler();

    /**
     * Advances one page with wraparound. With 3 pages and current item 2, index becomes 3, which
     * equals the count, so wrapped is set and index drops to 0.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int length = imagePager.getAdapter().getCount();
            int index = imagePager.getCurrentItem() + 1;
            if (length == index) {
                wrapped = true;
            }
            if (length <= index) {
                index = index - length;
            }
            imagePager.setCurrentItem(index);
        }
    };

    public Button toggleButton = null;

    /**
     * Steps back one page, wrapping from the first page to the last: at item 0 with 3 pages it
     * goes to item 2. It never sets wrapped.
     */
    public void showPreviousPage() {
        int length = imagePager.getAdapter().getCount();
        int index = imagePager.getCurrentItem() - 1;
        if (index < 0) {
            index = length - 1;
        }
        imagePager.setCurrentItem(index);
    }

    /**
     * Used only for the post-wrap timeout; it is a separate handler from the one that runs
     * autoScrollTask.
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4097:
                    /**
                     * 界面超时自动返回主页
                     */
                    Fullscreen6Activity.this.handler.removeMessages(msg.what);
                    Fullscreen6Activity.this.handler.sendEmptyMessageDelayed(4097, 10000);
                    if (autoFinish) {
                        Fullscreen6Activity.this.handler.removeMessages(4097);
                        Fullscreen6Activity.this.finish();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    public boolean autoFinish = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen6);

        View controlsView = findViewById(R.id.fullscreen_content_controls);
        View contentView = findViewById(R.id.fullscreen_content);

        toggleButton = (Button) findViewById(R.id.dummy_button);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_arrow_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });
        findViewById(R.id.btn_arrow_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running the task directly moves forward exactly as an auto-advance would,
                // including setting wrapped on the last page.
                autoScrollTask.run();
            }
        });

        // The fields are assigned here with findViewById before any listener uses them.
        pagerLayout = (ViewGroup) findViewById(R.id.activity_pager);
        imagePager = (ImagePager) findViewById(R.id.imagepager);
        pointerLayout = (LinearLayout) findViewById(R.id.pointerlayout);

        imagePager.addImages(images);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointerLayout.getChildCount(); i++) {
                    ImageView imageView = (ImageView) pointerLayout.getChildAt(i);
                    if (position == i) {
                        imageView.setImageResource(R.drawable.white_point);
                    } else {
                        imageView.setImageResource(R.drawable.gray_point);
                    }
                }

                // Removing the pending task first keeps only one auto-advance queued, so an arrow
                // press or swipe restarts the 10 s wait instead of adding a second timer.
                handler.removeCallbacks(autoScrollTask);
                if (!wrapped) {
                    handler.postDelayed(autoScrollTask, autoScrollDelay);
                } else {
                    timeoutHandler.sendEmptyMessageDelayed(4097, 10000L);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 添加pointer
        for (int i = 0; i < imagePager.getAdapter().getCount(); i++) {
            ImageView imageView = new ImageView(this);
            // 3 dp is converted to pixels for the screen density, for example 6 px at density 2.0,
            // and applied on every side of each dot.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                            .getDisplayMetrics());
            imageView.setPadding(padding, padding, padding, padding);
            // Dot 0 starts white because the pager opens on item 0. The number of dots is fixed at
            // the adapter count at this moment.
            if (i == 0)
                imageView.setImageResource(R.drawable.white_point);
            else
                imageView.setImageResource(R.drawable.gray_point);
            pointerLayout.addView(imageView);
        }

        imagePager.setImageListener(new ImagePager.onImageClickListener() {
            @Override
            public void onClick(int position) {
                /**
                 * 点击图片切换按钮
                 */
                if (toggleButton.getVisibility() == View.GONE) {
                    toggleButton.setVisibility(View.VISIBLE);
                } else {
                    toggleButton.setVisibility(View.GONE);
                }
            }
        });

        // The request parses its data node into the Activity bean type and hands the result to
        // MtListCallback, which is given this activity.
        HttpClent<com.minotra.sharedme.bean.Activity> httpclent = new HttpClent<>(this);
        httpclent.setLogTag("lp");
        httpclent.setUrlPath("home/yager_mtlist");
        httpclent.addNode("data", com.minotra.sharedme.bean.Activity.class);
        MtListCallback callback = new MtListCallback(this);
        httpclent.setHttpCallBack(callback);
        httpclent.sendPostRequest();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
