/*
 * Dialog confirm handler that applies the run-model change and then closes the registration
 * screen.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.bean.ChangeRunModelMeta;
import com.minotra.sharedme.view.FreeDialog;

/**
 * Confirms RegActivity's change of system type: switches between the network and standalone start,
 * clears the product data and restarts the app (the same change the server can command).
 */
public class ConfirmChangeSystemTypeCallback implements FreeDialog.ConfirmCallBack {
    public final RegActivity activity;

    public ConfirmChangeSystemTypeCallback(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack() {
        // The change is applied first, and finish only closes this screen afterwards.
        ChangeRunModelMeta.doChange();
        activity.finish();
    }
}
