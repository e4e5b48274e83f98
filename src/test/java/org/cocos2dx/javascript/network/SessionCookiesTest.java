/*
 * Calls the local server through RestClientImpl the way the screens do, storing cookies from each
 * answer. It checks that a session check fails before login, that login stores the user id and its
 * session cookies are sent back on the next check, and that a later analytics event carries the
 * user id, session id and device id. A separate test shows that null headers leave a stored
 * session untouched.
 */
package org.cocos2dx.javascript.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session cookies a login sets come back on the next request, and on each analytics event. */
@RunWith(RobolectricTestRunner.class)
public class SessionCookiesTest {

    /**
     * As a class rule, the server starts before the first test and stops after the last.
     */
    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    /** Calls the server as the screens do: cookies stored from every answer. */
    private static JSONObject call(boolean post, String url, RequestParams params) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // Both callbacks store cookies, so a failed answer can still update them; on failure the
        // answer may be null.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                RestClientImpl.setCookies(context, headers);
                answer.set(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                RestClientImpl.setCookies(context, headers);
                answer.set(response);
            }
        };
        if (post) {
            RestClientImpl.post(context, url, params, handler);
        } else {
            RestClientImpl.get(context, url, params, handler);
        }
        // Polls up to 100 times at 50 ms, about 5 s. It returns null on timeout, so the caller's
        // getJSONObject throws.
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            AppRun.settle(50);
        }
        return answer.get();
    }

    @Test
    public void loginCookiesAreSentBackAndNoCookieMeansNoSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no cookie stored yet, the server reports no session.
        assertEquals(false, call(false, Constants.SESSION_API_URL, null).getJSONObject("status").getBoolean("success"));

        RequestParams login = new RequestParams();
        login.add("email_or_mobile", "ravi@example.com");
        login.add("password", "ravi1234");
        assertTrue(call(true, Constants.LOGIN_API_URL, login).getJSONObject("status").getBoolean("success"));
        // The user id 101 comes from a cookie set by the login answer.
        assertEquals("101", SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID));

        assertTrue(call(false, Constants.SESSION_API_URL, null).getJSONObject("status").getBoolean("success"));

        GkAnalytics.sendAnalyticsEvent(context, "formLogin", "clicked", "{}", Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
        String session = SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_SESSION_ID);
        String event = null;
        // Up to 200 rounds at 50 ms, about 10 s. Each round rescans the whole log and keeps the
        // last "event: " line that names formLogin.
        for (int i = 0; i < 200 && event == null; i++) {
            AppRun.settle(50);
            for (String line : AppRun.serverLog().split("\n")) {
                if (line.startsWith("event: ") && line.contains("formLogin")) {
                    event = line;
                }
            }
        }
        // userId is a bare number and sessionId must equal the stored cookie. The action sits
        // inside a JSON string, so its quotes appear escaped.
        assertTrue(event, event.contains("\"userId\":101") && event.contains("\"sessionId\":\"" + session + "\"")
                && event.contains("\"deviceId\":\"") && event.contains("\\\"action\\\":\\\"clicked\\\""));
    }

    @Test
    public void aFailureWithoutHeadersKeepsTheStoredSession() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_SESSION_ID, "kept");
        // Null headers, as a failure without a response would give.
        RestClientImpl.setCookies(context, null);
        assertEquals("kept", SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_SESSION_ID));
        // No user id is created when none was stored before.
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID));
    }
}
