// Stand-in for Google Analytics' tracker (see GoogleAnalytics): it logs each hit and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send " + trackingId + " " + hit);
    }
}
