/*
 * Shows the bundled privacy policy in a WebView, choosing the Japanese or English page from a
 * one-byte language flag read from a raw resource.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.InputStream;

public class PrivacyPolicyActivity extends Activity {
    private WebView webView;

    private int language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pv_policy);

        InputStream is = null;

        try {
            is = this.getResources().openRawResource(R.raw.language);
        } catch (Exception e) {
        }

        try {
            final byte[] buf = new byte[1];
            is.read(buf);
            // Only the first byte is used; if opening or reading fails, language stays 0 and the
            // Japanese page loads.
            language = buf[0];
        } catch (Exception e) {
        }

        try {
            is.close();
        } catch (Exception e) {
        }

        webView = (WebView)findViewById(R.id.pw_policy_web_view);
        // Navigation inside the policy page is handled by PolicyWebViewClient.
        webView.setWebViewClient(new PolicyWebViewClient(this));
        if (language == 0) {
            webView.loadUrl("file:///android_asset/policy/jp/index.html");
        } else {
            webView.loadUrl("file:///android_asset/policy/en/index.html");
        }
    }
}
