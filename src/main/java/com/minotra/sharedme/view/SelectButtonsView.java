/*
 * Draws a selectable option tile with two color schemes. Its constructors record a size, inflate
 * the tile's layout into this view, size the tile's root and start it unselected. setSelectStatus
 * stores the flag and recolors the root, inner content area and title to match. Selection changes
 * only through setSelectStatus; the view has no click handling of its own.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;

public class SelectButtonsView extends FrameLayout {

    public int mWidth = LayoutParams.MATCH_PARENT;
    public int mHeight = LayoutParams.WRAP_CONTENT;
    public Context mContext = null;
    /**
     * Read only by updateUI; change it through setSelectStatus so the colors follow.
     */
    public boolean isSelected = false;

    public SelectButtonsView(Context context, AttributeSet attrs, int defStyle, int width, int height) {
        super(context, attrs, defStyle);
        mContext = context;
        mWidth = width;
        mHeight = height;
        init();

    }

    public SelectButtonsView(Context context) {
        this(context, null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SelectButtonsView(Context context, int width, int height) {
        this(context, null, width, height);
    }

    public SelectButtonsView(Context context, AttributeSet attrs, int width, int height) {
        this(context, attrs, 0, width, height);
    }

    public void setSelectStatus(boolean selected) {
        isSelected = selected;
        updateUI();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_radio_buttons, this, true);
        FrameLayout layout = (FrameLayout) findViewById(R.id.yr_home_piao_item_layout);
        // The one-pixel padding keeps a strip of the root's own background visible around its
        // children; updateUI colors that background by state.
        layout.setPadding(1, 1, 1, 1);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        layout.setLayoutParams(layoutParams);
        // Applies the unselected colors at once, so the tile never shows the layout file's own
        // colors.
        setSelectStatus(false);

    }

    private void updateUI() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.yr_home_piao_item_layout);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.contentbg_layout);
        TextView title = (AutofitTextView) findViewById(R.id.title);

        // Selected: the root and title both use piao_option_selected, and the content area uses a
        // separate selected shade. Unselected: the root and title use piao_option_normal over a
        // white content area.
        if (isSelected) {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.piao_option_selected));
            layout2.setBackgroundColor(mContext.getResources().getColor(R.color.piao_option_content_selected));
            title.setTextColor(mContext.getResources().getColor(R.color.piao_option_selected));
        } else {

            layout.setBackgroundColor(mContext.getResources().getColor(R.color.piao_option_normal));
            layout2.setBackgroundColor(Color.WHITE);
            title.setTextColor(mContext.getResources().getColor(R.color.piao_option_normal));
        }


    }


}
