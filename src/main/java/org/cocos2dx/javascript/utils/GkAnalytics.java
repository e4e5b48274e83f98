package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import org.cocos2dx.javascript.RummyApplication;

import in.fenvorio.analytics_client.FenvoRioAnalytics;
import in.fenvorio.analytics_client.events.GenericEventClientRequest;

/**
 * Bridge from the app to the analytics client: builds one event per call, fills it with the
 * stored session cookies and hands it to FenvoRioAnalytics.trackData.
 */
public class GkAnalytics {
    private static final String TAG = "GkAnalytics";
    private static final String CLICK_EVENT_NAME = "click";

    /**
     * data is JSON text and goes into eventData. A non-null action goes into additionalField as
     * {"action": action}; the client keeps additionalField only when it is JSON text.
     */
    public static void sendAnalyticsEvent(Context context, String eventName, String action, String data,
                                          Integer errorCode, String source) {
        String additionalField = null;
        if (action != null) {
            JsonObject actionJson = new JsonObject();
            actionJson.addProperty("action", action);
            additionalField = actionJson.toString();
        }
        track(context, eventName, data, additionalField, errorCode, source);
    }

    /**
     * Sent as a "click" event whose data is {"view": viewResourceName}.
     */
    public static void sendClickEvent(Context context, String viewResourceName, String source) {
        JsonObject clickData = new JsonObject();
        clickData.addProperty("view", viewResourceName);
        track(context, CLICK_EVENT_NAME, clickData.toString(), null, Constants.ANALYTICS_DEFAULT_ERROR_CODE, source);
    }

    private static void track(Context context, String eventName, String data, String additionalField,
                              Integer errorCode, String source) {
        // Callers may pass a fragment's context from an async callback, which can be null. The
        // analytics client keeps the first context it gets, so it is given the application one.
        Context appContext = context != null ? context.getApplicationContext() : RummyApplication.context;
        if (appContext == null) {
            Log.e(TAG, "No context, event dropped: " + eventName);
            return;
        }
        GenericEventClientRequest event = new GenericEventClientRequest();
        event.setEventName(eventName)
                .setEventData(data)
                .setAdditionalField(additionalField)
                .setErrorCode(errorCode)
                .setSource(source)
                .setEventTimeStamp(System.currentTimeMillis())
                .setUserId(getStoredUserId(appContext))
                .setSessionId(SharedPreferenceUtil.getValueForKey(appContext, Constants.COOKIE_SESSION_ID))
                .setDeviceId(SharedPreferenceUtil.getValueForKey(appContext, Constants.COOKIE_DEVICE_ID));
        Log.d(TAG, "tracking event " + eventName);
        FenvoRioAnalytics.trackData(event, appContext);
    }

    /**
     * The stored user id, or null when there is none or it is not a number (e.g. "null").
     */
    private static Long getStoredUserId(Context context) {
        String userId = SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID);
        if (userId == null) {
            return null;
        }
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
