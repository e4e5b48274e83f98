package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The widget web view as the game opens and closes it, and the widget's gkApp callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WebWidgetTest {

    private static final String BASE = System.getProperty("rummy.server");
    private static final String WIDGET = BASE + "/lobby/android";

    private AppActivity.JavaScriptInterface gkApp;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(Collections.emptyMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    /** The lobby as the game leaves it: the widget page initialised and loaded. */
    private ShadowWebView lobby() throws Exception {
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        AppActivity.dismissLoader();
        AppActivity.initializeWebView("tok-1", BASE, WIDGET);
        AppRun.settle(100);
        ShadowWebView web = shadowOf(AppActivity.webView);
        gkApp = (AppActivity.JavaScriptInterface) web.getJavascriptInterface("gkApp");
        finishLoading(web, WIDGET);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        return web;
    }

    private static void finishLoading(ShadowWebView web, String url) throws Exception {
        web.getWebViewClient().onPageFinished(AppActivity.webView, url);
        AppRun.settle(100);
    }

    private static List<String> evaluated() {
        return Cocos2dxJavascriptJavaBridge.evaluated();
    }

    /** The page answers the last script the app ran in it (a close waits for that answer). */
    private static void pageAnswers(ShadowWebView web) throws Exception {
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        AppRun.settle(100);
    }

    @Test
    public void widgetPageLoadsWithSessionCookiesAndScriptsWaitForTheLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_SESSION_ID, "sess-ravi");
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_USER_ID, "101");
        AppRun.open(new Intent(app, AppActivity.class).putExtra("deeplink", ""));
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        AppActivity.initializeWebView("tok-1", BASE, WIDGET);
        AppRun.settle(100);
        ShadowWebView web = shadowOf(AppActivity.webView);
        assertEquals(WIDGET, web.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(WIDGET);
        assertTrue(cookies, cookies.contains("sessionId=sess-ravi") && cookies.contains("userId=101"));
        gkApp = (AppActivity.JavaScriptInterface) web.getJavascriptInterface("gkApp");
        assertEquals("tok-1", gkApp.getAuthToken());
        assertEquals(BASE, gkApp.getApiBaseUrl());

        finishLoading(web, WIDGET + "#home");
        assertEquals(Collections.singletonList("webViewInterface.onLoadInitialUrl()"), evaluated());
        AppActivity.evaluateOrQueueUserAction("javascript: gkShowA();");
        assertEquals("javascript: gkShowA();", web.getLastEvaluatedJavascript());

        // while the page loads, the popup's script waits for it
        AppActivity.initializeWebView("tok-1", BASE, WIDGET);
        AppRun.settle(100);
        AppActivity.openWebView("", "javascript: gkShowWallet();", 1);
        AppRun.settle(100);
        assertEquals("javascript: gkShowA();", web.getLastEvaluatedJavascript());
        finishLoading(web, WIDGET);
        assertEquals("javascript: gkShowWallet();", web.getLastEvaluatedJavascript());

        // the widget says it has loaded: the popup's script runs on the widget page
        AppActivity.webView.evaluateJavascript("other", null);
        gkApp.callback(5);
        AppRun.settle(100);
        assertEquals("javascript: gkShowWallet();", web.getLastEvaluatedJavascript());
    }

    @Test
    public void eachPopupOpensWithItsScriptAndClosesBackToTheWidget() throws Exception {
        ShadowWebView web = lobby();
        String[] sources = {null, "showWebViewNotification", "showWebViewNotificationLarge", "showWebViewNotificationLarge",
                "showWebViewNotificationFullScreen", "showNewWidget", "showWebViewNotification"};
        for (int kind = 0; kind < sources.length; kind++) {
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
            assertEquals(script, web.getLastEvaluatedJavascript());
            assertEquals("kind " + kind, View.VISIBLE, AppActivity.m_webLayout.getVisibility());
            assertTrue(AppActivity.isWebViewShown);
            assertEquals(sources[kind] == null ? Collections.emptyList() : Collections.singletonList(
                    "webViewInterface.storePopupInStack(\"" + script + "\", \"" + sources[kind] + "\")"), evaluated());

            // the page has moved on (e.g. to a bonus page): closing reloads the widget
            finishLoading(web, BASE + "/bonus");
            AppActivity.closeWebViewPopup();
            AppRun.settle(100);
            assertEquals("javascript: gkCloseRightSideBar();", web.getLastEvaluatedJavascript());
            pageAnswers(web);
            assertEquals("webViewInterface.removeOverLay()", evaluated().get(evaluated().size() - 1));
            assertEquals(View.GONE, AppActivity.m_webLayout.getVisibility());
            assertEquals(WIDGET, web.getLastLoadedUrl());
            finishLoading(web, WIDGET);
            Cocos2dxJavascriptJavaBridge.clearEvaluated();
        }
        assertEquals("2", SharedPreferenceUtil.getValueForKey(RuntimeEnvironment.getApplication(), Constants.WEB_VIEW_PARTITION_LOCATION));
        AppActivity.showWebPopup();
        AppRun.settle(100);
        assertEquals("javascript: gkShowPromotion();", web.getLastEvaluatedJavascript());
    }

    @Test
    public void closersAndWidgetFunctionsRunTheirScripts() throws Exception {
        ShadowWebView web = lobby();
        AppActivity.callWidgetFunction("gkGetPhonePermission", "\"true\"");
        AppRun.settle(100);
        assertEquals("javascript: gkGetPhonePermission(\"true\");", web.getLastEvaluatedJavascript());
        AppActivity.closeWidget("javascript: gkCloseLeaderboard();");
        AppRun.settle(100);
        assertEquals("javascript: gkCloseLeaderboard();", web.getLastEvaluatedJavascript());

        // a popup opened for the lobby closes when the game moves elsewhere, not before
        AppActivity.showWebViewNotification("javascript: gkShowOffer();", 0, 0);
        AppActivity.startDialogInAnimation("lobby");
        AppRun.advance(600);
        AppActivity.checkAndCloseWebview("lobby");
        AppRun.settle(100);
        assertEquals("javascript: gkShowOffer();", web.getLastEvaluatedJavascript());
        AppActivity.checkAndCloseWebview("table");
        AppRun.settle(100);
        assertEquals("javascript: gkCloseRightSideBar();", web.getLastEvaluatedJavascript());
        pageAnswers(web);
        assertEquals(View.GONE, AppActivity.m_webLayout.getVisibility());

        for (Runnable remove : new Runnable[]{AppActivity::closeWebViewFromJs, AppActivity::removeWebView}) {
            AppActivity.openWebView("", "javascript: gkShowBonusDetails();", 1);
            AppRun.advance(600);
            Cocos2dxJavascriptJavaBridge.clearEvaluated();
            remove.run();
            AppRun.settle(100);
            assertEquals("javascript: gkCloseRightSideBar();", web.getLastEvaluatedJavascript());
            pageAnswers(web);
            assertEquals(Collections.singletonList("webViewInterface.removeOverLay()"), evaluated());
            assertEquals(View.GONE, AppActivity.m_webLayout.getVisibility());
        }

        // the lobby page fails to load: it is loaded again shortly
        int reloads = web.getReloadInvocations();
        web.getWebViewClient().onReceivedError(AppActivity.webView, request(WIDGET), null);
        assertTrue(AppActivity.webViewLoadFailed);
        Thread.sleep(400);
        AppRun.settle(100);
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertFalse(AppActivity.webViewLoadFailed);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void widgetCallbacksReachTheGame() throws Exception {
        ShadowWebView web = lobby();
        Object[][] calls = {
                {-1, null, "webViewInterface.checkAndShowPromotion()"},
                {-2, "{\"popupId\":\"p1\",\"popupLocation\":\"lobby\"}", "webViewInterface.checkAndShowPopup(\"p1\",\"lobby\")"},
                {-4, "{\"variantId\":3,\"entryFee\":10,\"url\":\"table-1\",\"displayName\":\"Ravi\"}",
                        "MultiGameController.joinGame({\"useSdk\":true,\"variantId\":3,\"entryFee\":10,\"joiningFee\":10,\"isPractice\":false},\"table-1\",null,\"Ravi\",false,false);"},
                {10, null, "webViewInterface.onDeepLinkData(5)"},
                {11, null, "webViewInterface.onDeepLinkData(7)"},
                {12, null, "webViewInterface.onDeepLinkData(8)"},
                {13, null, "webViewInterface.onVerifyMobileSuccess()"},
                {19, null, "webViewInterface.openVerifyMobile()"},
                {20, null, "webViewInterface.showDailyRewards()"},
                {21, null, "webViewInterface.refreshDailyRewards()"},
                {22, null, "webViewInterface.openDealsVariantSelection()"},
                {23, "{\"id\":5}", "webViewInterface.updateTournamentStatus({\"id\":5})"},
                {24, "popup-9", "webViewInterface.createPopUpForWidget(\"popup-9\")"},
                {34, null, "webViewInterface.removeOverLay()"},
                {36, "{\"size\":\"large\",\"id\":\"w7\"}", "webViewInterface.showDynamicWebView(\"w7\",\"large\")"},
                {48, null, "webViewInterface.openPointsPracticeVariantSelection()"},
                {49, null, "webViewInterface.openPool101PracticeVariantSelection()"},
                {50, null, "webViewInterface.openDealsPracticeVariantSelection()"},
                {51, null, "webViewInterface.openPool201PracticeVariantSelection()"},
                {52, null, "webViewInterface.openPointsVariantSelection()"},
                {53, null, "webViewInterface.openPool101VariantSelection()"},
                {54, null, "webViewInterface.openDealsVariantSelection()"},
                {55, null, "webViewInterface.openPool201VariantSelection()"},
                {58, "{\"deeplinkCode\":\"tournaments\"}", "webViewInterface.onNativeCallDeeplink(\"tournaments\")"},
                {63, "{\"rc_tournament_popup_id\":77,\"rc_screen_number\":2}", "webViewInterface.openTournamentDetailsFromWidget(77,\"2\")"},
                {68, null, "HomeScreen.joinGameAfterSavingDisplayName()"},
        };
        for (Object[] call : calls) {
            Cocos2dxJavascriptJavaBridge.clearEvaluated();
            gkApp.callback((Integer) call[0], (String) call[1]);
            AppRun.settle(50);
            assertTrue(call[0] + ": " + evaluated(), evaluated().contains((String) call[2]));
        }

        String[] sections = {"gkShowBonusDetails", "gkShowUserDetails", "gkShowReferrals", "gkShowClubDetails"};
        for (int code = 6; code <= 9; code++) {
            gkApp.callback(code);
            AppRun.advance(600);
            assertEquals("javascript: " + sections[code - 6] + "();", web.getLastEvaluatedJavascript());
            assertEquals(View.VISIBLE, AppActivity.m_webLayout.getVisibility());
            // 18: the widget closes itself
            gkApp.callback(18, null);
            AppRun.settle(50);
            assertEquals("javascript: gkCloseRightSideBar();", web.getLastEvaluatedJavascript());
            pageAnswers(web);
            assertEquals(View.GONE, AppActivity.m_webLayout.getVisibility());
        }

        // 35: the popup's back button brings back the popup under it
        AppActivity.openWebView("", "javascript: gkShowReferrals();", 1);
        AppRun.advance(600);
        gkApp.callback(35);
        AppRun.settle(50);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        for (int i = 0; i < AppActivity.m_webLayout.getChildCount(); i++) {
            View child = AppActivity.m_webLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child != AppActivity.webView && child.hasOnClickListeners()) {
                child.performClick();
            }
        }
        AppRun.settle(50);
        assertTrue(evaluated().toString(), evaluated().contains("webViewInterface.showPopupFromStack()"));

        // a code without its own case is reported to CleverTap
        gkApp.callback(31, "x");
        AppRun.settle(50);
        assertTrue(ShadowLog.getLogsForTag("CleverTap").toString().contains("pushEvent AndroidNativeCallbackFromWidget"));
    }
}
