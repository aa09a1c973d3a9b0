package unnamed;

import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.bean.AdProductChanged;

public class ProductChangedListener implements AdProductChanged.IProductChangedCallback {
    public final OfflineGridActivity activity;

    public ProductChangedListener(OfflineGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFireProductChanged(String result) {
        // The result text is unused. The handler only gets MSG_RELOAD, one second later.
        activity.handler.sendEmptyMessageDelayed(OfflineGridActivity.MSG_RELOAD, 1000L);
    }
}
