package org.cocos2dx.javascript.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.pojo.GooglePingData;
import org.cocos2dx.javascript.utils.Constants;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Watches the internet connection while the game is in the foreground (started in
 * AppActivity.onResume, stopped in onPause and onExitApp). Every few seconds it checks the
 * active network and times a small request to the game's server. On a change it tells the game
 * through AppActivity.disPatchInternetStatusEvent and updateInternetStatus (NO_INTERNET,
 * RECONNECTION, SLOW_INTERNET); slow pings in a row are counted in Connectivity, which shows the
 * slow-internet strip.
 */
public class PingService extends Service {

    private static final String TAG = "PingService";
    private static final long PING_INTERVAL_MS = 5000;
    /** A ping slower than this counts as slow internet. */
    private static final long SLOW_PING_MS = 2000;
    private static final int TIMEOUT_MS = 5000;
    private static final String PING_PATH = "/api/ping";

    private HandlerThread pingThread;
    private Handler pingHandler;
    /** The last status told to the game; the connection is taken as good at start. */
    private int lastStatus = Constants.RECONNECTION;

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            checkInternet();
            pingHandler.postDelayed(this, PING_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while running keeps the one loop going.
        if (pingThread == null) {
            Log.d(TAG, "Starting ping loop");
            pingThread = new HandlerThread(TAG);
            pingThread.start();
            pingHandler = new Handler(pingThread.getLooper());
            pingHandler.post(pingTask);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stopping ping loop");
        if (pingThread != null) {
            pingHandler.removeCallbacksAndMessages(null);
            pingThread.quit();
            pingThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkInternet() {
        int status;
        if (!isNetworkConnected()) {
            status = Constants.NO_INTERNET;
        } else {
            long pingTime = ping();
            if (pingTime < 0) {
                status = Constants.NO_INTERNET;
            } else {
                GooglePingData.getInstance().incrementPingSuccessCount();
                status = pingTime > SLOW_PING_MS ? Constants.SLOW_INTERNET : Constants.RECONNECTION;
            }
        }

        Connectivity connectivity = Connectivity.getInstance();
        if (status == Constants.SLOW_INTERNET) {
            connectivity.setContinuousSlowInternetCount(connectivity.getContinuousSlowInternetCount() + 1);
        } else {
            connectivity.setContinuousSlowInternetCount(0);
            // A good ping takes the slow-internet strip away again.
            if (status == Constants.RECONNECTION && connectivity.isShowingSlowInternet()) {
                connectivity.setShowingSlowInternet(false);
                AppActivity.removeInternetStatusOnWidgets(false, false);
            }
        }

        if (status != lastStatus) {
            Log.d(TAG, "Internet status changed from " + lastStatus + " to " + status);
            if (status == Constants.NO_INTERNET) {
                AppActivity.disPatchInternetStatusEvent(Constants.NO_INTERNET);
            } else if (lastStatus == Constants.NO_INTERNET) {
                // Coming back from no internet is a reconnection, even if the first ping is slow.
                AppActivity.disPatchInternetStatusEvent(Constants.RECONNECTION);
            } else if (status == Constants.SLOW_INTERNET) {
                AppActivity.disPatchInternetStatusEvent(Constants.SLOW_INTERNET);
            }
            AppActivity.updateInternetStatus(status);
            lastStatus = status;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Times a GET of the server's ping path. Any HTTP answer counts as reached.
     *
     * @return the time taken in milliseconds, or -1 if the server could not be reached
     */
    private long ping() {
        HttpURLConnection connection = null;
        // Wall time, not SystemClock, so the measure is real also under a test clock.
        long start = System.nanoTime();
        try {
            URL url = new URL(System.getProperty("rummy.server", "http://localhost:8765") + PING_PATH);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            long time = (System.nanoTime() - start) / 1000000;
            Log.d(TAG, "Ping answered " + code + " in " + time + " ms");
            return time;
        } catch (Exception e) {
            Log.d(TAG, "Ping failed : " + e.getMessage());
            return -1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
