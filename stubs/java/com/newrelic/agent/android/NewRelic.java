// Stand-in for the New Relic agent, which no registry serves: it logs the custom events and
// interactions it is given and sends nothing.
package com.newrelic.agent.android;

import android.util.Log;

import java.util.Map;

public class NewRelic {

    private static final String TAG = "NewRelic";

    /** Logs the event; returns true as if it were recorded. */
    public static boolean recordCustomEvent(String eventType, String eventName, Map<String, Object> attributes) {
        Log.d(TAG, "recordCustomEvent " + eventType + " " + eventName + " " + attributes);
        return true;
    }

    /** Returns the interaction's id, here its name. */
    public static String startInteraction(String actionName) {
        Log.d(TAG, "startInteraction " + actionName);
        return actionName;
    }

    public static void endInteraction(String id) {
        Log.d(TAG, "endInteraction " + id);
    }
}
