/*
 * Tap handler that hides the enlarged QR code layout of the offline grid activity; GONE also takes
 * it out of the layout, so it leaves no empty space.
 */
package unnamed;

import android.view.View;

import com.jstar.plus.R;
import com.minotra.padshow.activity.OfflineGridActivity;

public class OfflineQrCloseListener implements View.OnClickListener {
    public final OfflineGridActivity activity;

    public OfflineQrCloseListener(OfflineGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.layout_big_qrcode).setVisibility(View.GONE);
    }
}
