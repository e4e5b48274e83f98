/*
 * Checks sharing, the referral channel list, outward intents from widget codes and the game's file
 * downloads and writes against files served by a local HttpServer. The server is created in
 * @Before with an 8x8 PNG and stopped in @After, so each test has its own. Installed apps are
 * faked through the shadow package manager with intent filters, so the shell's package and intent
 * queries find them. Completed downloads are seen as scripts recorded by the game bridge, waited
 * for by advancing time.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.cocos2dx.javascript.activities.WebviewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Sharing and referrals, and the files the game downloads and writes; files come from a local server. */
@RunWith(RobolectricTestRunner.class)
public class SharingAndDownloadsTest {

    /**
     * The file server's port is the "rummy.server" property's port plus 100, so a server on 8080
     * puts the files on 8180; without that property, the class fails to load.
     */
    private static final String BASE = "http://localhost:" + (URI.create(System.getProperty("rummy.server")).getPort() + 100);

    private HttpServer files;
    private Application application;
    private AppActivity shell;
    private String cache;

    @Before
    public void openShell() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BASE).getPort()), 0);
        files.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path containing "missing" gets a 404, ".png" paths get the PNG, and all other
            // paths get "<plist/>".
            byte[] body = path.contains("missing") ? null : path.endsWith(".png") ? png.toByteArray() : "<plist/>".getBytes();
            // A length of -1 sends no body, which matches the empty array written for a 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        files.start();
        application = RuntimeEnvironment.getApplication();
        shell = (AppActivity) AppRun.open(new Intent(application, AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        // Granted after opening, so that the shell can write shared and downloaded files.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cache = application.getCacheDir().getAbsolutePath();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    @After
    public void stopFiles() {
        files.stop(0);
    }

    private static IntentFilter filter(String action, String... types) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents only resolve to filters that include the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            if (type.endsWith("*")) filter.addDataType(type); else filter.addDataScheme(type);
        }
        return filter;
    }

    /**
     * Adds the package and a single activity, pkg + ".Main", that carries all the given filters.
     */
    private void install(String pkg, IntentFilter... filters) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(application.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters) {
            shadowOf(application.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    private void installWhatsApp() throws Exception {
        install("com.whatsapp", filter(Intent.ACTION_SEND, "image/*", "text/*"), filter(Intent.ACTION_VIEW, "https"));
    }

    /**
     * Waits up to 15 s for a start, then settles and requires that nothing else started, which
     * catches an image share followed by a text share.
     */
    private Intent onlyShare() throws Exception {
        Intent share = AppRun.awaitStarted(shell, 15000);
        AppRun.settle(500);
        assertNull("a second share started", shadowOf(shell).getNextStartedActivity());
        return share;
    }

    private static List<String> awaitScripts(int count) throws Exception {
        // At most 100 steps of 200 ms, so up to 20 s of scheduler time.
        for (int i = 0; i < 100 && Cocos2dxJavascriptJavaBridge.evaluated().size() < count; i++) {
            AppRun.advance(200); // Picasso hands on its results on a timer
        }
        return Cocos2dxJavascriptJavaBridge.evaluated();
    }

    @Test
    public void shareItemSharesTheFetchedImageOnWhatsApp() throws Exception {
        installWhatsApp();
        // as on a device, Downloads is a folder of the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AppActivity.shareItem(BASE + "/share/invite.png", "Play with me");
        Intent share = onlyShare();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        // The file is named after the last segment of the URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "invite.png");
        assertTrue(saved.length() > 0);
        // WhatsApp reads the image through the content URI it is given
        Cursor image = application.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null);
        assertTrue(image.moveToFirst());
        // Column 0 holds the display name and column 1 the size, which must match the saved file.
        assertEquals("invite.png", image.getString(0));
        assertEquals(saved.length(), image.getLong(1));
    }

    @Test
    public void shareItemFallsBackToOneTextShare() throws Exception {
        installWhatsApp();
        // the image cannot be saved: its name is too long for the file system
        AppActivity.shareItem(BASE + "/share/" + new String(new char[300]).replace('\0', 'n') + ".png", "Saving failed");
        Intent share = onlyShare();
        // Both a save failure and a 404 fall back to sharing only the text.
        assertEquals("text/*", share.getType());
        assertEquals("Saving failed", share.getStringExtra(Intent.EXTRA_TEXT));
        AppActivity.shareItem(BASE + "/share/missing.png", "Fetch failed");
        assertEquals("Fetch failed", onlyShare().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installedReferralApplicationsNameTheChannels() throws Exception {
        assertEquals("{\"referralChannels\":[3]}", AppActivity.getInstalledReferralApplications());
        installWhatsApp();
        assertEquals("{\"referralChannels\":[3,2]}", AppActivity.getInstalledReferralApplications());
        install("com.mail", filter(Intent.ACTION_SEND, "message/*"));
        assertEquals("{\"referralChannels\":[3,1,2]}", AppActivity.getInstalledReferralApplications());
    }

    @Test
    public void resultWindowScreenshotIsOfferedToShare() throws Exception {
        File shot = new File(cache, "result.png");
        shot.createNewFile();
        AppActivity.screenShotForResultWindow(shot.getAbsolutePath(), "I won");
        // The share comes wrapped as the EXTRA_INTENT of the started intent.
        Intent share = onlyShare().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I won", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the file path parsed as a Uri, not a content URI.
        assertEquals(Uri.parse(shot.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void widgetCodesOpenDialerMailBrowserWhatsAppAndWebPages() throws Exception {
        installWhatsApp();
        AppActivity.JavaScriptInterface gkApp = (AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp");
        // Code 40 dials its data, 41 mails a fixed address, and 42 opens its data as a URL.
        gkApp.callback(40, "18001234");
        assertEquals("tel:18001234", shadowOf(shell).getNextStartedActivity().getDataString());
        gkApp.callback(41, null);
        assertEquals("mailto:support@app.example", shadowOf(shell).getNextStartedActivity().getDataString());
        gkApp.callback(42, "https://www.example.com/help");
        assertEquals("https://www.example.com/help", shadowOf(shell).getNextStartedActivity().getDataString());
        gkApp.callback(46, "{\"phNumber\":\"919800000000\",\"message\":\"Hi there\"}");
        // The space in the message is encoded as '+', and this start is recorded on the
        // application rather than on the activity.
        assertEquals("https://api.whatsapp.com/send?phone=919800000000&text=Hi+there", shadowOf(application).getNextStartedActivity().getDataString());
        gkApp.callback(69, "{\"url\":\"https://www.example.com/tnc\"}");
        Intent page = shadowOf(shell).getNextStartedActivity();
        // Code 69 opens the app's own WebviewActivity with the URL as an extra.
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/tnc", page.getStringExtra("url"));
        AppActivity.openYoutube("v42"); // the game's call
        assertEquals("https://www.youtube.com/watch?v=v42", shadowOf(shell).getNextStartedActivity().getDataString());
    }

    @Test
    public void pendingWidgetScriptRunsOnceTheFourInviteLinksArrive() throws Exception {
        // with no script pending the links are logged with a message a device's Log accepts
        shell.finish();
        // No pending script, so the first open logs "null" under the "INVITE LINKS " tag, trailing
        // space included.
        AppActivity.toBeEvaluatedJavascript = null;
        ShadowLog.clear();
        AppRun.open(new Intent(application, AppActivity.class).putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        assertEquals("null", ShadowLog.getLogsForTag("INVITE LINKS ").get(0).msg);
        // The script is stored while this activity is finished; the next shell to open runs it.
        AppActivity.callWidgetFunction("gkShowReferrals", "{}");
        AppActivity.app.finish();
        AppRun.open(new Intent(application, AppActivity.class).putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        AppRun.settle(200);
        assertEquals("javascript: gkShowReferrals({});", shadowOf(AppActivity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void imageDownloadCachesTheImageAndTellsTheGame() throws Exception {
        assertFalse(AppActivity.isImageAlreadyDownloaded(BASE + "/emoji/smile.png", "smile.png"));
        AppActivity.imageDownload(BASE + "/emoji/smile.png", "smile.png");
        // The path in the callback comes after a space inside the quotes, and the file sits in the
        // app's cache directory.
        String done = "asyncImageLoader.imageLoadingCompleted(' " + cache + "/smile.png')";
        assertEquals(done, awaitScripts(1).get(0));
        assertTrue(AppActivity.isImageAlreadyDownloaded(BASE + "/emoji/smile.png", "smile.png"));
        AppActivity.imageDownload(BASE + "/emoji/smile.png", "smile.png"); // cached: answered at once
        // The cached answer is the same script, added as the second entry.
        assertEquals(done, Cocos2dxJavascriptJavaBridge.evaluated().get(1));
    }

    @Test
    public void fileDownloadFetchesEmojiAndPlistIntoTheCache() throws Exception {
        assertEquals(cache, AppActivity.getPhoneCachePath());
        AppActivity.fileDownload(BASE + "/emoji/wink.png", "wink.png", "7");
        // A PNG's callback carries the version after "?" ("wink.png?7"); a plist uses its own
        // callback with no suffix.
        assertEquals("asyncImageLoader.emojiLoadCompleted(' " + cache + "/wink.png?7')", awaitScripts(1).get(0));
        AppActivity.fileDownload(BASE + "/emoji/emoji.plist", "emoji.plist", "-1");
        assertEquals("asyncImageLoader.plistLoadCompleted(' " + cache + "/emoji.plist')", awaitScripts(2).get(1));
        assertEquals("<plist/>", new String(Files.readAllBytes(new File(cache, "emoji.plist").toPath())));
        AppActivity.fileDownload(BASE + "/emoji/emoji.plist", "emoji.plist", "-1"); // cached: answered at once
        // The cached plist adds a third script without going to the network.
        assertEquals(3, Cocos2dxJavascriptJavaBridge.evaluated().size());
        AppActivity.fileDownload(BASE + "/emoji/missing.png", "missing.png", "7");
        AppRun.settle(1500);
        // A 404 sends no script and leaves no file behind, even after a 1.5 s settle.
        assertEquals(3, Cocos2dxJavascriptJavaBridge.evaluated().size());
        assertFalse(new File(cache, "missing.png").exists());
    }

    @Test
    public void writeToFileCreatesTheDirectoryAndReplacesTheContent() throws Exception {
        File dir = new File(cache, "game/logs");
        // The nested directory is created, and the second write replaces the file's content
        // instead of appending to it.
        AppActivity.writeToFile(dir.getPath(), "log.txt", "first, longer text");
        AppActivity.writeToFile(dir.getPath(), "log.txt", "second");
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "log.txt").toPath())));
    }
}
