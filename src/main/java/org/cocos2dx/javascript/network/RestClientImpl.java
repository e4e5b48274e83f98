package org.cocos2dx.javascript.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.params.ClientPNames;
import cz.msebera.android.httpclient.client.params.CookiePolicy;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Static HTTP calls to the game's server. The session cookies live in preferences: every request
 * sends them back in a Cookie header, and setCookies stores the ones a response sets.
 */
public class RestClientImpl {
    private static final String TAG = "RestClientImpl";

    private static final String[] COOKIE_NAMES = {
            Constants.COOKIE_USER_ID,
            Constants.COOKIE_SESSION_ID,
            Constants.COOKIE_DEVICE_ID,
            Constants.COOKIE_INTERACTION_ID
    };

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The stored preferences are the only cookie source, so a removed session is not sent
        // again by the client's own cookie store.
        client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
    }

    public static void get(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        Log.d(TAG, "GET " + url);
        client.get(context, url, getCookieHeaders(context), params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        Log.d(TAG, "POST " + url);
        client.post(context, url, getCookieHeaders(context), params, null, responseHandler);
    }

    /**
     * Stores the value of every Set-Cookie header whose name is one of the session cookies.
     * Headers may be null (a failure without a response): then nothing changes.
     */
    public static void setCookies(Context context, Header[] headers) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getName()) || header.getValue() == null) {
                continue;
            }
            // e.g. "sessionId=abc; Path=/; HttpOnly"
            String nameValue = header.getValue().split(";", 2)[0];
            int index = nameValue.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String name = nameValue.substring(0, index).trim();
            String value = nameValue.substring(index + 1).trim();
            for (String cookieName : COOKIE_NAMES) {
                if (cookieName.equals(name)) {
                    SharedPreferenceUtil.addNewKey(context, cookieName, value);
                }
            }
        }
    }

    /**
     * Copies the stored session cookies into the web view's cookie manager for url.
     */
    public static void setSessionCookiesInCookieManager(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookieName : COOKIE_NAMES) {
            String value = SharedPreferenceUtil.getValueForKey(context, cookieName);
            if (value != null) {
                cookieManager.setCookie(url, cookieName + "=" + value);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    private static Header[] getCookieHeaders(Context context) {
        StringBuilder cookie = new StringBuilder();
        for (String cookieName : COOKIE_NAMES) {
            String value = SharedPreferenceUtil.getValueForKey(context, cookieName);
            if (value != null) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(cookieName).append("=").append(value);
            }
        }
        if (cookie.length() == 0) {
            return null;
        }
        return new Header[]{new BasicHeader("Cookie", cookie.toString())};
    }
}
