/*
 * Dialog cancel handler that only dismisses the activity's open dialog, if there is one.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.view.FreeDialog;

/**
 * Cancels RegActivity's data reset: closes the dialog, nothing is deleted.
 */
public class CancelResetDataCallback implements FreeDialog.CancelCallBack {
    public final RegActivity activity;

    public CancelResetDataCallback(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelBack() {
        // A null dialog means there is nothing to close.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
    }
}
