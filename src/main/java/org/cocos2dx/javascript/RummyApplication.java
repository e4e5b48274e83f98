package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context where code without an activity can reach it.
 */
public class RummyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
