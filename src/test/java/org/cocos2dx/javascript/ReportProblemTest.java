package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Report a problem: the game starts a report, the screenshot is previewed, the widget submits it. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {

    private AppActivity shell;
    private AppActivity.JavaScriptInterface gkApp;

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
        shell = (AppActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        gkApp = (AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp");
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    private static String widgetScript() {
        return shadowOf(AppActivity.webView).getLastEvaluatedJavascript();
    }

    private static WebView reportView() {
        ViewGroup layout = (ViewGroup) AppActivity.webView.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView && layout.getChildAt(i) != AppActivity.webView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        return null;
    }

    private static JSONObject shownReport() throws Exception {
        String script = widgetScript();
        assertTrue(script, script.startsWith("javascript: gkShowReportProblemPopup({"));
        return new JSONObject(script.substring("javascript: gkShowReportProblemPopup(".length(), script.length() - 2));
    }

    @Test
    public void reportIsScreenshotPreviewedSubmittedAndDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        AppRun.advance(2100);
        JSONObject report = shownReport();
        assertEquals("5501", report.getString("tableId"));
        assertEquals("26.07", report.getString("appVersion"));
        assertTrue(report.getString("thumbnail").length() > 0);
        File shot = new File(report.getString("filePath"));
        assertTrue(shot.getPath(), shot.length() > 0);
        assertEquals(Uri.fromFile(shot).toString(), shadowOf(reportView()).getLastLoadedUrl());
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains("webViewInterface.showOverlay()"));

        // the same table again: the player is asked whether to continue the report
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        assertEquals("javascript: gkShowReportProblemPopup({\"tableId\":\"5501\",\"askToContinue\":true});", widgetScript());

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        gkApp.callback(-6, "{\"filePath\":\"" + shot.getPath() + "\",\"tableId\":\"5501\",\"ticketId\":\"T-77\"}");
        assertEquals(Collections.singletonList("webViewInterface.shouldDrawReportIcons(5501,false)"),
                Cocos2dxJavascriptJavaBridge.evaluated());
        for (int i = 0; i < 50 && !AppRun.serverLog().contains("POST /api/report"); i++) {
            AppRun.settle(100);
        }
        assertTrue(AppRun.serverLog(), AppRun.serverLog().contains("POST /api/report"));
        assertTrue(AppRun.serverLog().contains("T-77"));
        // deleted: a new report for the table starts afresh
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5501\",\"gameVariant\":\"Points\"}");
        AppRun.advance(2100);
        assertTrue(shownReport().has("filePath"));
    }

    @Test
    public void screenshotWaitsForTheStoragePermission() throws Exception {
        AppActivity.initiateOrContinueReport("{\"tableId\":\"5502\"}");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(shell).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1122, shadowOf(shell).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shell.onRequestPermissionsResult(1122, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.advance(1000);
        AppRun.advance(2100);
        assertEquals("5502", shownReport().getString("tableId"));
    }

    @Test
    public void widgetPreviewsAnImageAndClosesTheReport() throws Exception {
        gkApp.callback(-5, "/sdcard/shot.png");
        assertEquals("file:///sdcard/shot.png", shadowOf(reportView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, reportView().getVisibility());
        gkApp.callback(73, null);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains("webViewInterface.removeOverLay()"));
    }
}
