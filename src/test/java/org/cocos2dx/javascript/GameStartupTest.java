/*
 * Launches AppActivity with a deeplink and location extras and checks what the shell tells the
 * game through the JavaScript bridge: launch parameters, deeplinks from intents, notifications and
 * stored data, the one-time lobby sound, PingService across pause and resume, the keyboard lift of
 * a web popup and where back goes. launch installs providers, builds and sets up the activity,
 * settles briefly and clears the recorded scripts, so each check starts from an empty record.
 * launchDeeplink calls onAppStartup and pulls the deeplink value out of the first script, and
 * tests call it after each pause and resume or new intent to see which deeplink source won.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The game shell opened as LogoActivity opens it: launch parameters, deep links, keyboard and back. */
@RunWith(RobolectricTestRunner.class)
public class GameStartupTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    /**
     * Providers are installed before the activity is created; setup drives it through create,
     * start and resume, and the bridge record is cleared only after a 200 ms settle so startup
     * scripts are not left in it.
     */
    private ActivityController<AppActivity> launch(String deeplink) throws Exception {
        AppRun.installProviders();
        Intent intent = new Intent(app, AppActivity.class).putExtra("deeplink", deeplink).putExtra("lat", 77.12).putExtra("lng", 12.12);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        AppRun.settle(200);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        return controller;
    }

    private static List<String> game() {
        return Cocos2dxJavascriptJavaBridge.evaluated();
    }

    /**
     * The last script sent to the game, or null when none has been sent.
     */
    private static String last() {
        return game().isEmpty() ? null : game().get(game().size() - 1);
    }

    /**
     * Drains the application shadow's queue of started services until PingService turns up;
     * entries read are consumed, so a later call sees only services started since.
     */
    private boolean pingStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PingService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The deeplink in the launch parameters. */
    private static String launchDeeplink() throws Exception {
        // The first script after onAppStartup must be setLaunchParameters. The deeplink is taken
        // from after "\"deeplink\":" (11 characters) up to the closing "})", so deeplink must be
        // the last key; for ...,"deeplink":"promo"}) it returns "promo" with its quotes.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        AppActivity.onAppStartup();
        AppRun.settle(100);
        String script = game().get(0);
        assertTrue(script, script.startsWith("webViewInterface.setLaunchParameters({"));
        return script.substring(script.indexOf("\"deeplink\":") + 11, script.length() - 2);
    }

    @Test
    public void startupHandsLaunchParametersToTheGameAndLoaderGivesWayToLobby() throws Exception {
        // Stored user id and location; the launch parameters must take these from preferences, not
        // the intent's lat and lng extras.
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_USER_ID, "101");
        SharedPreferenceUtil.addNewKey(app, "lat", "12.97");
        SharedPreferenceUtil.addNewKey(app, "lng", "77.59");
        SharedPreferenceUtil.addNewKey(app, "accuracy", "20.0");
        ActivityController<AppActivity> controller = launch("promo");
        assertTrue(shadowOf(AppActivity.webView).getJavascriptInterface("gkApp") instanceof AppActivity.JavaScriptInterface);
        // The loader shows until the game dismisses it, and the launch has started PingService.
        assertTrue(AppActivity.isLoaderVisible());
        assertTrue(pingStarted());

        assertEquals("\"promo\"", launchDeeplink());
        // Values are sent as strings, and setUserId follows as the second script.
        assertTrue(game().get(0), game().get(0).contains("\"userId\":\"101\",\"lat\":\"12.97\",\"lng\":\"77.59\",\"accuracy\":\"20.0\""));
        assertEquals("webViewInterface.setUserId(101)", game().get(1));

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // Across two dismiss calls the game gets the first-time lobby sound exactly once and no
        // other script.
        AppActivity.dismissLoader();
        AppRun.settle(100);
        assertFalse(AppActivity.isLoaderVisible());
        AppActivity.dismissLoader();
        AppRun.settle(100);
        assertEquals(Collections.singletonList("webViewInterface.playFirstTimeLobbySound()"), game());

        // PingService runs while the game is in front
        controller.pause();
        // Pausing once the loader is gone stops PingService without killing the process; resuming
        // starts it again.
        assertEquals(PingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.resume();
        assertTrue(pingStarted());
        // 600 ms after resume the game is asked to check and update its table.
        AppRun.advance(600);
        assertTrue(game().contains("webViewInterface.checkAndUpdateTable()"));
        // paused while the loader still shows: the app exits
        launch("").pause();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deeplinksFromTheIntentAndANotificationReachTheGame() throws Exception {
        // A deeplink URL is cut to its path after /deeplink, with the slashes JSON-escaped; within
        // three seconds the server also hears of the app deeplink.
        ActivityController<AppActivity> controller = launch("https://rc.example/deeplink/tournaments/5");
        assertEquals("\"\\/tournaments\\/5\"", launchDeeplink());
        AppRun.settle(3000);
        assertTrue(AppRun.serverLog().contains("appDeeplink"));

        String[][] links = {{"https://rc.example/deeplink/offers?rcDeeplinkId=42&campaign=diwali", "\"\\/offers\""},
                {"diwali-offer", "\"diwali-offer\""}};
        // Each new intent replaces the deeplink: query parameters are dropped from URLs, and plain
        // words pass as they are.
        for (String[] link : links) {
            controller.pause().newIntent(new Intent().putExtra("deeplink", link[0])).resume();
            assertEquals(link[1], launchDeeplink());
        }
        // a notification's deeplink wins, once
        SharedPreferenceUtil.addNewKey(app, Constants.NOTIFICATION_DEEPLINK_DATA, "cashgames");
        controller.pause().resume();
        assertEquals("\"cashgames\"", launchDeeplink());
        // The notification deeplink is removed from preferences once used, so the next resume
        // falls back to the last intent's deeplink.
        assertNull(SharedPreferenceUtil.getValueForKey(app, Constants.NOTIFICATION_DEEPLINK_DATA));
        controller.pause().resume();
        assertEquals("\"diwali-offer\"", launchDeeplink());
        // opened from a notification that carries only its deeplink
        controller.pause().newIntent(new Intent().putExtra(Constants.NOTIFICATION_DEEPLINK_KEY, "tournaments")).resume();
        assertEquals("\"tournaments\"", launchDeeplink());

        // a deeplink into the running game
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // A deeplink into the running game is passed as a single-quoted JS string, so the quote
        // inside it is escaped with a backslash.
        AppActivity.sendDeepLinkData("tour'5");
        assertEquals(Collections.singletonList("webViewInterface.onDeepLinkData('tour\\'5')"), game());
    }

    @Test
    public void deeplinkKeptOverLoginIsUsedOnceAndHoldsBackOnePromotion() throws Exception {
        // The widget page load is simulated by calling onPageFinished on the web view's client
        // directly.
        launch("");
        String widget = System.getProperty("rummy.server") + "/lobby/android";
        AppActivity.initializeWebView("tok-1", System.getProperty("rummy.server"), widget);
        AppRun.settle(100);
        shadowOf(AppActivity.webView).getWebViewClient().onPageFinished(AppActivity.webView, widget);
        // A deeplink kept in preferences over login is cut to what follows /promo/ and removed
        // from preferences once read.
        SharedPreferenceUtil.addNewKey(app, Constants.ACTUAL_DEEPLINK_DATA, "https://rc.example/promo/rummy-week");
        assertEquals("\"rummy-week\"", launchDeeplink());
        assertFalse(SharedPreferenceUtil.contains(app, Constants.ACTUAL_DEEPLINK_DATA));

        // "none" is planted as the last script so the next step can show that the first
        // showWebPopup evaluates nothing: that is the one promotion held back by the used
        // deeplink.
        AppActivity.webView.evaluateJavascript("none", null);
        AppActivity.showWebPopup();
        AppRun.settle(100);
        assertEquals("none", shadowOf(AppActivity.webView).getLastEvaluatedJavascript());
        // The second call shows the promotion, and later startups carry an empty deeplink.
        AppActivity.showWebPopup();
        AppRun.settle(100);
        assertEquals("javascript: gkShowPromotion();", shadowOf(AppActivity.webView).getLastEvaluatedJavascript());
        assertEquals("\"\"", launchDeeplink());
    }

    @Test
    public void keyboardLiftsTheWidgetAndBackReachesTheGameOnlyWithoutKeyboard() throws Exception {
        // The verify-mobile popup is opened in the web view once the loader is dismissed.
        AppActivity activity = launch("").get();
        AppActivity.dismissLoader();
        AppActivity.showWebViewNotification("javascript: gkShowVerifyMobile();", 0, 0);
        AppRun.settle(100);
        View root = activity.getWindow().getDecorView().getRootView();
        int height = root.getHeight();
        // the keyboard covers 600 px: the popup (610 px of content, centred) is lifted by what it covers
        root.layout(0, 0, root.getWidth(), height + 600);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        AppRun.settle(100);
        // Growing the root by 600 px and dispatching a global layout simulates the keyboard; the
        // margin is 600 less half the space left beside 610 px of content, so for a 1000 px root
        // it is 600 - (1600 - 610) / 2 = 600 - 495 = 105.
        assertEquals(600 - (height + 600 - 610) / 2, ((ViewGroup.MarginLayoutParams) AppActivity.webView.getLayoutParams()).bottomMargin);
        // While the keyboard shows, back is not passed to the game.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
        assertFalse(game().contains("HomeScreen.onBackPressed()"));

        // Back at the original height the margin returns to 0 and back reaches
        // HomeScreen.onBackPressed().
        root.layout(0, 0, root.getWidth(), height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        AppRun.settle(100);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) AppActivity.webView.getLayoutParams()).bottomMargin);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
        assertEquals("HomeScreen.onBackPressed()", last());
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // Calling onBackPressed directly takes the same route as the key event.
        activity.onBackPressed();
        assertEquals("HomeScreen.onBackPressed()", last());
    }
}
