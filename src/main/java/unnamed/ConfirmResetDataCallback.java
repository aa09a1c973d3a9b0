/*
 * Dialog confirm handler that passes the reset to RegActivity's static resetGoodsData together
 * with this activity.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.view.FreeDialog;

/**
 * Confirms RegActivity's data reset: deletes the product media and data, keeping the hub settings.
 */
public class ConfirmResetDataCallback implements FreeDialog.ConfirmCallBack {
    public final RegActivity activity;

    public ConfirmResetDataCallback(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack() {
        RegActivity.resetGoodsData(activity);
    }
}
