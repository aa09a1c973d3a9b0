// Stand-in for the AppMsg library's in-layout message (com.devspark.appmsg AppMsg): shows a
// text view over the top or bottom of the activity for the style's duration.
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppMessage {
    public static final int LENGTH_SHORT = 3000;

    /** How long a message stays and its background colour. */
    public static class Style {
        public final int duration;
        /**
         * A colour value applied with setBackgroundColor, where AppMsg's style holds a resource
         * id.
         */
        public final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    public static final Style HINT_STYLE = new Style(LENGTH_SHORT, 0xEE2E7D32);

    public final Activity activity;
    public final View view;
    public final Style style;
    public final boolean floating;

    public AppMessage(Activity activity, View view, Style style, boolean floating) {
        this.activity = activity;
        this.view = view;
        this.style = style;
        this.floating = floating;
    }

    /**
     * customView holds a TextView with id android.R.id.message (or is one); textSize above 0
     * sets its size in sp. A floating message shows at the bottom, otherwise at the top.
     */
    public static AppMessage makeText(Activity context, CharSequence text, Style style, View customView,
                                      boolean floating, float textSize) {
        TextView tv = (TextView) customView.findViewById(android.R.id.message);
        tv.setText(text);
        if (textSize > 0) {
            tv.setTextSize(textSize);
        }
        customView.setBackgroundColor(style.background);
        return new AppMessage(context, customView, style, floating);
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                floating ? Gravity.BOTTOM : Gravity.TOP);
        activity.addContentView(view, lp);
        // Messages are not queued: each one shows at once and may overlap others, unlike AppMsg,
        // which shows one at a time.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, style.duration);
    }

    public void cancel() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
