/*
 * Shows one image thumbnail with a check mark that toggles selection. setData records the item's
 * index, url and selected flag, redraws the check mark, and asks the image loader to draw the url
 * into the icon with options from getCardImageOptions. A tap on the icon or on the check mark
 * flips the flag and redraws the mark. It then reports index, url and the new state to the
 * listener from setListener. That lets the owner keep its own record of chosen items in step.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jstar.plus.R;

import unnamed.ImageCardOptions;
import unnamed.ImmersiveHelper;

public class SelectUploadView extends LinearLayout {

    public int mWidth = LayoutParams.MATCH_PARENT;
    public int mHeight = LayoutParams.WRAP_CONTENT;
    public Context mContext = null;
    public RoundAngleImageView icon;
    public ImageView typeImg;

    /**
     * Item state stored by setData and reported back on each tap; taps also flip selected.
     */
    public int index;
    public String url;
    public boolean selected;

    public ImmersiveHelper libImageLoader;
    public ImageCardOptions mImageCardOptions;


    public SelectUploadView(Context context, AttributeSet attrs, int defStyle, int width, int height) {
        super(context, attrs, defStyle);
        mContext = context;
        mWidth = width;
        mHeight = height;
        init();

    }

    public SelectUploadView(Context context) {
        this(context, null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SelectUploadView(Context context, int width) {
        this(context, null, width, LayoutParams.WRAP_CONTENT);
    }

    public SelectUploadView(Context context, int width, int height) {
        this(context, null, width, height);
    }

    public SelectUploadView(Context context, AttributeSet attrs, int width, int height) {
        this(context, attrs, 0, width, height);
    }

    /**
     * Uses the same placeholder drawable for loading, failure and an empty url, and turns on
     * in-memory caching. Being static, it can be called without a view.
     */
    public static ImageCardOptions getCardImageOptions() {
        ImageCardOptions.Builder builder = new ImageCardOptions.Builder();
        builder.cacheInMemory = true;
        builder.loadingImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.failImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.emptyImageRes = R.drawable.yr_mine_photo_bg_default;
        return builder.build();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cw_upload_list_item, this, true);
        FrameLayout layout = (FrameLayout) findViewById(R.id.root_layout);
        // Fresh LinearLayout params built from the stored size replace the root's own.
        LayoutParams layoutParams = new LayoutParams(mWidth, mHeight);
        layout.setLayoutParams(layoutParams);

        icon = (RoundAngleImageView) findViewById(R.id.icon);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tap targets run the same steps in order: flip, redraw, then notify, so the
                // listener sees the state that is already on screen.
                selected = !selected;
                changeSelected();
                if (callback != null) {
                    callback.onSelectItem(index, url, selected);
                }
            }
        });
        typeImg = (ImageView) findViewById(R.id.type);
        typeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = !selected;
                changeSelected();
                if (callback != null) {
                    callback.onSelectItem(index, url, selected);
                }
            }
        });
        // The loader and options are fetched once here and reused by every setData call.
        libImageLoader = ImmersiveHelper.getInstance();
        mImageCardOptions = getCardImageOptions();

    }

    public void setData(int index, String urlvalue, boolean selectedValue) {
        this.index = index;
        url = urlvalue;
        // setData never calls the listener; only taps do.
        selected = selectedValue;
        changeSelected();
        libImageLoader.displayImage(urlvalue, icon, mImageCardOptions);
    }

    private void changeSelected() {
        // Only the check-mark drawable changes: check_box_chencked when selected, check_unselected
        // otherwise.
        if (selected) {
            typeImg.setImageDrawable(getResources().getDrawable(R.drawable.check_box_chencked));
        } else {
            typeImg.setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
        }
    }


    public ISelectUploadViewCallback callback;

    public void setListener(ISelectUploadViewCallback callbackValue) {
        callback = callbackValue;
    }

    public String getUrl() {
        return url;
    }

    public interface ISelectUploadViewCallback {
        void onSelectItem(int index, String url, boolean selected);
    }

}
