package org.cocos2dx.javascript.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

/**
 * Slow-internet state shared by PingService and AppActivity. PingService counts slow pings in a
 * row; while the game is outside the lobby (allowed to run, see AppActivity.onSceneChange) a
 * main-thread check shows the slow-internet strip once when that count reaches the threshold.
 */
public class Connectivity {

    private static final String TAG = "Connectivity";
    /** Slow pings in a row before the strip is shown. */
    private static final int SLOW_INTERNET_THRESHOLD = 3;
    private static final long CHECK_INTERVAL_MS = 5000;
    private static final String SLOW_INTERNET_MESSAGE = "Slow internet connection";

    private static Connectivity instance;

    private volatile boolean allowedToRun = false;
    private volatile boolean showingSlowInternet = false;
    private volatile boolean shownOnce = false;
    private volatile int continuousSlowInternetCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable slowInternetCheck = new Runnable() {
        @Override
        public void run() {
            // Stops for good once the game is back in the lobby or the app exits.
            if (!allowedToRun)
                return;
            if (!shownOnce && !showingSlowInternet && continuousSlowInternetCount >= SLOW_INTERNET_THRESHOLD) {
                Log.d(TAG, "Slow internet for " + continuousSlowInternetCount + " pings, showing the strip");
                shownOnce = true;
                AppActivity.showInternetStatusOnWidgets(SLOW_INTERNET_MESSAGE, false, true);
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static synchronized Connectivity getInstance() {
        if (instance == null) {
            instance = new Connectivity();
        }
        return instance;
    }

    public void setAllowedToRun(boolean allowedToRun) {
        this.allowedToRun = allowedToRun;
    }

    public boolean isShowingSlowInternet() {
        return showingSlowInternet;
    }

    public void setShowingSlowInternet(boolean showingSlowInternet) {
        this.showingSlowInternet = showingSlowInternet;
    }

    public void setShownOnce(boolean shownOnce) {
        this.shownOnce = shownOnce;
    }

    public int getContinuousSlowInternetCount() {
        return continuousSlowInternetCount;
    }

    public void setContinuousSlowInternetCount(int continuousSlowInternetCount) {
        this.continuousSlowInternetCount = continuousSlowInternetCount;
    }

    /** Starts (or restarts) the periodic check; only one check is ever pending. */
    public void startSlowInternetHandler() {
        handler.removeCallbacks(slowInternetCheck);
        handler.post(slowInternetCheck);
    }
}
