package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (./start): launches the app from its launcher against the running stand-in
 * server and prints what each screen shows as it opens. -Dstart.session=ID starts with that
 * session cookie stored, as after an earlier login. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String session = System.getProperty("start.session", "");
        if (!session.isEmpty()) {
            SharedPreferenceUtil.addNewKey(RuntimeEnvironment.getApplication(), Constants.COOKIE_SESSION_ID, session);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
        Activity screen = AppRun.openSplash(launcher);
        System.out.println(AppRun.describe(screen));
        Intent next = AppRun.awaitStarted(screen, 20000);
        if (next == null) {
            System.out.println("-- the splash started no screen\n" + AppRun.describe(screen));
            return;
        }
        screen = AppRun.open(next);
        AppRun.settle(3000);
        System.out.println(AppRun.describe(screen));
        if (screen instanceof AppActivity) {
            System.out.println("  (the game's loader is showing: " + AppActivity.isLoaderVisible() + ")");
        }
    }
}
