/*
 * WebChromeClient for CWPostAct that closes the waiting dialog and shows each JavaScript alert as
 * a toast.
 */
package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.minotra.padshow.activity.CWPostAct;

/** Page alerts of CWPostAct's WebView (for example a refused post) end the wait and show as toasts. */
public class PostWebChromeClient extends WebChromeClient {
    public final CWPostAct activity;

    public PostWebChromeClient(CWPostAct act) {
        activity = act;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        activity.closeWaitingDialog();
        activity.showToast(message);
        // Confirming the JsResult lets the page's alert() return; returning true suppresses the
        // WebView's own dialog.
        result.confirm();
        return true;
    }
}
