package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Collections;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** What the game calls on the shell: storage, encryption, analytics, logout, exit and restart. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    private Context context;
    private AppActivity shell;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(Collections.emptyMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    @Before
    public void openShell() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shell = (AppActivity) AppRun.open(new Intent(context, AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        ShadowLog.clear();
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void nativeStorageKeepsReturnsAndRemovesValues() {
        assertEquals("", AppActivity.getValueFromNativeStorage("lastTable"));
        AppActivity.storeValueInNativeStorage("lastTable", "{\"id\":12}");
        assertEquals("{\"id\":12}", AppActivity.getValueFromNativeStorage("lastTable"));
        AppActivity.removeValueFromNativeStorage("lastTable");
        assertEquals("", AppActivity.getValueFromNativeStorage("lastTable"));
    }

    @Test
    public void decryptMessageGivesBackTheEncryptedMessage() {
        String secret = AppActivity.encryptMessage("{\"pin\":\"1234\",\"name\":\"Rāvi\"}");
        assertFalse(secret.contains("1234"));
        assertEquals("{\"pin\":\"1234\",\"name\":\"Rāvi\"}", AppActivity.decryptMessage(secret));
    }

    @Test
    public void analyticsCallsReachTheirSdks() throws Exception {
        AppActivity.setMixPanelSuperProperty("variant", "points", "always");
        assertEquals("points", MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN").getSuperProperties().getString("variant"));
        AppActivity.sendEventToMixpanelWithoutParameter("LobbyOpened");
        AppActivity.sendEventToMixpanelWithParameter("TableJoined", "{\"table\":\"7\"}");

        AppActivity.sendCleverTapEvent("LobbyOpened");
        AppActivity.sendCleverTapEventWithData("TableJoined", "{\"table\":\"7\"}");
        assertTrue(logs("CleverTap"), logs("CleverTap").contains("pushEvent LobbyOpened {platform=android}"));
        assertTrue(logs("CleverTap"), logs("CleverTap").contains("pushEvent TableJoined {"));
        assertTrue(logs("CleverTap").contains("table=7"));

        AppActivity.sendAppsFlyerEvent("game_played", "{\"variant\":\"points\"}");
        AppActivity.sendAppsFlyerEventWithData("game_won", "{\"amount\":\"20\"}");
        assertTrue(logs("AppsFlyer"), logs("AppsFlyer").contains("trackEvent game_played {variant=points}"));
        assertTrue(logs("AppsFlyer"), logs("AppsFlyer").contains("trackEvent game_won {amount=20}"));

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppActivity.processFBPixelsEvents(1);
        AppActivity.processFBPixelsEvents("fb_mobile_purchase", "{\"value\":\"100\"}");
        assertTrue(logs("FacebookSDK.AppEvents"), logs("FacebookSDK.AppEvents").contains("fb_mobile_game_played"));
        assertTrue(logs("FacebookSDK.AppEvents").contains("fb_mobile_purchase"));

        AppActivity.sendNewRelicEventWithData("GameEnd", "{\"table\":\"7\"}");
        AppActivity.startPerformanceTracking("lobbyLoad");
        AppActivity.stopPerformanceTracking();
        assertTrue(logs("NewRelic"), logs("NewRelic").contains(" GameEnd {table=7}"));
        assertTrue(logs("NewRelic").contains("startInteraction lobbyLoad\nendInteraction lobbyLoad"));
        AppActivity.sendSentryEvents("socket closed");

        String interaction = AppActivity.getInteractionId();
        assertEquals(36, interaction.length());
        assertEquals(interaction, AppActivity.getInteractionId());

        AppActivity.sendGAClickEvents("LobbyAddCash");
        AppActivity.trackCocosEvent("gameTable", "drop", "round 3 dropped");
        for (int i = 0; i < 100 && !AppRun.serverLog().contains("dropped"); i++) {
            AppRun.settle(100);
        }
        assertTrue(AppRun.serverLog(), AppRun.serverLog().contains("LobbyAddCash"));
        assertTrue(AppRun.serverLog().contains("round 3 dropped"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheSplash() throws Exception {
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_SESSION_ID, "sess-ravi");
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_USER_ID, "1001");
        ((AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp")).callback(1);
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_SESSION_ID));
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID));
        assertEquals(Collections.singletonList("HomeScreen.logout()"), Cocos2dxJavascriptJavaBridge.evaluated());
        Intent splash = shadowOf(shell).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isLogout", false));
    }

    @Test
    public void exitStopsThePingServiceAndEndsTheProcess() {
        AppActivity.onExitApp();
        assertEquals(PingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartSchedulesTheSplashThenEndsTheProcess() {
        AppActivity.onAppRestart();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 100);
        assertEquals(LogoActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void deviceCallsVibrateAndListPackagesAndVersion() {
        AppActivity.processVibrate(300);
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(AppActivity.getAllPackagesInstalled().contains(context.getPackageName()));
        assertEquals("47", AppActivity.getAppVersion());
    }
}
