package org.cocos2dx.javascript.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen web page opened from the game (AppActivity.openWebViewActivity). The page comes in
 * the "url" extra; the "hello" extra only marks the intent as coming from the game.
 */
public class WebviewActivity extends Activity {

    private static final String TAG = "WebviewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "Opening url : " + url + " hello : " + getIntent().getStringExtra("hello"));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
