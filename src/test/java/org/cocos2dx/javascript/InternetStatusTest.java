package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The internet status as the game and PingService report it, and the status strip on widgets. */
@RunWith(RobolectricTestRunner.class)
public class InternetStatusTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(Collections.emptyMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    private static void open() throws Exception {
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("deeplink", ""));
        AppActivity.dismissLoader();
        AppRun.settle(100);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    private static void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void statusEventsReachTheGameAndPingServiceReportsLossAndReturn() throws Exception {
        open();
        for (int event : new int[]{Constants.RECONNECTION, Constants.NO_INTERNET, Constants.SLOW_INTERNET, 9}) {
            AppActivity.disPatchInternetStatusEvent(event);
        }
        AppActivity.updateInternetStatus(Constants.NO_INTERNET);
        assertEquals(Arrays.asList("PingService.dispatchEventForLobbyInternetReConnection()",
                "PingService.dispatchEventForLobbyInternetDisconnection()", "PingService.dispatchEventSlowInternet()",
                "PingService.updateInternetStatus(' 2')"), Cocos2dxJavascriptJavaBridge.evaluated());

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        network(-1, 0);
        ServiceController<PingService> ping = Robolectric.buildService(PingService.class).create().startCommand(0, 1);
        Thread.sleep(500);
        assertEquals(Arrays.asList("PingService.dispatchEventForLobbyInternetDisconnection()",
                "PingService.updateInternetStatus(' 2')"), Cocos2dxJavascriptJavaBridge.evaluated());
        // the network comes back: the next ping reaches the stand-in server
        network(ConnectivityManager.TYPE_WIFI, 0);
        AppRun.advance(5100);
        Thread.sleep(1000);
        ping.destroy();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().toString(), Cocos2dxJavascriptJavaBridge.evaluated().containsAll(Arrays.asList(
                "PingService.dispatchEventForLobbyInternetReConnection()", "PingService.updateInternetStatus(' 1')")));
        assertTrue(AppRun.serverLog().contains("/api/ping"));
    }

    @Test
    public void connectionKindAndQualityForTheGame() throws Exception {
        open();
        Object[][] networks = {
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G,Excellent"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, "3G,Good"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G,Very Poor"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "5G,"},
        };
        for (Object[] n : networks) {
            network((Integer) n[0], (Integer) n[1]);
            assertEquals(n[2], AppActivity.getUserInternetDetails());
            assertTrue(AppActivity.isConnectionAvailable(RuntimeEnvironment.getApplication()));
        }
        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setRssi(-50);
        assertEquals("WIFI,Good", AppActivity.getUserInternetDetails());
        network(-1, 0);
        assertEquals("NO-INTERNET,VERY POOR", AppActivity.getUserInternetDetails());
        assertFalse(AppActivity.isConnectionAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void statusStripShowsOnAnOpenWidgetAndBackOnlineTellsThePage() throws Exception {
        open();
        AppActivity.initializeWebView("tok-1", System.getProperty("rummy.server"), System.getProperty("rummy.server") + "/lobby/android");
        AppRun.settle(100);
        ShadowWebView web = shadowOf(AppActivity.webView);
        web.getWebViewClient().onPageFinished(AppActivity.webView, System.getProperty("rummy.server") + "/lobby/android");
        // no widget open: no strip
        AppActivity.showInternetStatusOnWidgets("No internet connection", false, false);
        AppRun.settle(100);
        assertEquals(View.GONE, AppActivity.m_internetStatusLayout.getVisibility());

        AppActivity.showNewWidget("javascript: gkShowWallet();");
        AppRun.advance(600);
        AppActivity.showInternetStatusOnWidgets("No internet connection", false, false);
        AppRun.advance(700);
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusLayout.getVisibility());
        assertEquals("No internet connection", AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusStripGrey.getVisibility());

        // back online: the strip turns green with the message, then goes, and the page hears it
        AppActivity.removeInternetStatusOnWidgets(true, false);
        AppRun.advance(1000);
        assertEquals(Constants.INTERNET_BACK_MESSAGE, AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusStripGreen.getVisibility());
        AppRun.advance(1000);
        assertEquals("javascript: window.dispatchEvent(new Event('gkconnected'))", web.getLastEvaluatedJavascript());
        AppRun.advance(3000);
        assertEquals(View.GONE, AppActivity.m_internetStatusLayout.getVisibility());

        // off the lobby, three slow pings in a row show the slow strip once; the lobby stops it
        Connectivity.getInstance().setContinuousSlowInternetCount(3);
        AppActivity.onSceneChange("false");
        AppRun.advance(700);
        assertEquals("Slow internet connection", AppActivity.m_internetStatusText.getText().toString());
        assertEquals(View.VISIBLE, AppActivity.m_internetStatusLayout.getVisibility());
        AppActivity.onSceneChange("true");
        assertEquals(0, Connectivity.getInstance().getContinuousSlowInternetCount());
    }
}
