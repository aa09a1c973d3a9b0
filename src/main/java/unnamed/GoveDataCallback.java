/*
 * Handles the result of the gove request for CWPostAct. A success passes the GoveData to
 * CWPostAct.applyGove, and a failure shows the message as a toast. In both cases onFinish closes
 * the loading dialog.
 */
package unnamed;

import com.minotra.padshow.activity.CWPostAct;
import com.minotra.sharedme.bean.GoveData;
import com.minotra.sharedme.http.HttpCallBack;

/** xzt/getgove result: fills CWPostAct's title and source from the article. */
public class GoveDataCallback implements HttpCallBack<GoveData> {
    public final CWPostAct activity;

    public GoveDataCallback(CWPostAct act) {
        activity = act;
    }

    @Override
    public void onSuccess(Object result, Object... extras) {
        // The untyped result is cast to GoveData, the type this callback is declared for.
        CWPostAct.applyGove(activity, (GoveData) result);
    }

    @Override
    public void onFailure(Throwable e, String s) {
        activity.showToast(s);
    }

    @Override
    public void onFinish() {
        activity.closeLoadingDialog();
    }
}
