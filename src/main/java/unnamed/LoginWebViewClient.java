/*
 * WebViewClient callbacks for LoginAct's sign-in WebView; a failed load ends LoginAct's loading
 * wait and shows a toast asking the user to check the network.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotra.sharedme.usercenter.LoginAct;

/**
 * Keeps the sign-in pages inside LoginAct's WebView and, once a page is loaded, hands its body to
 * the jsObject bridge, which looks for the signed-in account.
 */
public class LoginWebViewClient extends WebViewClient {
    public final LoginAct activity;

    public LoginWebViewClient(LoginAct act) {
        activity = act;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Runs after super so the default handling finishes first; the script reaches the app only
        // when JavaScript is enabled and an interface named jsObject is attached to this WebView.
        webView.loadUrl("javascript:jsObject.getMessage(document.body.innerHTML);");
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        activity.closeLoadingDialog();
        activity.showToast("网络异常，请检查网络连接。");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loading the URL here and returning true tells the WebView the app handled the
        // navigation, so the page stays in this view.
        webView.loadUrl(url);
        return true;
    }
}
