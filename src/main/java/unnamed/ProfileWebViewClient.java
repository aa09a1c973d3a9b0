/*
 * WebView client for the profile page that keeps link navigation inside the same WebView and,
 * after each page finishes, hides parts of the site with jQuery snippets. It then reads the page's
 * #cun field and passes its value to jsObject.getMessage, a Java object the page must expose under
 * that name. The other callbacks only defer to WebViewClient or do nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotra.sharedme.usercenter.MineAct;

public class ProfileWebViewClient extends WebViewClient {

    public ProfileWebViewClient(MineAct mineAct) {
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Each javascript: URL runs inside the loaded page and needs jQuery there. The snippets
        // wrapped in ready() wait for the DOM, while the bare ones run at once and hide only the
        // elements that already exist.
        webView.loadUrl("javascript:$(document).ready( function (){ $('.topbar').hide(); });");
        webView.loadUrl("javascript:$(document).ready( function (){ $('.header').hide(); });");
        webView.loadUrl("javascript:$(document).ready( function (){ $('.welcome').hide(); });");
        webView.loadUrl("javascript:$('h3').hide();");
        webView.loadUrl("javascript:$('#step1').hide();");
        webView.loadUrl("javascript:$('.userbtn').hide();");
        webView.loadUrl("javascript:$('.bottom').hide();");
        webView.loadUrl("javascript:$('.form_error').hide();");
        webView.loadUrl("javascript:$('.footer').hide();");
        // Running last, the value is read only after the hiding snippets have been queued, and
        // ready() makes sure the form is parsed first.
        webView.loadUrl("javascript:$(document).ready( function (){ jsObject.getMessage($('#cun').val());});");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onScaleChanged(WebView webView, float f, float f2) {
        super.onScaleChanged(webView, f, f2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // handing it to another app.
        webView.loadUrl(str);
        return true;
    }
}
