/*
 * WebChromeClient for MineAct that shows the WebView only when loading reaches 100 and the
 * activity's siteLoaded flag is set; alerts become toasts and are confirmed.
 */
package unnamed;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.minotra.sharedme.usercenter.MineAct;

/** Shows MineAct's profile page once it has loaded; page alerts become toasts. */
public class ProfileChromeClient extends WebChromeClient {
    public final MineAct activity;

    public ProfileChromeClient(MineAct act) {
        activity = act;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Both conditions are needed: if progress reaches 100 while siteLoaded is false, the
        // view's visibility is left unchanged.
        if (newProgress >= 100 && activity.siteLoaded) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        activity.showToast(message);
        result.confirm();
        return true;
    }
}
