/*
 * Hands facebookSignIn the application context and a fresh CallbackManager, then feeds that
 * manager a cancelled result under the login request code. onActivityResult returning true shows a
 * callback is registered for that code on the caller's manager. The "On cancel" message under tag
 * "Cancel" shows the cancel path was the one taken.
 */
package org.cocos2dx.javascript.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

import org.cocos2dx.javascript.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /** The caller hands its CallbackManager; the login result it receives reaches the registered callback. */
    @Test
    public void facebookSignInRegistersItsCallbackOnTheCallersManager() throws Exception {
        AppRun.installProviders();
        CallbackManager callbackManager = CallbackManager.Factory.create();
        new SocialSignIn().facebookSignIn(RuntimeEnvironment.getApplication(), callbackManager);

        boolean handled = callbackManager.onActivityResult(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertTrue(handled);
        assertEquals("On cancel", ShadowLog.getLogsForTag("Cancel").get(0).msg);
    }
}
