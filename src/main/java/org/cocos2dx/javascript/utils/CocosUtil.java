package org.cocos2dx.javascript.utils;

import android.os.Build;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the scripts AppActivity hands to the game through Cocos2dxJavascriptJavaBridge.evalString
 * (launch parameters, user id, location), and the device details sent with "AppLaunchWithData".
 */
public class CocosUtil {

    private static final String TAG = "CocosUtil";

    /**
     * The arguments are JavaScript literals already: numbers for the coordinates, true/false for
     * isGps and a quoted string for extra, e.g. webViewInterface.sendFineLocation(12.97,77.59,20.0,true,"").
     */
    public String sendFineLocation(String lat, String lng, String accuracy, String isGps, String extra) {
        return "webViewInterface.sendFineLocation(" + lat + "," + lng + "," + accuracy + "," + isGps + "," + extra + ")";
    }

    /**
     * The device details plus the deeplink, passed to webViewInterface.setLaunchParameters as one
     * object.
     */
    public String getCocosLaunchParameter(AppActivity app, String deeplink, String lat, String lng, String accuracy) {
        String launchParameters = getDeviceDetailsJson(app, lat, lng, accuracy)
                + ",\"deeplink\":" + JSONObject.quote(deeplink == null ? "" : deeplink) + "}";
        return "webViewInterface.setLaunchParameters(" + launchParameters + ")";
    }

    /**
     * Device, app and location details as a JSON object WITHOUT its closing brace, so callers can
     * append fields; they add the "}".
     */
    public String getDeviceDetailsJson(AppActivity app, String lat, String lng, String accuracy) {
        JSONObject deviceDetails = new JSONObject();
        try {
            deviceDetails.put("deviceName", AppUtil.getDeviceName());
            deviceDetails.put("osVersion", Build.VERSION.RELEASE);
            deviceDetails.put("apiLevel", Build.VERSION.SDK_INT);
            deviceDetails.put("appVersion", AppActivity.getAppVersion());
            deviceDetails.put("network", AppActivity.getUserInternetDetails());
            deviceDetails.put("userId", SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), Constants.COOKIE_USER_ID));
            deviceDetails.put("lat", lat);
            deviceDetails.put("lng", lng);
            deviceDetails.put("accuracy", accuracy);
        } catch (JSONException e) {
            Log.e(TAG, "Error in building device details. " + e.getMessage(), e);
        }
        String json = deviceDetails.toString();
        return json.substring(0, json.length() - 1);
    }

    public String setCocosUserId(long userId) {
        return "webViewInterface.setUserId(" + userId + ")";
    }
}
