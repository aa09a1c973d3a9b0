/*
 * Dialog cancel handler that only dismisses the activity's dialog, leaving the system type setting
 * untouched.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.view.FreeDialog;

/**
 * Cancels RegActivity's change of system type: closes the dialog and keeps the current type.
 */
public class CancelChangeSystemTypeCallback implements FreeDialog.CancelCallBack {
    public final RegActivity activity;

    public CancelChangeSystemTypeCallback(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelBack() {
        // The dialog field may be null when nothing is open, and then cancel does nothing.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
    }
}
