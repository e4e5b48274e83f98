package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.services.PingService;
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
import org.robolectric.shadows.ShadowProcess;

/** The game shell opening as LogoActivity starts it, the lobby, the keyboard and back. */
@RunWith(RobolectricTestRunner.class)
public class GameStartupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(Collections.emptyMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    private static ActivityController<AppActivity> launch(String deeplink) throws Exception {
        AppRun.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("deeplink", deeplink).putExtra("lat", 77.12).putExtra("lng", 12.12);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        AppRun.settle(200);
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        return controller;
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(String.valueOf(next.getComponent()));
        }
        return names;
    }

    @Test
    public void startupHandsLaunchParametersToTheGameAndLoaderGivesWayToLobby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.addNewKey(app, Constants.COOKIE_USER_ID, "101");
        SharedPreferenceUtil.addNewKey(app, "lat", "12.97");
        SharedPreferenceUtil.addNewKey(app, "lng", "77.59");
        SharedPreferenceUtil.addNewKey(app, "accuracy", "20.0");
        launch("promo");

        assertTrue(shadowOf(AppActivity.webView).getJavascriptInterface("gkApp") instanceof AppActivity.JavaScriptInterface);
        assertTrue(AppActivity.isLoaderVisible());
        assertTrue(startedServices().toString().contains(PingService.class.getName()));

        AppActivity.onAppStartup();
        AppRun.settle(200);
        List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated();
        assertTrue(scripts.toString(), scripts.get(0).startsWith("webViewInterface.setLaunchParameters({"));
        assertTrue(scripts.get(0), scripts.get(0).contains("\"lat\":\"12.97\",\"lng\":\"77.59\",\"accuracy\":\"20.0\",\"deeplink\":\"promo\"})"));
        assertTrue(scripts.get(0), scripts.get(0).contains("\"userId\":\"101\""));
        assertEquals("webViewInterface.setUserId(101)", scripts.get(1));

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        AppActivity.dismissLoader();
        AppRun.settle(100);
        assertFalse(AppActivity.isLoaderVisible());
        // only the first dismiss plays the lobby sound
        AppActivity.dismissLoader();
        AppRun.settle(100);
        assertEquals(Collections.singletonList("webViewInterface.playFirstTimeLobbySound()"), Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void pingServiceRunsWhileResumedAndPausingUnderTheLoaderExits() throws Exception {
        ActivityController<AppActivity> controller = launch("");
        startedServices();
        AppActivity.dismissLoader();
        AppRun.settle(100);
        controller.pause();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PingService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.resume();
        assertTrue(startedServices().toString().contains(PingService.class.getName()));
        AppRun.advance(600);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains("webViewInterface.checkAndUpdateTable()"));

        // paused while the loader still shows: the app exits
        launch("").pause();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void keyboardResizesTheWidgetAndBackReachesTheGameOnlyWithoutKeyboard() throws Exception {
        AppActivity activity = launch("").get();
        AppActivity.dismissLoader();
        AppActivity.showWebViewNotification("javascript: gkShowVerifyMobile();", 0, 0);
        AppRun.settle(100);
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + intent.getIntExtra("KeyboardHeight", 0));
            }
        }, new IntentFilter() {{ addAction("KeyboardWillShow"); addAction("KeyboardWillHide"); }});

        View root = activity.getWindow().getDecorView().getRootView();
        int visibleHeight = root.getHeight();
        // the keyboard covers 600 px of a 1070 px window: the popup (610 px content) is lifted by 370
        root.layout(0, 0, root.getWidth(), visibleHeight + 600);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        AppRun.settle(100);
        assertEquals(600 - (visibleHeight + 600 - 610) / 2, ((ViewGroup.MarginLayoutParams) AppActivity.webView.getLayoutParams()).bottomMargin);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
        assertFalse(Cocos2dxJavascriptJavaBridge.evaluated().contains("HomeScreen.onBackPressed()"));

        root.layout(0, 0, root.getWidth(), visibleHeight);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        AppRun.settle(100);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) AppActivity.webView.getLayoutParams()).bottomMargin);
        assertEquals("[KeyboardWillShow600, KeyboardWillHide0]", broadcasts.toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
        assertEquals("HomeScreen.onBackPressed()", last());
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        activity.onBackPressed();
        assertEquals("HomeScreen.onBackPressed()", last());
    }

    private static String last() {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated();
        assertNotNull(scripts);
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }
}
