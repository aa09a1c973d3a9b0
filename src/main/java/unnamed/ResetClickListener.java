/*
 * Click listener that works on FlashActivity's views, found by id.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.FlashActivity;

/**
 * The activation screen's reset button: clears the entered code and stops a pending automatic
 * activation, so a new code can be typed.
 */
public class ResetClickListener implements View.OnClickListener {
    public final FlashActivity activity;

    public ResetClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((EditText) activity.findViewById(R.id.thecode)).setText("");
        // Needs thecode and tipinfoTextView in the current layout; a missing id gives null and
        // setText throws.
        activity.stopAutoActivationTimer();
        ((TextView) activity.findViewById(R.id.tipinfoTextView)).setText("");
    }
}
