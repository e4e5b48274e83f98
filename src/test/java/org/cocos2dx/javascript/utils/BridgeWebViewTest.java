package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's reCAPTCHA callback stores the token. Nothing adds the bridge to a WebView
 * (addJavascriptInterface), so it is called as the page's JavaScript would reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    @Test
    public void reCaptchaCallbackStoresTheToken() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new BridgeWebView(page).reCaptchaCallbackInAndroid("03AGdBq24-token");
        assertEquals("03AGdBq24-token", SharedPreferenceUtil.getValueForKey(page.getApplicationContext(), Constants.LOGIN_CAPTCHA_RESPONSE));
        assertEquals("03AGdBq24-token", ShadowToast.getTextOfLatestToast());
    }
}
