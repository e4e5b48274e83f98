package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import javax.imageio.ImageIO;

import org.cocos2dx.javascript.activities.WebviewActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing and referrals as the game and its widgets ask for them. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private static final int PORT = URI.create(System.getProperty("rummy.server")).getPort() + 100;
    private static final String BASE = "http://localhost:" + PORT;

    private HttpServer images;
    private Application application;
    private AppActivity shell;
    private AppActivity.JavaScriptInterface gkApp;

    @Before
    public void openShell() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        images.createContext("/share/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? png.toByteArray() : new byte[0]);
            }
        });
        images.start();
        application = RuntimeEnvironment.getApplication();
        shell = (AppActivity) AppRun.open(new Intent(application, AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        gkApp = (AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    private void install(String pkg, IntentFilter filter) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(application.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private void installWhatsApp() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addDataType("text/*");
        install("com.whatsapp", send);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("https");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main"), view);
    }

    private Intent nextShare() throws Exception {
        Intent share = AppRun.awaitStarted(shell, 15000);
        AppRun.settle(500);
        assertNull("a second share started", shadowOf(shell).getNextStartedActivity());
        return share;
    }

    @Test
    public void shareItemSharesTheFetchedImageOnWhatsApp() throws Exception {
        installWhatsApp();
        AppActivity.shareItem(BASE + "/share/invite.png", "Play with me");
        Intent share = nextShare();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "invite.png");
        assertEquals(saved.getAbsolutePath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void shareItemFallsBackToOneTextShare() throws Exception {
        installWhatsApp();
        // the image cannot be saved (its name is too long for the file system)
        String longName = new String(new char[300]).replace('\0', 'n') + ".png";
        AppActivity.shareItem(BASE + "/share/" + longName, "Saving failed");
        Intent share = nextShare();
        assertEquals("text/*", share.getType());
        assertEquals("Saving failed", share.getStringExtra(Intent.EXTRA_TEXT));
        // the image cannot be fetched
        AppActivity.shareItem(BASE + "/share/missing.png", "Fetch failed");
        share = nextShare();
        assertEquals("text/*", share.getType());
        assertEquals("Fetch failed", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installedReferralApplicationsNameTheChannels() throws Exception {
        assertEquals("{\"referralChannels\":[3]}", AppActivity.getInstalledReferralApplications());
        installWhatsApp();
        assertEquals("{\"referralChannels\":[3,2]}", AppActivity.getInstalledReferralApplications());
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addDataType("message/rfc822");
        install("com.mail", mail);
        assertEquals("{\"referralChannels\":[3,1,2]}", AppActivity.getInstalledReferralApplications());
    }

    @Test
    public void resultWindowScreenshotIsOfferedToShare() throws Exception {
        File shot = new File(application.getCacheDir(), "result.png");
        shot.createNewFile();
        AppActivity.screenShotForResultWindow(shot.getAbsolutePath(), "I won");
        Intent chooser = nextShare();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I won", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(shot.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        AppActivity.screenShotForResultWindow(new File(application.getCacheDir(), "none.png").getAbsolutePath(), "x");
        AppRun.settle(300);
        assertNull(shadowOf(shell).getNextStartedActivity());
    }

    @Test
    public void widgetCodesOpenShareDialerMailBrowserWhatsAppAndWebPages() throws Exception {
        installWhatsApp();
        gkApp.callback(33, "Join%20me%20on%20Rummy");
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals("Join me on Rummy", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        gkApp.callback(40, "18001234");
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:18001234")).toUri(0), shadowOf(shell).getNextStartedActivity().toUri(0));
        gkApp.callback(41, null);
        assertEquals("mailto:support@app.example", shadowOf(shell).getNextStartedActivity().getDataString());
        gkApp.callback(42, "https://www.example.com/help");
        assertEquals("https://www.example.com/help", shadowOf(shell).getNextStartedActivity().getDataString());
        gkApp.callback(46, "{\"phNumber\":\"919800000000\",\"message\":\"Hi there\"}");
        Intent whatsapp = shadowOf(application).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=919800000000&text=Hi+there", whatsapp.getDataString());
        gkApp.callback(69, "{\"url\":\"https://www.example.com/tnc\"}");
        Intent page = shadowOf(shell).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/tnc", page.getStringExtra("url"));
    }

    @Test
    public void pendingWidgetScriptRunsOnceTheFourInviteLinksArrive() throws Exception {
        AppActivity.callWidgetFunction("gkShowReferrals", "{}");
        shell.finish();
        AppRun.open(new Intent(application, AppActivity.class).putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        AppRun.settle(200);
        assertEquals("javascript: gkShowReferrals({});", shadowOf(AppActivity.webView).getLastEvaluatedJavascript());
    }
}
