/*
 * Exercises the static entry points the game calls on AppActivity, each test against a shell
 * opened fresh in openShell under Robolectric. A class rule sets up the server from AppRun once
 * for all tests, and openShell launches AppActivity with an empty deeplink and a location, then
 * clears the recorded bridge scripts and the shadow log so each test sees only its own output.
 * Results are read from Robolectric shadows (logs per tag, started and stopped services, alarms,
 * permissions, web view scripts) and from AppRun.serverLog for calls that go over the network.
 * Several steps finish later, so tests poll with AppRun.settle or move the main looper on with
 * AppRun.advance before asserting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Vibrator;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** What the game calls on the shell: storage, encryption, analytics, report a problem, logout, exit, restart. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * The application from Robolectric, used for preferences, system services and intents; set
     * again before each test.
     */
    private Context context;
    /**
     * The AppActivity opened for the current test; its shadow records the permission requests and
     * started activities checked below.
     */
    private AppActivity shell;

    /**
     * A class rule: set up once before the first test of the class and torn down after the last,
     * so all tests share one server.
     */
    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    @Before
    public void openShell() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Opened with an empty deeplink and a fixed latitude and longitude as extras.
        shell = (AppActivity) AppRun.open(new Intent(context, AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        // Whatever opening the shell sent to the game or logged is dropped here, so each assertion
        // sees only what its own test caused.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        ShadowLog.clear();
    }

    /**
     * Joins every message logged under one tag, one per line, in logging order, and gives an empty
     * string when nothing was logged under it; tests pass the result both as the thing checked and
     * as the failure message.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void nativeStorageAndEncryptionGiveBackWhatWasStored() {
        // An unknown key reads back as the empty string, not null, and removing a key returns it
        // to that state.
        assertEquals("", AppActivity.getValueFromNativeStorage("lastTable"));
        AppActivity.storeValueInNativeStorage("lastTable", "{\"id\":12}");
        assertEquals("{\"id\":12}", AppActivity.getValueFromNativeStorage("lastTable"));
        AppActivity.removeValueFromNativeStorage("lastTable");
        assertEquals("", AppActivity.getValueFromNativeStorage("lastTable"));
        // The round trip must keep non-ASCII text intact (the macron in the name), and the
        // ciphertext must not carry the plain pin.
        String secret = AppActivity.encryptMessage("{\"pin\":\"1234\",\"name\":\"Rāvi\"}");
        assertFalse(secret.contains("1234"));
        assertEquals("{\"pin\":\"1234\",\"name\":\"Rāvi\"}", AppActivity.decryptMessage(secret));
    }

    @Test
    public void analyticsCallsReachTheirSdksAndTheAnalyticsClient() throws Exception {
        // The super property is read back from the MixpanelAPI instance for the same token string,
        // so the call has to register it on that instance.
        AppActivity.setMixPanelSuperProperty("variant", "points", "always");
        assertEquals("points", MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN").getSuperProperties().getString("variant"));
        AppActivity.sendCleverTapEvent("LobbyOpened");
        AppActivity.sendCleverTapEventWithData("TableJoined", "{\"table\":\"7\"}");
        // An event without data is still pushed with platform=android; the event with data has its
        // JSON turned into a map, so only table=7 is checked inside the braces.
        assertTrue(logs("CleverTap"), logs("CleverTap").contains("pushEvent LobbyOpened {platform=android}"));
        assertTrue(logs("CleverTap"), logs("CleverTap").matches("(?s).*pushEvent TableJoined \\{.*table=7.*"));
        AppActivity.sendAppsFlyerEvent("game_played", "{\"variant\":\"points\"}");
        AppActivity.sendAppsFlyerEventWithData("game_won", "{\"amount\":\"20\"}");
        // Both calls log their JSON as a map, and the second line must directly follow the first,
        // so no other AppsFlyer log may come between them.
        assertTrue(logs("AppsFlyer"), logs("AppsFlyer").contains("trackEvent game_played {variant=points}\ntrackEvent game_won {amount=20}"));
        // The Facebook SDK writes app events to its log tag only with debug and APP_EVENTS logging
        // on, so this must come before the two pixel calls.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The integer form is expected to log fb_mobile_game_played, and it must appear before the
        // purchase event.
        AppActivity.processFBPixelsEvents(1);
        AppActivity.processFBPixelsEvents("fb_mobile_purchase", "{\"value\":\"100\",\"count\":2}");
        assertTrue(logs("FacebookSDK.AppEvents"), logs("FacebookSDK.AppEvents").matches("(?s).*fb_mobile_game_played.*fb_mobile_purchase.*"));
        AppActivity.sendNewRelicEventWithData("GameEnd", "{\"table\":\"7\"}");
        AppActivity.startPerformanceTracking("lobbyLoad");
        AppActivity.stopPerformanceTracking();
        // The pattern is anchored at the end: the custom event, then start and end of the same
        // interaction name, and nothing logged after them.
        assertTrue(logs("NewRelic"), logs("NewRelic").matches("(?s).* GameEnd \\{table=7\\}\nstartInteraction lobbyLoad\nendInteraction lobbyLoad\n"));
        String interaction = AppActivity.getInteractionId();
        // The id always has 36 characters and is the same on a second call, so it is created once
        // and then reused.
        assertEquals(36, interaction.length());
        assertEquals(interaction, AppActivity.getInteractionId());
        AppActivity.sendGAClickEvents("LobbyAddCash");
        assertTrue(logs("GoogleAnalytics"), logs("GoogleAnalytics").contains("category=click, action=LobbyAddCash"));
        AppActivity.trackCocosEvent("gameTable", "drop", "round 3 dropped");
        // The event reaches the server asynchronously; polling in 100 ms steps for at most 100
        // rounds (about 10 s) gives it time before the final check, which carries the whole server
        // log as its message.
        for (int i = 0; i < 100 && !AppRun.serverLog().contains("dropped"); i++) {
            AppRun.settle(100);
        }
        assertTrue(AppRun.serverLog(), AppRun.serverLog().matches("(?s).*event: [^\n]*round 3 dropped.*"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheSplash() throws Exception {
        // A stored session cookie is the state logout must erase; callback code 1 on the web
        // view's gkApp interface is the logout path.
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_SESSION_ID, "sess-ravi");
        ((AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp")).callback(1);
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_SESSION_ID));
        // Exactly one script reaches the game, so logout evaluates nothing else through the
        // bridge.
        assertEquals(Collections.singletonList("HomeScreen.logout()"), Cocos2dxJavascriptJavaBridge.evaluated());
        // The next started activity is read from the shell's shadow; isLogout marks the splash as
        // opened by logout rather than by the launcher.
        Intent splash = shadowOf(shell).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isLogout", false));
    }

    @Test
    public void exitStopsThePingServiceAndEndsTheProcess() {
        // Exit stops PingService through the application and then kills its own process; the
        // shadow records the kill instead of ending the test JVM.
        AppActivity.onExitApp();
        assertEquals(PingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartSchedulesTheSplashThenEndsTheProcess() {
        // Restart arms an RTC_WAKEUP alarm whose PendingIntent opens LogoActivity and then kills
        // the process, so the splash comes back only through the alarm.
        AppActivity.onAppRestart();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(LogoActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceCallsVibrateListPackagesAndGiveTheVersion() {
        // The vibrator shadow records the duration asked for, in milliseconds.
        AppActivity.processVibrate(300);
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The app's own package must be among those listed.
        assertTrue(AppActivity.getAllPackagesInstalled().contains(context.getPackageName()));
        assertEquals("47", AppActivity.getAppVersion());
    }

    /**
     * The last script evaluated in AppActivity.webView, which is where the report popup is driven.
     */
    private static String widgetScript() {
        return shadowOf(AppActivity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Strips the leading "javascript: gkShowReportProblemPopup(" and the trailing two characters
     * ");" to leave the JSON object; for "javascript:
     * gkShowReportProblemPopup({\"tableId\":\"5501\"});" it parses {"tableId":"5501"}. Fails first
     * if the last script is not that popup.
     */
    private static JSONObject shownReport() throws Exception {
        String script = widgetScript();
        assertTrue(script, script.startsWith("javascript: gkShowReportProblemPopup({"));
        return new JSONObject(script.substring("javascript: gkShowReportProblemPopup(".length(), script.length() - 2));
    }

    @Test
    public void reportIsScreenshotPreviewedSubmittedAndDeleted() throws Exception {
        // Storage is granted up front so the screenshot is taken without the permission request
        // that the last test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        // Moving the main looper on 2100 ms lets the delayed screenshot and popup run before the
        // popup is read.
        AppRun.advance(2100);
        JSONObject report = shownReport();
        assertEquals("5501", report.getString("tableId"));
        // The popup carries a non-empty thumbnail and the path of a screenshot file that exists
        // and has content.
        assertTrue(report.getString("thumbnail").length() > 0);
        File shot = new File(report.getString("filePath"));
        assertTrue(shot.getPath(), shot.length() > 0);
        ViewGroup layout = (ViewGroup) AppActivity.webView.getParent(); // the preview is the report web view
        // The preview is second from last among the layout's children and shows the screenshot
        // through its file URI.
        assertEquals(Uri.fromFile(shot).toString(), shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 2)).getLastLoadedUrl());
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains("webViewInterface.showOverlay()"));

        // the same table again: the player is asked whether to continue the report
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        // With a report pending for that table no new screenshot is taken; the popup gets only the
        // table id and askToContinue.
        assertEquals("javascript: gkShowReportProblemPopup({\"tableId\":\"5501\",\"askToContinue\":true});", widgetScript());

        // Cleared so the checks below see only what the submit callbacks evaluate.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // Callback -6 on gkApp submits a report; its JSON names the screenshot path and table, and
        // nothing is sent until it also has a ticketId.
        AppActivity.JavaScriptInterface gkApp = (AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp");
        gkApp.callback(-6, "{\"filePath\":\"" + shot.getPath() + "\",\"tableId\":\"5501\"}"); // no ticket id: not sent
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().isEmpty());
        // With a ticket id the report icons for table 5501 are turned off in the game, and the
        // upload runs in the background.
        gkApp.callback(-6, "{\"filePath\":\"" + shot.getPath() + "\",\"tableId\":\"5501\",\"ticketId\":\"T-77\"}");
        assertEquals(Collections.singletonList("webViewInterface.shouldDrawReportIcons(5501,false)"),
                Cocos2dxJavascriptJavaBridge.evaluated());
        // Polls up to 50 times 100 ms for ReportUtil to log the ticket, then requires that line
        // alone, with response code 200.
        for (int i = 0; i < 50 && !logs("ReportUtil").contains("T-77"); i++) {
            AppRun.settle(100);
        }
        assertEquals("Report submitted for ticket T-77 : 200\n", logs("ReportUtil"));
        // The server stored the screenshot under the ticket id with the same size, and its bytes
        // equal the local file's.
        assertTrue(AppRun.serverLog(), AppRun.serverLog().contains("report: ticket T-77, screenshot target/reports/T-77.png, " + shot.length() + " bytes"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(Paths.get("target/reports/T-77.png")));
        // deleted: a new report for the table starts afresh
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        // A fresh file path in the popup shows the submitted report was dropped rather than
        // offered for continuation.
        AppRun.advance(2100);
        assertTrue(shownReport().has("filePath"));
    }

    @Test
    public void screenshotWaitsForTheStoragePermission() throws Exception {
        // Without the storage permission the report first asks for it with request code 1122.
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5502\"}");
        assertEquals(1122, shadowOf(shell).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow and then delivering the result to the activity is what a real
        // grant does; this callback resumes the pending screenshot.
        shell.onRequestPermissionsResult(1122, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // One second and then 2.1 s of looper time let the resumed capture and the delayed popup
        // run in turn.
        AppRun.advance(1000);
        AppRun.advance(2100);
        assertEquals("5502", shownReport().getString("tableId"));
    }
}
