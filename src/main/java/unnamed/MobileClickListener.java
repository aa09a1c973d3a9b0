/*
 * Click listener that finds ConfigNetActivity's txt_mobile field and turns it editable.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigNetActivity;

/**
 * A tap on ConfigNetActivity's mobile label unlocks the stored mobile number for editing.
 */
public class MobileClickListener implements View.OnClickListener {
    public final ConfigNetActivity activity;

    public MobileClickListener(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText mobile = (EditText) activity.findViewById(R.id.txt_mobile);
        // Requires txt_mobile in the current layout; otherwise findViewById gives null and this
        // call throws.
        mobile.setEnabled(true);
        mobile.requestFocus();
    }
}
