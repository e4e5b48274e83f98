// Stand-in for the CleverTap SDK, which no registry serves at the versions the app calls: it
// logs the registration and watches no activity.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {

    public static void register(Application application) {
        Log.d(CleverTapAPI.TAG, "ActivityLifecycleCallback.register");
    }
}
