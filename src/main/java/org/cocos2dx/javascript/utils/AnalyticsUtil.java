/*
 * Records a first-install marker. When the "new_install" preference is absent, it stores "false"
 * there, so every later call finds the key and does nothing.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsUtil{

    public void sendAppInstallEvent(Context context){
        Log.i("AnalyticsUtil","inside sendAppInstallEvent()");
        if (SharedPreferenceUtil.getValueForKey(context, "new_install") == null){
            SharedPreferenceUtil.addNewKey(context, "new_install", "false");
            Log.i("AnalyticsUtil","sending install event to analytics");
        }
    }

}
