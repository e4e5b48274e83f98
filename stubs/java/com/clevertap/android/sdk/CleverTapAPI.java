// Stand-in for the CleverTap SDK, which no registry serves at the versions the app calls: it
// logs what it is given (tag "CleverTap") and sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.Map;

public class CleverTapAPI {

    static final String TAG = "CleverTap";

    private static CleverTapAPI defaultInstance;

    public static void setDebugLevel(int level) {
        Log.d(TAG, "setDebugLevel " + level);
    }

    /**
     * Always returns one shared instance, never null, unlike the CleverTap SDK, which returns null
     * when the manifest lacks the account id or token.
     */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    public static void createNotificationChannelGroup(Context context, String groupId, String groupName) {
        Log.d(TAG, "createNotificationChannelGroup " + groupId + " " + groupName);
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 String channelDescription, int importance,
                                                 String groupId, boolean showBadge) {
        Log.d(TAG, "createNotificationChannel " + channelId + " " + channelName + " in " + groupId);
    }

    public void setLocation(Location location) {
        Log.d(TAG, "setLocation " + location);
    }

    public void pushProfile(Map<String, Object> profile) {
        Log.d(TAG, "pushProfile " + profile);
    }

    public void onUserLogin(Map<String, Object> profile) {
        Log.d(TAG, "onUserLogin " + profile);
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        Log.d(TAG, "pushEvent " + eventName + " " + eventActions);
    }
}
