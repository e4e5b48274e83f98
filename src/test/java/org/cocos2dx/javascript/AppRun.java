package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as its user would, for the start command and the tests: the stand-in server on the
 * rummy.server address, activities started from the intents the app sends, the main looper run
 * while the app's background calls answer, and what each screen shows.
 */
public class AppRun {

    private static Process server;
    /** The log of the running stand-in server: the start script's, until a test starts its own. */
    private static File serverLog = new File("target/stand-in-server.log");

    /** Starts stubs/server/StandInServer.java on the rummy.server port with the given settings. */
    public static void startServer(Map<String, String> env) throws Exception {
        int port = URI.create(System.getProperty("rummy.server")).getPort();
        serverLog = File.createTempFile("stand-in-server", ".log");
        ProcessBuilder builder = new ProcessBuilder("java", "stubs/server/StandInServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(serverLog);
        builder.environment().putAll(env);
        server = builder.start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start: " + serverLog());
    }

    /** For a test class's @ClassRule: the stand-in server with its default settings. */
    public static ExternalResource standInServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer(Collections.emptyMap());
            }

            @Override
            protected void after() {
                try {
                    stopServer();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
            server = null;
        }
    }

    /** In place of the stand-in server on its port: every call is answered with this status and body, after delay ms. */
    public static HttpServer fakeServer(int status, String body, long delay) throws Exception {
        stopServer();
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(System.getProperty("rummy.server")).getPort()), 0);
        fake.createContext("/", ex -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        return fake;
    }

    public static String serverLog() throws Exception {
        return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
    }

    /** The last OTP the stand-in server would have sent to this mobile. */
    public static String otpFor(String mobile) throws Exception {
        String otp = null;
        for (String line : serverLog().split("\n")) {
            if (line.startsWith("OTP for " + mobile + ": ")) {
                otp = line.substring(line.lastIndexOf(' ') + 1).trim();
            }
        }
        return otp;
    }

    /** Runs the main looper for this long in real time, so background replies get handled. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Moves the app's clock on (timers), then settles briefly. */
    public static void advance(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle(100);
    }

    /** Settles until the activity starts another one, or the time runs out; returns its intent or null. */
    public static Intent awaitStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            advance(200);
        }
        return null;
    }

    private static Application providersInstalledFor;

    /**
     * Creates the content providers of the manifest (such as the Facebook SDK's initializer) once
     * per application, as Android does at start; Robolectric leaves that to the test.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (providersInstalledFor == app) {
            return;
        }
        providersInstalledFor = app;
        // a new process: FileProvider reads the places of its folders anew
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        installProviders();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the splash from the launcher intent, resuming it once the pre-login check sent from
     * its onCreate has answered, as it does on a device: the splash itself doesn't wait for it.
     */
    public static Activity openSplash(Intent launcher) throws Exception {
        installProviders();
        int answered = serverLog().split("\"newLoginEnabled\"", -1).length;
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class, launcher).create();
        for (int i = 0; i < 60 && serverLog().split("\"newLoginEnabled\"", -1).length == answered; i++) {
            settle(50);
        }
        settle(1000);
        return splash.start().postCreate(null).resume().visible().get();
    }

    /** The texts a person would read on the screen and in the dialog on top of it, one per line. */
    public static String describe(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add("== " + activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("-- dialog");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                lines.add("  " + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
