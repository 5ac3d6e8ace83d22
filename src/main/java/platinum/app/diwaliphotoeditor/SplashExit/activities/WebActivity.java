/*
 * Opens AppConfig.privacyLink in a full-screen WebView.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;

/** Shows the privacy policy at AppConfig.privacyLink. */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        // Without a WebViewClient, tapped links would open in an external browser; with one they
        // load in this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
