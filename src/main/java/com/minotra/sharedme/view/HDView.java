/*
 * Built in code like HDDataView, but vertical and holding an UploadConfig. The tile width comes
 * from the screen, and the picture keeps a 3:2 ratio above a centred title. The position and item
 * passed to setData are what a tap reports.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.bean.UploadConfig;

import unnamed.ImageLoader;

/** A campaign tile (活动): its picture over its title, a third of the screen wide; a tap reports it. */
public class HDView extends LinearLayout {
    public int position;
    public UploadConfig data;
    public ImageView imageView;
    public TextView titleView;
    public IViewCallback callback;

    public interface IViewCallback {
        void onItemClick(int position, UploadConfig item);
    }

    public HDView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        // Example: 1080px wide at density 3.0 gives a margin of 24, so the width is 360 − 48 =
        // 312px; three tiles with their margins fill exactly 1080px.
        int width = getResources().getDisplayMetrics().widthPixels / 3 - 2 * margin;
        MarginLayoutParams lp = new MarginLayoutParams(width, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
        imageView = new RoundAngleImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.yr_mine_photo_bg_default);
        // The image height is two thirds of the tile width with integer division; 312px wide gives
        // 208px tall.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, width * 2 / 3));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(position, data);
                }
            }
        });
    }

    public void setData(int position, UploadConfig item) {
        this.position = position;
        this.data = item;
        titleView.setText(item.title);
        // Loads item.img over the default placeholder set in the constructor.
        ImageLoader.with(getContext()).load(item.img).into(imageView);
    }

    public void setListener(IViewCallback callback) {
        this.callback = callback;
    }
}
