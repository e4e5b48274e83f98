package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji images and plist files the game downloads into the cache, and the files it writes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final int PORT = URI.create(System.getProperty("rummy.server")).getPort() + 100;
    private static final String BASE = "http://localhost:" + PORT;

    private HttpServer files;
    private String cache;

    @Before
    public void openShell() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        files.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png.toByteArray() : "<plist/>".getBytes(StandardCharsets.UTF_8);
            boolean found = !path.contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        files.start();
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        cache = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    @After
    public void stopFiles() {
        files.stop(0);
    }

    private static void awaitScripts(int count) throws Exception {
        for (int i = 0; i < 100 && Cocos2dxJavascriptJavaBridge.evaluated().size() < count; i++) {
            AppRun.advance(200); // Picasso batches its answers on a timer
        }
    }

    @Test
    public void imageDownloadCachesTheImageAndTellsTheGame() throws Exception {
        assertFalse(AppActivity.isImageAlreadyDownloaded(BASE + "/emoji/smile.png", "smile.png"));
        AppActivity.imageDownload(BASE + "/emoji/smile.png", "smile.png");
        awaitScripts(1);
        String done = "asyncImageLoader.imageLoadingCompleted(' " + cache + "/smile.png')";
        assertEquals(Collections.singletonList(done), Cocos2dxJavascriptJavaBridge.evaluated());
        assertTrue(new File(cache, "smile.png").length() > 0);
        assertTrue(AppActivity.isImageAlreadyDownloaded(BASE + "/emoji/smile.png", "smile.png"));
        // already cached: answered at once
        AppActivity.imageDownload(BASE + "/emoji/smile.png", "smile.png");
        assertEquals(2, Cocos2dxJavascriptJavaBridge.evaluated().size());
        assertEquals(done, Cocos2dxJavascriptJavaBridge.evaluated().get(1));
    }

    @Test
    public void fileDownloadFetchesEmojiAndPlistIntoTheCache() throws Exception {
        assertEquals(cache, AppActivity.getPhoneCachePath());
        AppActivity.fileDownload(BASE + "/emoji/wink.png", "wink.png", "7");
        awaitScripts(1);
        assertEquals("asyncImageLoader.emojiLoadCompleted(' " + cache + "/wink.png?7')", Cocos2dxJavascriptJavaBridge.evaluated().get(0));
        AppActivity.fileDownload(BASE + "/emoji/emoji.plist", "emoji.plist", "-1");
        awaitScripts(2);
        assertEquals("asyncImageLoader.plistLoadCompleted(' " + cache + "/emoji.plist')", Cocos2dxJavascriptJavaBridge.evaluated().get(1));
        assertEquals("<plist/>", new String(Files.readAllBytes(new File(cache, "emoji.plist").toPath()), StandardCharsets.UTF_8));
        // already cached: answered at once
        AppActivity.fileDownload(BASE + "/emoji/emoji.plist", "emoji.plist", "-1");
        assertEquals(3, Cocos2dxJavascriptJavaBridge.evaluated().size());
        // a failed download tells the game nothing and leaves no file
        AppActivity.fileDownload(BASE + "/emoji/missing.png", "missing.png", "7");
        AppRun.settle(1500);
        assertEquals(3, Cocos2dxJavascriptJavaBridge.evaluated().size());
        assertFalse(new File(cache, "missing.png").exists());
    }

    @Test
    public void writeToFileCreatesTheDirectoryAndReplacesTheContent() throws Exception {
        File dir = new File(cache, "game/logs");
        AppActivity.writeToFile(dir.getAbsolutePath(), "log.txt", "first run, longer text");
        AppActivity.writeToFile(dir.getAbsolutePath(), "log.txt", "second");
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), StandardCharsets.UTF_8));
    }
}
