/*
 * Drives AppActivity's widget WebView under Robolectric and checks both what it asks the page to
 * run and what it tells the game. lobby() opens the activity and initializes the web view with
 * token "tok-1" and the widget URL. It then takes the object registered as "gkApp", so tests can
 * fire the widget's callbacks directly. Page loads are simulated by calling the activity's
 * WebViewClient. page() reads the last script the web view evaluated, game() reads the calls
 * recorded by Cocos2dxJavascriptJavaBridge, and helpers call AppRun.settle after acting so queued
 * main-thread work has run before anything is read.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The widget web view as the game opens and closes it, and the widget's gkApp callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WebWidgetTest {

    /**
     * Taken from the rummy.server system property; the widget URL, the API base given to
     * initializeWebView and the expected URLs are all built from it.
     */
    private static final String BASE = System.getProperty("rummy.server");
    private static final String WIDGET = BASE + "/lobby/android";
    /**
     * The script a closing popup is expected to ask the page to run; closed() checks for it and
     * then answers its callback.
     */
    private static final String CLOSE = "javascript: gkCloseRightSideBar();";

    /**
     * Set by lobby() from the web view's registered interfaces, so tests call the widget's
     * callbacks exactly as page JavaScript would.
     */
    private AppActivity.JavaScriptInterface gkApp;
    private ShadowWebView web;

    /**
     * One server serves every test of the class; the rule starts it before the first test and
     * stops it after the last.
     */
    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    /**
     * With loaded false the page never finishes, so a test can see scripts wait for the load. The
     * bridge record is cleared last, which drops calls made during setup, such as the
     * onLoadInitialUrl call that loaded(WIDGET) produces.
     */
    private void lobby(boolean loaded) throws Exception {
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("deeplink", ""));
        AppActivity.dismissLoader();
        AppActivity.initializeWebView("tok-1", BASE, WIDGET);
        AppRun.settle(100);
        web = shadowOf(AppActivity.webView);
        gkApp = (AppActivity.JavaScriptInterface) web.getJavascriptInterface("gkApp");
        if (loaded) {
            loaded(WIDGET);
        }
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    /**
     * Robolectric's WebView fetches nothing, so a finished load is simulated by handing the URL to
     * the activity's own client.
     */
    private void loaded(String url) throws Exception {
        web.getWebViewClient().onPageFinished(AppActivity.webView, url);
        AppRun.settle(100);
    }

    private static List<String> game() {
        return Cocos2dxJavascriptJavaBridge.evaluated();
    }

    /**
     * Only the most recent script is kept, so a later evaluation hides an earlier one; settling
     * first lets queued evaluations run.
     */
    private String page() throws Exception {
        AppRun.settle(100);
        return web.getLastEvaluatedJavascript();
    }

    /**
     * The page's answer to the close script is given as the string "null"; after that the layout
     * is expected to be GONE.
     */
    private void closed() throws Exception {
        assertEquals(CLOSE, page());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        AppRun.settle(100);
        assertEquals(View.GONE, AppActivity.m_webLayout.getVisibility());
    }

    @Test
    public void widgetPageLoadsWithSessionCookiesAndScriptsWaitForTheLoad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Values stored before the lobby opens are expected to reach the widget URL as sessionId
        // and userId cookies.
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_SESSION_ID, "sess-ravi");
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_USER_ID, "101");
        lobby(false);
        assertEquals(WIDGET, web.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(WIDGET);
        assertTrue(cookies, cookies.contains("sessionId=sess-ravi") && cookies.contains("userId=101"));
        assertEquals("tok-1", gkApp.getAuthToken());
        assertEquals(BASE, gkApp.getApiBaseUrl());
        // a link to another site, followed before any page has finished, opens without the token
        AppActivity.currentUrl = null;
        // Returning true means the activity handles the link itself, which is why the link becomes
        // the last loaded URL.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(AppActivity.webView, "https://news.example/a"));
        assertEquals("https://news.example/a", web.getLastLoadedUrl());
        assertNull(gkApp.getAuthToken());
        web.getWebViewClient().onPageStarted(AppActivity.webView, WIDGET, null);
        assertEquals("tok-1", gkApp.getAuthToken());
        // A fragment after the widget URL still counts as the widget page: the game hears
        // onLoadInitialUrl exactly once.
        loaded(WIDGET + "#home");
        assertEquals(Collections.singletonList("webViewInterface.onLoadInitialUrl()"), game());
        AppActivity.evaluateOrQueueUserAction("javascript: gkShowA();");
        assertEquals("javascript: gkShowA();", page());

        // while the page loads, a popup's script waits for it
        AppActivity.initializeWebView("tok-1", BASE, WIDGET);
        // The web view was just reinitialized and has not finished loading, so the wallet script
        // waits and the page still shows the earlier script until loaded(WIDGET).
        AppActivity.openWebView("", "javascript: gkShowWallet();", 1);
        assertEquals("javascript: gkShowA();", page());
        loaded(WIDGET);
        assertEquals("javascript: gkShowWallet();", page());
        // 5: the widget says it has loaded, and the popup's script runs on it
        AppActivity.webView.evaluateJavascript("other", null);
        gkApp.callback(5);
        assertEquals("javascript: gkShowWallet();", page());
    }

    @Test
    public void eachPopupOpensWithItsScriptAndClosesBackToTheWidget() throws Exception {
        lobby(true);
        // The popup type each kind is expected to tell the game to store with its script; null
        // means openWebView stores nothing. The daily rewards popup (kind 3) is stored under the
        // same name as the large notification.
        String[] stacked = {null, "showWebViewNotification", "showWebViewNotificationLarge", "showWebViewNotificationLarge",
                "showWebViewNotificationFullScreen", "showNewWidget", "showWebViewNotification"};
        for (int kind = 0; kind < stacked.length; kind++) {
            String script = "javascript: gkShowOffer" + kind + "();";
            switch (kind) {
                case 0: AppActivity.openWebView("", script, 2); break;
                case 1: AppActivity.showWebViewNotification(script, 10, 20); break;
                case 2: AppActivity.showWebViewNotificationLarge(script, 10, 20, "true"); break;
                case 3: AppActivity.showDailyRewardsWebview(script, 10, 20, "true", 0); break;
                case 4: AppActivity.showWebViewNotificationFullScreen(script, 10, 20); break;
                case 5: AppActivity.showNewWidget(script); break;
                default: AppActivity.showWebViewNotificationForDisplayNamePopup(script, 10, 20);
            }
            AppRun.advance(600);
            assertEquals(script, page());
            assertEquals("kind " + kind, View.VISIBLE, AppActivity.m_webLayout.getVisibility());
            assertTrue(AppActivity.isWebViewShown);
            assertEquals(stacked[kind] == null ? Collections.emptyList() : Collections.singletonList(
                    "webViewInterface.storePopupInStack(\"" + script + "\", \"" + stacked[kind] + "\")"), game());

            // the page has moved on: closing brings the widget page back
            loaded(BASE + "/bonus");
            AppActivity.closeWebViewPopup();
            closed();
            assertEquals("webViewInterface.removeOverLay()", game().get(game().size() - 1));
            assertEquals(WIDGET, web.getLastLoadedUrl());
            // Finishing the widget load and clearing the record puts every kind back in the state
            // the first one started from.
            loaded(WIDGET);
            Cocos2dxJavascriptJavaBridge.clearEvaluated();
        }
        AppActivity.showWebPopup();
        assertEquals("javascript: gkShowPromotion();", page());
    }

    @Test
    public void closersAndWidgetFunctionsRunTheirScripts() throws Exception {
        lobby(true);
        // Arguments are inserted verbatim between the parentheses, so quoted text must come
        // already quoted: "\"true\"" yields gkGetPhonePermission("true").
        AppActivity.callWidgetFunction("gkGetPhonePermission", "\"true\"");
        assertEquals("javascript: gkGetPhonePermission(\"true\");", page());
        // two calls from the game's thread before the UI thread runs either: each runs its own
        Thread caller = new Thread(() -> {
            AppActivity.callWidgetFunction("gkA", "1");
            AppActivity.callWidgetFunction("gkB", "2");
        });
        caller.start();
        caller.join();
        // Exactly one queued task runs here. gkA being last evaluated shows the first call kept
        // its own name and arguments, and page() then runs the second.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript: gkA(1);", web.getLastEvaluatedJavascript());
        assertEquals("javascript: gkB(2);", page());
        AppActivity.closeWidget("javascript: gkCloseLeaderboard();");
        assertEquals("javascript: gkCloseLeaderboard();", page());

        // a popup opened for the lobby closes when the game moves elsewhere, not before
        AppActivity.showWebViewNotification("javascript: gkShowOffer();", 0, 0);
        // The popup is tied to the lobby location, so checkAndCloseWebview leaves it open for
        // "lobby" and closes it for "table".
        AppActivity.startDialogInAnimation("lobby");
        AppRun.advance(600);
        AppActivity.checkAndCloseWebview("lobby");
        assertEquals("javascript: gkShowOffer();", page());
        AppActivity.checkAndCloseWebview("table");
        closed();

        AppActivity.openWebView("", "javascript: gkShowBonusDetails();", 1);
        AppRun.advance(600);
        // Cleared after opening so the record holds only what the close itself sends.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        AppActivity.closeWebViewFromJs();
        closed();
        assertEquals(Collections.singletonList("webViewInterface.removeOverLay()"), game());

        // the lobby page fails to load: it is loaded again shortly
        int reloads = web.getReloadInvocations();
        web.getWebViewClient().onReceivedError(AppActivity.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(WIDGET); }
            // A subresource request, not the main frame, yet the test still expects a reload for
            // the widget URL.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return null; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertTrue(AppActivity.webViewLoadFailed);
        // The reload is expected only after real time has passed, so the test sleeps 400 ms before
        // settling. After that, exactly one reload and a cleared failure flag are expected.
        Thread.sleep(400);
        AppRun.settle(100);
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertFalse(AppActivity.webViewLoadFailed);
    }

    @Test
    public void widgetCallbacksReachTheGame() throws Exception {
        lobby(true);
        // Each entry is code|data|expected game call, split on '|', so no part may contain that
        // character; an empty middle part is sent as null. For -4 the expected joinGame call adds
        // useSdk true, joiningFee equal to the entry fee of 10, and isPractice false. For 58 the
        // slash comes out escaped as \/, and for 63 the screen number 2 comes out as the string
        // "2".
        String[] calls = {
                "-1||webViewInterface.checkAndShowPromotion()",
                "-2|{\"popupId\":\"p1\",\"popupLocation\":\"lobby\"}|webViewInterface.checkAndShowPopup(\"p1\",\"lobby\")",
                "-4|{\"variantId\":3,\"entryFee\":10,\"url\":\"t1\",\"displayName\":\"Ravi\"}|MultiGameController.joinGame("
                        + "{\"useSdk\":true,\"variantId\":3,\"entryFee\":10,\"joiningFee\":10,\"isPractice\":false},\"t1\",null,\"Ravi\",false,false);",
                "10||webViewInterface.onDeepLinkData(5)",
                "23|{\"id\":5}|webViewInterface.updateTournamentStatus({\"id\":5})",
                "34||webViewInterface.removeOverLay()",
                "36|{\"size\":\"large\",\"id\":\"w7\"}|webViewInterface.showDynamicWebView(\"w7\",\"large\")",
                "58|{\"deeplinkCode\":\"tournaments/daily\"}|webViewInterface.onNativeCallDeeplink(\"tournaments\\/daily\")",
                "63|{\"rc_tournament_popup_id\":77,\"rc_screen_number\":2}|webViewInterface.openTournamentDetailsFromWidget(77,\"2\")",
                "68||HomeScreen.joinGameAfterSavingDisplayName()",
        };
        for (String call : calls) {
            String[] c = call.split("\\|");
            Cocos2dxJavascriptJavaBridge.clearEvaluated();
            gkApp.callback(Integer.parseInt(c[0]), c[1].isEmpty() ? null : c[1]);
            AppRun.settle(50);
            // Contains rather than equals, since a callback may make other calls to the game as
            // well.
            assertTrue(call + ": " + game(), game().contains(c[2]));
        }

        String[] sections = {"gkShowBonusDetails", "gkShowUserDetails", "gkShowReferrals", "gkShowClubDetails"};
        // Codes 6 to 9 open the sections in the array's order, code 6 at index 0; callback 18 with
        // null data closes each one.
        for (int code = 6; code <= 9; code++) {
            gkApp.callback(code);
            AppRun.advance(600);
            assertEquals("javascript: " + sections[code - 6] + "();", page());
            assertEquals(View.VISIBLE, AppActivity.m_webLayout.getVisibility());
            gkApp.callback(18, null);
            closed();
        }

        // 35: the popup's back button then brings back the popup under it
        AppActivity.openWebView("", "javascript: gkShowReferrals();", 1);
        AppRun.advance(600);
        gkApp.callback(35);
        AppRun.settle(50);
        // The back button is found as any visible child of the layout with a click listener, and
        // each such child is clicked.
        for (int i = 0; i < AppActivity.m_webLayout.getChildCount(); i++) {
            View child = AppActivity.m_webLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.hasOnClickListeners()) {
                child.performClick();
            }
        }
        AppRun.settle(50);
        assertTrue(game().toString(), game().contains("webViewInterface.showPopupFromStack()"));

        // an in-app popup's plain text reaches the game whole
        AppActivity.app.sendBroadcast(new Intent("INTENT_FILTER_INAPP_POPUP").putExtra("data", "Diwali Cup"));
        AppRun.settle(50);
        assertTrue(game().contains("webViewInterface.receivePopupBroadcast(\"Diwali Cup\")"));

        // 32: Facebook login; backed out of it, its callback hears so
        gkApp.callback(32);
        // Callback 32 starts an activity for result. It is answered as cancelled with no data, and
        // the activity's log is expected to show the marker string.
        ShadowActivity.IntentForResult login = shadowOf(AppActivity.app).getNextStartedActivityForResult();
        shadowOf(AppActivity.app).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag(AppActivity.TAG).toString().contains("Cccccccc"));

        // a code without a case of its own is reported to CleverTap
        gkApp.callback(31, "x");
        AppRun.settle(50);
        assertTrue(ShadowLog.getLogsForTag("CleverTap").toString().contains("pushEvent AndroidNativeCallbackFromWidget"));
    }
}
