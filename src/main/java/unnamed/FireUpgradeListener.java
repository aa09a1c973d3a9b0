/*
 * Passes each upgrade callback's result string, unchanged, to the static
 * GoodsGridActivity.handleUpgrade together with the activity given at construction.
 */
package unnamed;

import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.sharedme.bean.AdUpgradeMeta;

public class FireUpgradeListener implements AdUpgradeMeta.IUpgradeCallback {
    public final GoodsGridActivity activity;

    public FireUpgradeListener(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFireUpgrade(String result) {
        GoodsGridActivity.handleUpgrade(activity, result);
    }
}
