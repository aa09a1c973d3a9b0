/*
 * Shows an empty-state panel with a title and an optional "more" button. The constructors record a
 * width and height. init then inflates the panel's layout into this view, sizes its root to those
 * values and wires the button. setData fills the texts, decides whether the button shows and
 * stores a paging position. A later click hands that stored position to whatever callback
 * setMoreListener last set. The click handler reads both fields at click time, so setData and
 * setMoreListener may be called in either order.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jstar.plus.R;

public class NoDataView extends LinearLayout {

    public int mWidth = LayoutParams.MATCH_PARENT;
    public int mHeight = LayoutParams.WRAP_CONTENT;
    public Context mContext = null;
    /**
     * Position handed to onMore on a click; zero until setData sets it.
     */
    public int nextStart;

    /**
     * Every other constructor ends here. mContext and the size must be stored before init, which
     * reads them.
     */
    public NoDataView(Context context, AttributeSet attrs, int defStyle, int width, int height) {
        super(context, attrs, defStyle);
        mContext = context;
        mWidth = width;
        mHeight = height;
        init();

    }

    public NoDataView(Context context) {
        this(context, null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public NoDataView(Context context, int width) {
        this(context, null, width, LayoutParams.WRAP_CONTENT);
    }

    public NoDataView(Context context, int width, int height) {
        this(context, null, width, height);
    }

    public NoDataView(Context context, AttributeSet attrs, int width, int height) {
        this(context, attrs, 0, width, height);
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.no_data_view, this, true);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);
        // These are fresh LinearLayout params built from the stored size, and they replace
        // whatever the layout file gave the root.
        LayoutParams layoutParams = new LayoutParams(mWidth, mHeight);
        layout.setLayoutParams(layoutParams);

        Button button = (Button) findViewById(R.id.more_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a click does nothing.
                if (callback != null) {
                    callback.onMore(nextStart);
                }
            }
        });

    }

    public void setData(String titleText, String buttonText, boolean showMore, int nextValue) {
        nextStart = nextValue;
        TextView title = (AutofitTextView) findViewById(R.id.title);
        title.setText(titleText);
        // An empty title hides the title view instead of leaving a blank line. titleText must not
        // be null, or length() throws.
        if (titleText.length() == 0) {
            title.setVisibility(GONE);
        }

        Button moreButton = (Button) findViewById(R.id.more_button);
        moreButton.setText(buttonText);
        // showMore alone decides visibility; the button text is set even while the button is
        // hidden.
        if (showMore) {
            moreButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(GONE);
        }
    }

    public INoDataViewCallback callback;

    public void setMoreListener(INoDataViewCallback callbackValue) {
        callback = callbackValue;
    }

    public interface INoDataViewCallback {
        void onMore(int nextStart);
    }


}
