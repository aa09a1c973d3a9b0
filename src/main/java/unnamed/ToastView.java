/*
 * Builds a Toast around a TextView styled here. make creates it, the setters adjust duration and
 * placement, and show displays it. getView hands out the text view for further styling.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with its own text view: light text on a dark rounded panel (STYLE_DEFAULT), at the
 * given text size in sp. The duration is in milliseconds.
 */
public class ToastView {

    public static final int STYLE_DEFAULT = 0;

    private final Toast toast;
    private final TextView view;

    private ToastView(Activity activity, String text, int style, float textSize) {
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        // The radius is in pixels, not dp, so the corners look smaller on denser screens.
        background.setCornerRadius(16);
        view.setBackground(background);
        // The Toast itself uses the application context; only the text view is created from the
        // activity.
        toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
    }

    public static ToastView make(Activity activity, String text, int style, float textSize) {
        return new ToastView(activity, text, style, textSize);
    }

    public View getView() {
        return view;
    }

    /** Toasts know two lengths: more than 2 s gives the long one. */
    public void setDuration(int millis) {
        // For example, 2000 gives the short length and 2001 the long one; the millisecond value
        // itself is not kept.
        toast.setDuration(millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity) {
        // Offsets are zero, so the toast sits right at the gravity edge.
        toast.setGravity(gravity, 0, 0);
    }

    public void show() {
        toast.show();
    }
}
