/*
 * Exposed to WebView JavaScript as a bridge. A page's reCAPTCHA callback passes its token to
 * reCaptchaCallbackInAndroid, which logs the token, shows it in a toast and stores it under the
 * login captcha preference key.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class BridgeWebView {

    private Context mContext;
    public BridgeWebView(Context context){
        this.mContext = context;
    }
    @JavascriptInterface
    public void reCaptchaCallbackInAndroid(String token){
        Log.e("reCaptcha","token" + token);
        Toast.makeText(mContext, token, Toast.LENGTH_SHORT).show();
        SharedPreferenceUtil.addNewKey(mContext.getApplicationContext(), Constants.LOGIN_CAPTCHA_RESPONSE, token);
    }
}
