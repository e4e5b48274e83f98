/*
 * Static helpers shared across the app: device and build info, location storage, keyboard hiding,
 * intent checks, and forwarding events and profiles to CleverTap, AppsFlyer, Mixpanel, New Relic,
 * Crashlytics, Smartlook and GkAnalytics. CleverTap is reached through one lazily created instance
 * cached in a static field, and each CleverTap helper skips its call when that instance is null.
 * Contexts come from the passed activity, or from RummyApplication.context when the activity is
 * null. Smartlook state lives in two preference flags, SmartlookThisUser and SmartlookUserSet,
 * which the Smartlook helpers read and write in turn.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.newrelic.agent.android.NewRelic;
import com.smartlook.sdk.smartlook.Smartlook;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.cocos2dx.javascript.RummyApplication;

public class AppUtil {
    private static String TAG = "AppUtil";
    /**
     * Cached CleverTap instance shared by every CleverTap helper; it is null until
     * getCleverTapInstance first gets one.
     */
    private static CleverTapAPI ct = null;

    /**
     * Puts the SDK level first and the release name in brackets. For example, SDK 28 with release
     * "9" gives "28 (9)".
     */
    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Compares against a buildType fixed to "release", so as written this returns false.
     */
    public static boolean getBuildTypeDebug() {
        String buildType = "release";
        return !"release".equals(buildType);
    }

    /**
     * Avoids repeating the maker when the model already starts with it, using a case-sensitive
     * check. Manufacturer "Google" with model "Google Pixel 3" gives "GOOGLE PIXEL 3".
     * Manufacturer "samsung" with model "SM-G960F" gives "SAMSUNG SM-G960F", where only the
     * manufacturer is upper-cased.
     */
    public static  String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        }
        return  manufacturer.toUpperCase() + " " + model;
    }

    /**
     * Stores latitude and longitude as strings plus a timestamp in epoch milliseconds under the
     * Constants location keys. The timestamp is the moment of saving, not the fix time carried by
     * the Location.
     */
    public static void addLocationInSharedPreference(Location location, Context context) {
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        Long lastLocationFetchTimestamp = System.currentTimeMillis();
        SharedPreferenceUtil.addNewKey(context, Constants.LOCATION_LATITUDE, latitude);
        SharedPreferenceUtil.addNewKey(context, Constants.LOCATION_LONGITUDE, longitude);
        SharedPreferenceUtil.addNewKey(context, Constants.LOCATION_TIMESTAMP, lastLocationFetchTimestamp);
    }

    /**
     * Falls back to the application-wide context held by RummyApplication when no activity is
     * given, so helpers such as resetMixPanel can run without an activity.
     */
    public static Context getApplicationContext(Activity activity) {
        if (activity == null) {
            return RummyApplication.context;
        } else {
            return activity.getApplicationContext();
        }
    }

    /**
     * Creates the CleverTap instance and caches it in ct. If creation throws, the error is logged
     * and null is returned. While ct stays null, each call tries again. The debug level is set
     * only right after a creation call that does not throw.
     */
    private static CleverTapAPI getCleverTapInstance(Activity activity){
        if (ct == null){
            try {
                ct = CleverTapAPI.getDefaultInstance(AppUtil.getApplicationContext(activity));
                CleverTapAPI.setDebugLevel(1277182231);
            } catch (Exception e) {
                Log.e(TAG, "CleverTapMetaDataNotFoundException : "+ e.getMessage(), e);
            }
        }
        return ct;
    }

    /**
     * Sends the device location to CleverTap; does nothing when no instance is available.
     */
    public static void cleverTapLocationUpdate(Location location, Activity activity) {
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            ct.setLocation(location);
        }
    }

    /**
     * Pushes the given fields as updates to the current CleverTap profile; skipped when no
     * instance exists.
     */
    public static void cleverTapProfileUpdate(HashMap<String, Object> profile, Activity activity) {
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            ct.pushProfile(profile);
        }
    }

    /**
     * Uses onUserLogin instead of pushProfile, so CleverTap treats the map as the identity of a
     * user who has just logged in rather than as updates to the current profile.
     */
    private static void cleverTapOnUserLoginProfileUpdate(HashMap<String, Object> profile, Activity activity){
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            ct.onUserLogin(profile);
        }
    }

    /**
     * Each plain event carries a single property, platform = "android".
     */
    public static void cleverTapEvent(String event, Activity activity) {
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            HashMap<String, Object> platformHashMap = new HashMap<>();
            platformHashMap.put("platform", "android");
            ct.pushEvent(event, platformHashMap);
        }
    }

    /**
     * Mutates the caller's map, which must not be null once an instance exists. It adds platform =
     * "android" and copies any userId value to Identity. For example, {userId: 42} is sent as
     * {userId: 42, Identity: 42, platform: android}.
     */
    public static void cleverTapEventWithData(String event, HashMap<String, Object> data, Activity activity){
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            data.put("platform", "android");
            if(data.containsKey("userId")){
                data.put("Identity", data.get("userId"));
            }
            ct.pushEvent(event, data);
        }
    }

    /**
     * Like cleverTapEventWithData but without the userId-to-Identity copy; it still adds platform
     * to the caller's map.
     */
    public static void newLoginCleverTapEvent(String event, Activity activity, HashMap<String, Object> data){
        Log.d("afsg", "__ called to send clever tap event");
        CleverTapAPI ct = getCleverTapInstance(activity);
        if (ct != null){
            data.put("platform", "android");
            Log.d("afsg", "__ inside sending clever tap event");
            ct.pushEvent(event, data);
        }
    }

    /**
     * Logs the user in on CleverTap with the same id stored under both Identity and userId.
     */
    public static void ctUpdateProfileIdentifier(Long profileIdentifier, Activity activity) {
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Identity", profileIdentifier);
        profileUpdate.put("userId", profileIdentifier);
        cleverTapOnUserLoginProfileUpdate(profileUpdate, activity);
    }

    /**
     * Passes the map to AppsFlyer unchanged. The activity must not be null, since its application
     * context is read directly instead of through getApplicationContext.
     */
    public static void afEventUpdate(String eventName, HashMap<String, Object> eventValueMap, Activity activity) {
        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), eventName, eventValueMap);
    }

    /**
     * Builds an AppsFlyer login event. appsFlyerID becomes the customer user id, method becomes
     * PARAM_1 and product_id becomes PARAM_2, each only when non-null. status is always put under
     * SUCCESS, even when it is null.
     */
    public static void sendAppsFlyerLoginEvent(Context context, String appsFlyerID, String method, String product_id, Boolean status){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if(appsFlyerID != null){
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, appsFlyerID);
        }
        if(method != null){
            eventValue.put(AFInAppEventParameterName.PARAM_1, method);
        }
        if(product_id != null){
            eventValue.put(AFInAppEventParameterName.PARAM_2, product_id);
        }
        eventValue.put(AFInAppEventParameterName.SUCCESS, status);
        Log.d(TAG,"appsflyer sending appsflyer login event = "+ eventValue.toString());
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, eventValue);
    }

    /**
     * Same parameter mapping as sendAppsFlyerLoginEvent, but tracked as COMPLETE_REGISTRATION
     * instead of LOGIN.
     */
    public static void sendAppsFlyerRegisterEvent(Context context, String appsFlyerID, String method, String product_id, Boolean status){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if(appsFlyerID != null){
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, appsFlyerID);
        }
        if(method != null){
            eventValue.put(AFInAppEventParameterName.PARAM_1, method);
        }
        if(product_id != null){
            eventValue.put(AFInAppEventParameterName.PARAM_2, product_id);
        }
        eventValue.put(AFInAppEventParameterName.SUCCESS, status);
        Log.d(TAG,"appsflyer sending appsflyer register event = "+ eventValue.toString());
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
    }

    /**
     * Forwards the named game-play event and its data to AppsFlyer unchanged.
     */
    public static void sendAppsFlyerGamePlayEvent(Context context, String eventName, HashMap<String, Object> eventData) {
        Log.d(TAG,"DEBUGPREM123 : sending appsflyer event 4");
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventData);
    }

    /**
     * Makes the same AppsFlyer call as sendAppsFlyerGamePlayEvent, only under a different method
     * name.
     */
    public static void sendAppsFlyerEventWithData(Context context, String eventName, HashMap<String, Object> data){
        Log.d(TAG,"DEBUGPREM123 : sending appsflyer event 4");
        AppsFlyerLib.getInstance().trackEvent(context, eventName, data);
    }

    public static void sendAppsFlyerAddCashEvent(Context context, String eventName, HashMap<String, Object> eventValue) {
        // The event is sent under the caller's name, with its eventValue passed through as is.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);

    }

    /**
     * Identifies the user in Smartlook only when SmartlookThisUser is true and SmartlookUserSet is
     * false. Recording is started first if it is not running. SmartlookUserSet is then stored as
     * true, so later calls skip until resetSmartlookKeys clears it.
     */
    public static void smartlookIdentifyUser(Context context, String user) {
        if (SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context, "SmartlookThisUser", false) &&
                !SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context, "SmartlookUserSet", false)) {
            if (!Smartlook.isRecording()) {
                Smartlook.start();
                Log.d("--->", "Smartlook started recording");
            }
            Smartlook.identify(user);
            SharedPreferenceUtil.addNewKey(context, "SmartlookUserSet", true);
            Log.d("--->", "Smartlook user identified " + user);
        }
    }

    /**
     * Runs only while SmartlookThisUser is false: it initializes Smartlook with webview recording
     * and sets that flag. When a user id cookie is stored, it identifies the user right away. The
     * flag is stored before calling smartlookIdentifyUser, which does nothing unless the flag is
     * true.
     */
    public static void smartlookInit(Context context){
        Log.d("Default SL init--->",String.valueOf(SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context,"SmartlookThisUser", false)));
        if (!SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context,"SmartlookThisUser", false)) {
            Log.d("--->", "Smartlook init");
            Smartlook.init("YOUR_SMARTLOOK_API_KEY");
            Smartlook.enableWebviewRecording(true);
            SharedPreferenceUtil.addNewKey(context, "SmartlookThisUser", true);
            String userId = SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID);
            if (userId != null) {
                smartlookIdentifyUser(context, userId);
            }
        }
    }

    /**
     * Sets both flags to false, so the next smartlookInit initializes again and the next identify
     * call goes through.
     */
    public static void resetSmartlookKeys(Context context) {
        SharedPreferenceUtil.addNewKey(context, "SmartlookThisUser", false);
        SharedPreferenceUtil.addNewKey(context, "SmartlookUserSet", false);
    }

    /**
     * The view's window token selects the window whose soft keyboard the input method manager
     * closes.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Token used by getMixpanelInstance for every lookup, so all Mixpanel helpers work on the same
     * instance.
     */
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Event type under which New Relic custom events are recorded; the event name is passed
     * separately.
     */
    private static final String NEW_RELIC_EVENT_TYPE = "AppEvent";

    /**
     * Logs the message with the exception and reports the exception to Crashlytics.
     */
    public static void sendCrashlyticsException(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
        Crashlytics.logException(throwable);
    }

    /**
     * Mixpanel keeps one instance per token and context, so this returns the same instance each
     * time. Null when there is no context.
     */
    private static MixpanelAPI getMixpanelInstance(Activity activity) {
        return MixpanelAPI.getInstance(AppUtil.getApplicationContext(activity), MIXPANEL_TOKEN);
    }

    /**
     * Tracks an event with no properties; skipped when no instance is returned.
     */
    public static void sendMixpanelEvent(Activity activity, String eventName) {
        MixpanelAPI mixpanel = getMixpanelInstance(activity);
        if (mixpanel != null) {
            mixpanel.track(eventName);
        }
    }

    /**
     * Tracks the event with the given JSON properties; Mixpanel adds any registered super
     * properties to it.
     */
    public static void sendMixPanelEventWithData(Activity activity, JSONObject data, String eventName) {
        MixpanelAPI mixpanel = getMixpanelInstance(activity);
        if (mixpanel != null) {
            mixpanel.track(eventName, data);
        }
    }

    /**
     * Registers field = value as a super property sent with every later event. With condition
     * "once" an existing value of the field is kept.
     */
    public static void setMixPanelSuperProperties(Activity activity, String field, String value, String condition) {
        MixpanelAPI mixpanel = getMixpanelInstance(activity);
        if (mixpanel == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            // put declares JSONException. On failure the error is reported to Crashlytics and
            // nothing is registered.
            properties.put(field, value);
        } catch (JSONException e) {
            sendCrashlyticsException(e, "Exception in setting mixpanel super property " + field);
            return;
        }
        // Any condition other than "once", including null, overwrites a stored value of the field.
        if ("once".equals(condition)) {
            mixpanel.registerSuperPropertiesOnce(properties);
        } else {
            mixpanel.registerSuperProperties(properties);
        }
    }

    /**
     * Clears the Mixpanel identity and super properties, e.g. at logout.
     */
    public static void resetMixPanel() {
        // Passes null, so the context comes from RummyApplication and no activity is needed.
        MixpanelAPI mixpanel = getMixpanelInstance(null);
        if (mixpanel != null) {
            mixpanel.reset();
        }
    }

    /**
     * Records a custom New Relic event of type AppEvent named eventName, with data as its
     * attributes.
     */
    public static void sendNewRelicEventWithData(String eventName, HashMap<String, Object> data) {
        NewRelic.recordCustomEvent(NEW_RELIC_EVENT_TYPE, eventName, data);
    }

    /**
     * True when some installed activity can handle the intent.
     */
    public static boolean isIntentResolverAvailable(Activity activity, Intent intent) {
        // Checking first avoids the ActivityNotFoundException that startActivity throws when no
        // handler exists.
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * Sends a first-run milestone of a clean install (e.g. the first lobby) to the analytics
     * collector.
     */
    public static void sendCleanInstallEvent(String eventName, Activity activity) {
        // Passes null as the third argument, a fixed JSON string marking the clean install, the
        // default error code and the platform "android".
        GkAnalytics.sendAnalyticsEvent(activity, eventName, null, "{\"cleanInstall\":true}",
                Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
    }

    /**
     * Pushes the UI event (e.g. "showBackClicked") to CleverTap, whose in-app messages are shown
     * on events.
     */
    public static void triggerForwardedUIVisibility(Activity activity, String eventName) {
        // Makes the same call as cleverTapEvent, so the event carries only platform = "android".
        cleverTapEvent(eventName, activity);
    }

}
