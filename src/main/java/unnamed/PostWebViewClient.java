/*
 * Same shape as the sign-in client, but it works on CWPostAct's waiting dialog and passes the
 * page's visible text rather than its HTML, so the bridge compares plain text.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotra.padshow.activity.CWPostAct;

/**
 * Keeps CWPostAct's pages in its WebView and hands each loaded page's text to the jsObject
 * bridge: a posted article is answered with "ok".
 */
public class PostWebViewClient extends WebViewClient {
    public final CWPostAct activity;

    public PostWebViewClient(CWPostAct act) {
        activity = act;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // trim removes surrounding whitespace, so a page reading " ok " still arrives as "ok".
        webView.loadUrl("javascript:jsObject.getMessage(document.body.innerText.trim());");
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        activity.closeWaitingDialog();
        // The toast follows closing the dialog, so the user is not left waiting after a failed
        // load.
        activity.showToast("网络异常，请检查网络连接。");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true after loading here keeps navigation inside this WebView.
        webView.loadUrl(url);
        return true;
    }
}
