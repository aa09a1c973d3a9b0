/*
 * Builds a horizontal row in code: a rounded image fixed at 120×80dp and a title that takes the
 * remaining width. setData stores the position and item that the click handler reports later, so a
 * reused view reports whatever was set last. It also starts an ImageLoader request for the item's
 * pic_url, which replaces the placeholder.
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
import com.minotra.sharedme.bean.Activity;

import unnamed.ImageLoader;

/** One row of a campaign's list: the item's picture beside its title; a tap reports it. */
public class HDDataView extends LinearLayout {
    public int position;
    public Activity data;
    public ImageView imageView;
    public TextView titleView;
    public IViewCallback callback;

    public interface IViewCallback {
        void onItemClick(int position, Activity item);
    }

    public HDDataView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        // The row is the screen width less the 8dp margin on each side; on a 1080px screen at
        // density 3.0 that is 1080 − 48 = 1032px.
        MarginLayoutParams lp = new MarginLayoutParams(getResources().getDisplayMetrics().widthPixels
                - 2 * margin, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, 0);
        setLayoutParams(lp);
        imageView = new RoundAngleImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.yr_mine_photo_bg_default);
        addView(imageView, new LayoutParams((int) (120 * density), (int) (80 * density)));
        titleView = new TextView(context);
        titleView.setPadding(margin, 0, 0, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        // A zero width with weight 1 gives the title whatever space the image leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setListener is called are ignored.
                if (callback != null) {
                    callback.onItemClick(position, data);
                }
            }
        });
    }

    public void setData(int position, Activity item) {
        this.position = position;
        this.data = item;
        titleView.setText(item.title);
        ImageLoader.with(getContext()).load(item.pic_url).into(imageView);
    }

    public void setListener(IViewCallback callback) {
        this.callback = callback;
    }
}
