// Stand-in for the AppsFlyer SDK, which no registry serves at the versions the app calls: it
// logs what it is given (tag "AppsFlyer") and sends nothing; there is no attribution server here.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String appInviteOneLink;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.d(TAG, "setAppInviteOneLink " + oneLinkId);
        appInviteOneLink = oneLinkId;
    }

    /** The one-link id the invite links are built from. */
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    /** The listener is kept by no one: no conversion data ever arrives here. */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init");
        return this;
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }
}
