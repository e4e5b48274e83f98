/*
 * Checks how AppActivity reports connectivity to the game and to widget pages, with networks faked
 * through the ConnectivityManager and WifiManager shadows. open resets isWebViewShown, starts the
 * shell, dismisses the loader and clears the bridge record; network swaps the active network info,
 * using null for a negative type. Tests cover status events forwarded as PingService scripts, link
 * speed sent to CleverTap, the kind and quality string, and the grey, green and slow strips shown
 * over an open widget as the main looper is moved on.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.Arrays;

import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The internet status as the game asks for it and hears it, and the status strip on widgets. */
@RunWith(RobolectricTestRunner.class)
public class InternetStatusTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    private void open() throws Exception {
        AppActivity.isWebViewShown = false; // as in a new process: statics outlive earlier tests here
        AppRun.open(new Intent(app, AppActivity.class).putExtra("deeplink", ""));
        AppActivity.dismissLoader();
        AppRun.settle(100);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    /**
     * A negative type means no active network; otherwise a connected network of that type and
     * subtype.
     */
    private void network(int type, int subtype) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void statusEventsReachTheGame() throws Exception {
        open();
        // Code 9 matches no named event and adds no script; updateInternetStatus passes its code
        // to the game quoted with a leading space.
        for (int event : new int[]{Constants.RECONNECTION, Constants.NO_INTERNET, Constants.SLOW_INTERNET, 9}) {
            AppActivity.disPatchInternetStatusEvent(event);
        }
        AppActivity.updateInternetStatus(Constants.NO_INTERNET);
        assertEquals(Arrays.asList("PingService.dispatchEventForLobbyInternetReConnection()",
                "PingService.dispatchEventForLobbyInternetDisconnection()", "PingService.dispatchEventSlowInternet()",
                "PingService.updateInternetStatus(' 2')"), Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void linkSpeedReachesCleverTapInMegabytesPerSecond() throws Exception {
        open();
        network(ConnectivityManager.TYPE_WIFI, 0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // 64000 and 16000 kbps reach CleverTap as 8.0 and 2.0 MB/s, kilobits per second divided by
        // 8000: 64000 / 8000 = 8.0.
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(64000);
        shadowOf(capabilities).setLinkUpstreamBandwidthKbps(16000);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        ShadowLog.clear();
        AppActivity.sendCTEventForInternetDisconnection("lobby", "wss://game");
        // The first CleverTap log after clearing must be the internetSpeed event.
        String pushed = ShadowLog.getLogsForTag("CleverTap").get(0).msg;
        assertTrue(pushed, pushed.startsWith("pushEvent internetSpeed") && pushed.contains("downSpeedMBps=8.0")
                && pushed.contains("upSpeedMBps=2.0"));
    }

    @Test
    public void connectionKindAndQualityForTheGame() throws Exception {
        open();
        // HSDPA maps to 3G with Good quality, while NR maps to 5G with an empty quality after the
        // comma.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA);
        assertEquals("3G,Good", AppActivity.getUserInternetDetails());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("5G,", AppActivity.getUserInternetDetails());
        assertTrue(AppActivity.isConnectionAvailable(app));
        network(ConnectivityManager.TYPE_WIFI, 0);
        // On Wi-Fi the quality comes from the RSSI; -50 dBm reads as Good.
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setRssi(-50);
        assertEquals("WIFI,Good", AppActivity.getUserInternetDetails());
        // With no active network the string is NO-INTERNET,VERY POOR and isConnectionAvailable
        // turns false.
        network(-1, 0);
        assertEquals("NO-INTERNET,VERY POOR", AppActivity.getUserInternetDetails());
        assertFalse(AppActivity.isConnectionAvailable(app));
    }

    @Test
    public void statusStripShowsOnAnOpenWidgetAndBackOnlineTellsThePage() throws Exception {
        open();
        String widget = System.getProperty("rummy.server") + "/lobby/android";
        AppActivity.initializeWebView("tok-1", System.getProperty("rummy.server"), widget);
        AppRun.settle(100);
        // onPageFinished is called by hand so the shell treats the widget page as loaded.
        shadowOf(AppActivity.webView).getWebViewClient().onPageFinished(AppActivity.webView, widget);
        // no widget open: no strip
        AppActivity.showInternetStatusOnWidgets("No internet connection", false, false);
        AppRun.settle(100);
        assertEquals(View.GONE, AppActivity.m_internetStatusLayout.getVisibility());

        // A widget is opened and given 600 ms; the status call then needs 700 ms before its strip
        // shows, grey for being offline.
        AppActivity.showNewWidget("javascript: gkShowWallet();");
        AppRun.advance(600);
        AppActivity.showInternetStatusOnWidgets("No internet connection", false, false);
        AppRun.advance(700);
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusLayout.getVisibility());
        assertEquals("No internet connection", AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusStripGrey.getVisibility());

        // back online: the strip turns green with the message, then goes, and the page hears it
        AppActivity.removeInternetStatusOnWidgets(true, false);
        // After 1 s the strip turns green with INTERNET_BACK_MESSAGE, after another second the
        // page gets a gkconnected event, and 3 s later the strip is hidden.
        AppRun.advance(1000);
        assertEquals(Constants.INTERNET_BACK_MESSAGE, AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusStripGreen.getVisibility());
        AppRun.advance(1000);
        assertEquals("javascript: window.dispatchEvent(new Event('gkconnected'))", shadowOf(AppActivity.webView).getLastEvaluatedJavascript());
        AppRun.advance(3000);
        assertEquals(View.GONE, AppActivity.m_internetStatusLayout.getVisibility());

        // off the lobby, three slow pings in a row show the slow strip; back in the lobby the count restarts
        AppActivity.onSceneChange("true");
        // Setting the Connectivity singleton's count to 3 has the same effect as three slow pings
        // in a row; the scene flag is passed as a string.
        Connectivity.getInstance().setContinuousSlowInternetCount(3);
        AppActivity.onSceneChange("false");
        AppRun.advance(700);
        assertEquals("Slow internet connection", AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusLayout.getVisibility());
        AppActivity.onSceneChange("true");
        // Returning to the lobby sets the count back to 0.
        assertEquals(0, Connectivity.getInstance().getContinuousSlowInternetCount());
    }
}
