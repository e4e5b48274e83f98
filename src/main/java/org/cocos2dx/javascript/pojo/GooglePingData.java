package org.cocos2dx.javascript.pojo;

/**
 * Counts the successful pings PingService has made in this process; the count goes out with the
 * "internetSpeed" event (AppActivity.sendCTEventForInternetDisconnection).
 */
public class GooglePingData {

    private static GooglePingData instance;

    private int pingSuccessCount = 0;

    public static synchronized GooglePingData getInstance() {
        if (instance == null) {
            instance = new GooglePingData();
        }
        return instance;
    }

    public synchronized int getPingSuccessCount() {
        return pingSuccessCount;
    }

    public synchronized void incrementPingSuccessCount() {
        pingSuccessCount++;
    }
}
