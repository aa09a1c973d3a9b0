/*
 * Connects a WebView's page events to LoginAct: progress reaching 100 closes the loading dialog,
 * and JavaScript alerts are shown as toasts instead of dialogs.
 */
package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.minotra.sharedme.usercenter.LoginAct;

/** Closes LoginAct's loading view when the sign-in page is loaded; page alerts become toasts. */
public class LoginChromeClient extends WebChromeClient {
    public final LoginAct activity;

    public LoginChromeClient(LoginAct act) {
        activity = act;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Runs for every load that reaches 100, for example after a redirect, not only for the
        // first.
        if (newProgress >= 100) {
            activity.closeLoadingDialog();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        activity.showToast(message);
        // confirm lets the page's script continue past alert(), and returning true tells the
        // WebView the alert was handled, so it shows no dialog of its own.
        result.confirm();
        return true;
    }
}
