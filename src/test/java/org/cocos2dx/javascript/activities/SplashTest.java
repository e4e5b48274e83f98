/*
 * Drives the splash screen, LogoActivity, under Robolectric against a local HTTP server run by
 * AppRun, and checks which screen it opens next for a valid or expired session, a newer apk
 * version, no network, a deep link into a running game, failed session checks and slow answers.
 * The server is started once for the class. Tests that change its settings restart it and put
 * DEFAULTS back in a finally block, so a failing assert cannot leave later tests on a changed
 * server. withServer swaps in an in-process HttpServer on the same port to control delays and
 * failures.
 */
package org.cocos2dx.javascript.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The splash (LogoActivity) against the stand-in server, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * An empty map starts the server with no overrides; restartServer(DEFAULTS) is how tests
     * return it to that state.
     */
    private static final Map<String, String> DEFAULTS = Collections.emptyMap();

    /**
     * Runs once per class, so every test shares one server and its log.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(DEFAULTS);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent launcher() {
        // The action and category match a home-screen start, and the explicit class name points
        // the intent at LogoActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LogoActivity.class.getName());
    }

    /** Opens the splash from the launcher and returns the screen it opens next (or fails). */
    private static Intent splashOpens(String activity) throws Exception {
        Activity splash = AppRun.openSplash(launcher());
        // Waits up to 20000 ms for the splash to start another activity; a null result means
        // nothing was started.
        Intent next = AppRun.awaitStarted(splash, 20000);
        assertNotNull("the splash opened nothing", next);
        // The greedy pattern strips everything through the last dot, so ".activities.AppActivity"
        // compares as "AppActivity".
        assertEquals(activity, next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The splash must close itself after handing off, not stay under the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    private static void restartServer(Map<String, String> env) throws Exception {
        // Stopping first frees the port, so the new server with the given env can bind it.
        AppRun.stopServer();
        AppRun.startServer(env);
    }

    private static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the tag, one per line, so contains() can match any
        // entry; with no entries it returns "".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Waits for the stand-in server's log to show the text. */
    private static boolean serverLogs(String text) throws Exception {
        // Polls up to 100 times with a 100 ms settle each, about 10 s, because events reach the
        // server after the splash has moved on. It returns the final check instead of failing, so
        // the caller asserts.
        for (int i = 0; i < 100 && !AppRun.serverLog().contains(text); i++) {
            AppRun.settle(100);
        }
        return AppRun.serverLog().contains(text);
    }

    /** The splash shows the alert with this title. */
    private static void assertAlert(Activity splash, String title) {
        String shown = AppRun.describe(splash);
        // The title must sit on the indented line right under the "-- dialog" header; the whole
        // description is the failure message.
        assertTrue(shown, shown.contains("-- dialog\n  DialogTitle: " + title));
    }

    @Test
    public void splashChecksSessionAndVersionThenOpensGameForValidSession() throws Exception {
        SharedPreferenceUtil.addNewKey(app(), Constants.COOKIE_SESSION_ID, "sess-ravi");
        SharedPreferenceUtil.addNewKey(app(), Constants.UPGRADE_APP_TIME, 1L);
        Intent next = splashOpens("AppActivity");
        // The fallback 0 differs from the expected value, so a missing extra fails the assert.
        assertEquals(12.12, next.getDoubleExtra("lat", 0), 0);
        // A plain launch passes an empty string, not null.
        assertEquals("", next.getStringExtra("deeplink"));
        String log = AppRun.serverLog();
        assertTrue(log, log.contains("GET /api/prelogin") && log.contains("GET /api/session")
                && log.contains("GET /apk/version.json"));
        // The SDK setup done during the splash is checked through the messages it logs under each
        // tag.
        assertTrue(logged("CleverTap").contains("createNotificationChannel GKC013"));
        assertTrue(logged("AppsFlyer").contains("startTracking"));
        assertTrue(logged("Fabric").contains("with 1 kit(s)"));
        // version 33 is not newer: the upgrade time is dropped
        assertTrue(!SharedPreferenceUtil.contains(app(), Constants.UPGRADE_APP_TIME));
        assertTrue(serverLogs("\"eventName\":\"androidAppInstall\""));
    }

    @Test
    public void invalidSessionOpensNewLoginOrOldLoginWhenServerTurnsItOff() throws Exception {
        SharedPreferenceUtil.addNewKey(app(), Constants.COOKIE_SESSION_ID, "sess-expired");
        SharedPreferenceUtil.addNewKey(app(), Constants.INSTALLED_APP_VERSION, "32");
        assertEquals(77.12, splashOpens("NewLoginActivity").getDoubleExtra("lng", 0), 0);
        assertTrue(serverLogs("\"eventName\":\"androidAppUpgrade\""));
        // With the server's new-login flag off, the same expired session must lead to the old
        // login screen.
        restartServer(Collections.singletonMap("NEW_LOGIN_ENABLED", "false"));
        try {
            splashOpens("LoginRegActivity");
        } finally {
            restartServer(DEFAULTS);
        }
    }

    @Test
    public void newerVersionLeavesSplashWhetherOrNotItsApkIsDownloaded() throws Exception {
        // Robolectric gives each test fresh preferences, so with no session stored both launches
        // end on the login screen even though version 34 is newer.
        restartServer(Collections.singletonMap("APK_VERSION", "34"));
        try {
            splashOpens("NewLoginActivity");
            // The flag sits inside a JSON string in the server log, so its quotes appear
            // backslash-escaped.
            assertTrue(serverLogs("\\\"isApkAlreadyDownloaded\\\":false"));
            // the stand-in's md5 is that of an empty file
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // mkdirs returns false when the folder already exists, so isDirectory covers that
            // case.
            assertTrue(downloads.mkdirs() || downloads.isDirectory());
            // The apk name is built from the version, here 34. An empty file matches the server's
            // checksum, so the second launch treats the apk as already downloaded.
            assertTrue(new File(downloads, "RummyCulture_34.apk").createNewFile());
            splashOpens("NewLoginActivity");
            assertTrue(serverLogs("\\\"isApkAlreadyDownloaded\\\":true"));
        } finally {
            restartServer(DEFAULTS);
        }
    }

    @Test
    public void withoutNetworkShowsAlertWhoseOkStartsSplashAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // open, not openSplash, because without network the splash stays and shows an alert
        // instead of moving on.
        Activity splash = AppRun.open(launcher());
        // Moves the clock 4000 ms so whatever the splash scheduled has run before the alert is
        // checked.
        AppRun.advance(4000);
        assertAlert(splash, Constants.CHANGE_NETWORK_PREFERENCE_TITLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No server call is involved, so a 2000 ms wait is enough for the restart.
        Intent again = AppRun.awaitStarted(splash, 2000);
        // Compares the full class name, since the splash restarts itself rather than moving on.
        assertEquals(LogoActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deepLinkIntoRunningGameGoesToIt() throws Exception {
        SharedPreferenceUtil.addNewKey(app(), Constants.COOKIE_SESSION_ID, "sess-otp");
        // Opens the game screen the splash chose, so a game is running when the link arrives.
        AppRun.open(splashOpens("AppActivity"));
        AppRun.settle(1000);
        // Clears earlier calls so only JavaScript sent for the deep link is checked.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rummyculture://open/deeplink/promo50"));
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class, link);
        // Not being the task root is how the splash learns the app is already running under it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LogoActivity splash = controller.setup().get();
        assertTrue(splash.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().toString(),
                Cocos2dxJavascriptJavaBridge.evaluated().contains("webViewInterface.onDeepLinkData('/promo50')"));
        assertTrue(serverLogs("\"eventName\":\"appDeeplink\""));
    }

    /**
     * Counts /api/session requests. It is atomic because handlers run on pool threads, and
     * withServer resets it.
     */
    private static final AtomicInteger sessionChecks = new AtomicInteger();

    /**
     * Runs in place of the stand-in server on its port: answers each call after delayMillis, and
     * the first sessionFailures session checks with a plain-text 500; stopped when the body ends.
     */
    private static void withServer(long delayMillis, int sessionFailures, Step body) throws Exception {
        sessionChecks.set(0);
        // The port comes from the "rummy.server" URL, so the app's requests reach this server
        // unchanged.
        int port = URI.create(System.getProperty("rummy.server")).getPort();
        AppRun.stopServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                // When the pool is shut down the sleeping handler is interrupted and returns
                // without answering.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                return;
            }
            String path = exchange.getRequestURI().getPath();
            // Only the first sessionFailures session checks fail. With 1, check 1 gets a 500 and
            // check 2 succeeds.
            boolean fail = path.equals("/api/session") && sessionChecks.incrementAndGet() <= sessionFailures;
            // Version 33 is not newer. All other paths get a successful status with the new login
            // enabled.
            String answer = fail ? "busy" : path.equals("/apk/version.json") ? "{\"version\":\"33\",\"md5\":\"x\"}"
                    : "{\"status\":{\"success\":true},\"data\":{\"newLoginEnabled\":true}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", fail ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(fail ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // A cached pool gives each request its own thread, so one slow answer does not hold up the
        // others.
        ExecutorService threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.start();
        try {
            body.run();
        } finally {
            // shutdownNow interrupts sleeping handlers before stop(0) closes the socket with no
            // grace period, freeing the port for the default server.
            threads.shutdownNow();
            server.stop(0);
            AppRun.startServer(DEFAULTS);
        }
    }

    /**
     * Unlike Runnable, Step lets the test bodies throw checked exceptions.
     */
    private interface Step {
        void run() throws Exception;
    }

    @Test
    public void failedSessionCheckIsRetriedOnce() throws Exception {
        // One failure followed by a success: the retry is answered and the session holds, so the
        // game opens after 2 checks.
        withServer(0, 1, () -> {
            splashOpens("AppActivity");
            assertEquals(2, sessionChecks.get());
        });
        // Five failures, yet still exactly 2 checks: after one retry the splash gives up and opens
        // the login screen.
        withServer(0, 5, () -> {
            splashOpens("NewLoginActivity");
            assertEquals(2, sessionChecks.get());
        });
    }

    @Test
    public void serverSlowerThanTimerShowsSlowNetworkAlert() throws Exception {
        // A 30000 ms delay outlasts the 3500 ms the clock is moved, so the slow-network alert must
        // already be showing. The finally block in withServer interrupts the pending answers.
        withServer(30000, 0, () -> {
            Activity splash = AppRun.open(launcher());
            AppRun.advance(3500);
            assertAlert(splash, Constants.SLOW_NETWORK_TITLE);
        });
    }
}
