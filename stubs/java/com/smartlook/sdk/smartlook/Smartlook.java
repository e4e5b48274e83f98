// Stand-in for the Smartlook session-recording SDK, which no registry serves: it logs what it is
// given and records nothing; isRecording tells whether start was called.
package com.smartlook.sdk.smartlook;

import android.util.Log;

public class Smartlook {

    private static final String TAG = "Smartlook";

    private static boolean recording = false;

    public static void init(String apiKey) {
        Log.d(TAG, "init");
    }

    public static void enableWebviewRecording(boolean enabled) {
        Log.d(TAG, "enableWebviewRecording " + enabled);
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void start() {
        Log.d(TAG, "start");
        recording = true;
    }

    public static void identify(String identifier) {
        Log.d(TAG, "identify " + identifier);
    }
}
