/*
 * Runs the launch screen: it sets up analytics, crash reporting and notification channels, reads
 * deeplink data from the intent, from a stored notification value or from intent extras, and then
 * decides where to go. On a start that is not the task root, it hands the deeplink to AppActivity
 * and finishes at once. Otherwise onResume starts a three-second timer and fires two async checks,
 * the session API and the apk version file, whose callbacks set flagSession, flagVersion and
 * flagAlertDialog; together with flagLocation these gate launchNextActivity. The settled callbacks
 * and the timer's end all call launchNextActivity, which opens the game or login screen once every
 * flag is set, or shows a dialog whose button restarts this activity.
 */
package org.cocos2dx.javascript.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RummyApplication;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.PreLoginCheckResponse;
import org.cocos2dx.javascript.pojo.responses.UserSessionResponse;
import org.cocos2dx.javascript.pojo.responses.VersionResponse;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.MD5CheckSum;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends AppCompatActivity {
    /**
     * Key handed to AppsFlyerLib.init in onCreate, together with the conversion listener.
     */
    private final static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Event name used by sendDeepLinkEvent when it reports the deeplink string to analytics.
     */
    private final static String APP_DEEPLINK = "appDeeplink";
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /** True for the practice build, whose lobby plays without cash. */
    public static boolean isPracticeApp = false;
    /** True from the first start after a fresh install, when the install event is sent. */
    public static boolean isCleanInstall = false;
    /**
     * Default shared preferences, assigned in createAppShortcut and used there only to remember
     * that the shortcut broadcast was already sent.
     */
    SharedPreferences appPreferences;
    /**
     * Same object as this, set in onCreate; the REST calls and AppsFlyer tracking use it as their
     * context or activity.
     */
    private Activity app;
    /**
     * Newest matching apk found so far by findApk; it persists between searches together with
     * lastModifiedTime, so later searches only replace it with a newer file.
     */
    private File downloadedApkFile;
    private long appDownloadRef = -1;
    /**
     * Set whenever a deeplink source is found; the launch methods forward deeplinkData only when
     * this is true and send an empty string otherwise.
     */
    private boolean isDeeplink = false;
    /**
     * Deeplink text. It is taken first from the intent data, then replaced by a stored
     * notification value or a notification extra when one is present.
     */
    private String deeplinkData = "";
    private Boolean isBroadcastRecieverAdded = false;
    /**
     * Result of the session API; chooses between launchCocosActivity and launchLoginActivity once
     * launchNextActivity navigates.
     */
    private Boolean isSessionVerified = false;
    private Boolean isAlertDialogActive = false;
    /**
     * Limits the session request to one retry after a plain-text failure.
     */
    private Boolean isValidateUserSessionRetry = false;
    private AlertDialog alertDialog;
    /**
     * Gates the location branch of launchNextActivity; it starts true and no shown code changes
     * it.
     */
    private boolean showLocationAlertDialog = true;
    /**
     * Set just before navigating, so later calls to launchNextActivity from late callbacks or the
     * timer finish this activity instead of opening a second screen.
     */
    private boolean isNavigatedToNextActivity = false;
    /**
     * Null means the location step has not settled; onResume sets it to true once the location
     * keys exist.
     */
    private Boolean flagLocation = null;
    /**
     * Null until the session API settles, on success or on final failure.
     */
    private Boolean flagSession = null;
    /**
     * Null until the version file is handled or its request fails to start.
     */
    private Boolean flagVersion = null;
    /**
     * Starts false, not null; every version-handling path sets it true together with flagVersion.
     */
    private Boolean flagAlertDialog = false;
    /**
     * Picks NewLoginActivity when true, LoginRegActivity when false; preLoginCheck may overwrite
     * it, and if that call has not returned yet the default true is used.
     */
    private boolean isNewLoginEnabled = true;
    /**
     * True between onStop and the next onResume; showCommonAlertDialog checks it so a dialog is
     * never shown on a stopped activity.
     */
    private boolean isActivityStopped = false;
    /**
     * Set by showCommonAlertDialog so the slow-network branch of launchNextActivity shows its
     * dialog once per activity instance.
     */
    private boolean isCommonAlertDisplayed = false;
    boolean isAppInstalled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set in onTick and cleared in onFinish; stopCountDownTimer and startCountDownTimer cancel
     * only while it is true, and cancel itself does not clear it.
     */
    private boolean isCountDownTimerRunning;
    /**
     * Set by the timer's onFinish and cleared whenever a dialog is shown, so launchNextActivity
     * sees a timeout only once per timer run.
     */
    private boolean isTimerOver = false;
    /**
     * Modification time of the newest apk found by findApk; zero means none found yet.
     */
    private  Long lastModifiedTime = 0L;
    private HashMap<String,String> referralLinks = new HashMap<>();
    /**
     * Version-file request started in downloadNewApkVersion; a new one is created on each onResume
     * because an AsyncTask can run only once.
     */
    private HttpGetRequest httpGetRequest;

    /**
     * Log tag built from the runtime class name; HttpGetRequest reads it through its activity
     * reference.
     */
    private String TAG = getClass().getName();

    // Restarts the activity once GPS gets enabled
    private final BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is used as the regex pattern here; for this literal action it
            // matches only itself.
            if ("android.location.PROVIDERS_CHANGED".matches(intent.getAction())) {
                Log.i(TAG, "Location Providers Changed");
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // The toast appears on every provider change, before the GPS state is checked.
                Toast.makeText(context, "GPS is Enabled", Toast.LENGTH_LONG).show();
                if (isGpsEnabled) {
                    // Restarting with the same intent reruns onCreate and onResume, so every
                    // launch check runs again with GPS on.
                    Intent restartIntent = getIntent();
                    finish();
                    startActivity(restartIntent);
                }
            }
        }
    };

    private String md5Sum;

    /**
     * Decides by package name alone: a package ending in ".debug" counts as a debug build.
     */
    public static boolean isDebug(Context context) {
        String packageName = context.getPackageName();
        return packageName != null && packageName.endsWith(".debug");
    }

    /**
     * Pushes the app version into the CleverTap profile, then, only on Android O and newer where
     * channels exist, creates the notification group and its channels. The group GKG001 is created
     * before the channels that name it; transactional, security and withdrawal channels use
     * maximum importance, product and feature channels low importance.
     */
    private void cleverTapInit() {

        HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("appVersion", "25.24");
        AppUtil.cleverTapProfileUpdate(profileUpdate,app);
        CleverTapAPI.setDebugLevel(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CleverTapAPI.getDefaultInstance(getApplicationContext());
            CleverTapAPI.createNotificationChannelGroup(getApplicationContext(),"GKG001","GKGDefault");
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC001","GKCDefault","Default", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC002","GKCTransactional","Transactional", NotificationManager.IMPORTANCE_MAX,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC003","GKCMarketing","Marketing", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC004","GKCPromotions","Promotions", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC005","GKCRewards","Rewards", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC006","GKCBonus","Bonus", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC007","GKCLeaderboard","Leaderboard", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC008","GKCSpecialpromos","Specialpromos", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC009","GKCOnetime","Onetime", NotificationManager.IMPORTANCE_DEFAULT,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC010","GKCSecurityrelatedl","Securityrelated", NotificationManager.IMPORTANCE_MAX,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC011","GKCProductrelated","Productrelated", NotificationManager.IMPORTANCE_LOW,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC012","GKCFeaturerelated","Featurerelated", NotificationManager.IMPORTANCE_LOW,"GKG001",true);
            CleverTapAPI.createNotificationChannel(getApplicationContext(),"GKC013","GKCWithdrawalrelated","Withdrawalrelated", NotificationManager.IMPORTANCE_MAX,"GKG001",true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A start that is not the task root comes on top of an existing task, as from a deeplink,
        // and gets landscape; a normal launch gets portrait.
        if (!isTaskRoot()) {
            Log.d(TAG, "deeplink clicked");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Log.d(TAG, "normal app open");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //cleverTap lifecycle callbacks
        ActivityLifecycleCallback.register(getApplication());


        super.onCreate(savedInstanceState);

        //initialize crashlytics
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        app = LogoActivity.this;

        setContentView(R.layout.activity_logo);

        TextView appVersionTextView = findViewById(R.id.appVersion);
        // The displayed version is a fixed string; with a brown text colour the label reads
        // "v25.24".
        String appVersion =  "25.24";
        appVersionTextView.setTextColor(Color.rgb(184 , 105, 47));
        appVersionTextView.setText("v".concat(appVersion));

        //Default location added
        SharedPreferenceUtil.addNewKey(RummyApplication.context,Constants.LOCATION_LATITUDE,String.valueOf(12.97));
        // Default coordinates are written under the location keys, so isLocationStored can be true
        // in onResume without any provider query.
        SharedPreferenceUtil.addNewKey(RummyApplication.context,Constants.LOCATION_LONGITUDE,String.valueOf(77.59));

        //cleverTap initialization
        cleverTapInit();

        /* Set the OneLink ID to support user invites and OneLink URLs. */
        AppsFlyerLib.getInstance().setAppInviteOneLink("YOUR_ONELINK_ID");

        // Every callback of this listener only logs the attribution data or the error it receives.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /* Returns the attribution data. */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer_5.4.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyer_5.4.0", "error getting conversion data: " + errorMessage);
            }

            /* Called when a Deep Link is opened */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer_5.4.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_5.4.0", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init has to run before startTracking so the key and listener are in place when tracking
        // starts.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this.app.getApplication());
        AppsFlyerLib.getInstance().setDebugLog(true);

        // Stores the apk identifier string as the UUID request header value.
        SharedPreferenceUtil.addNewKey(getApplicationContext(),Constants.HEADER_UUID,getResources().getString(R.string.apk_identifier));

        // Assigning countdown timer
        assignCountDownTimer();

        // The root result is saved as a header value so later requests can carry it.
        boolean isRooted = isRooted();
        if (AppUtil.getBuildTypeDebug())
            Log.i(TAG, "DEBUGPREM Device is Rooted   :    " + isRooted);
        SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.HEADER_IS_ROOT, isRooted);
        // Get the Intent that started this activity and extract the string
        Log.i(TAG, "Deeplink data from actual deeplink : "+ getIntent().getDataString());
        // getDataString returns null when the intent carries no data, which skips both branches
        // below.
        deeplinkData = getIntent().getDataString();
        //Setting deeplink data for promotion.
        String deeplink = "0";
        if(deeplinkData != null && !deeplinkData.equals("") && !deeplinkData.contains("deeplink")){
            Log.d(TAG, "Promotion Data : " + deeplinkData);
            isDeeplink = true;
            deeplink = deeplinkData;
        }else if(deeplinkData != null && !deeplinkData.equals("")){
            isDeeplink = true;
            List<String> deeplinkList = Arrays.asList(deeplinkData.split("deeplink"));
            deeplink = deeplinkList.get(deeplinkList.size()-1);
            Log.d(TAG, "Deeplink Data : " + deeplink);
        }

        //Setting deeplink data for notification.
        if (SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA) != null) {
            deeplinkData = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA);
            SharedPreferenceUtil.removeKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA);
            Log.d(TAG, "Deeplink data from notification (data) : " + deeplinkData);
            isDeeplink = true;
            deeplink = deeplinkData;

        }

        // In the not-task-root case the deeplink goes to AppActivity, which is expected to be
        // running in the task, and this activity ends before any shortcut, timer or network work.
        if (!isTaskRoot()) {
            sendDeepLinkEvent();
            //On deeplink logo activity end the process here.
            Log.d(TAG, "inside isTaskRoot() : " + deeplink);

            AppActivity.sendDeepLinkData(deeplink);
            finish();
            return;
        }
        // Only task-root starts reach this point.
        createAppShortcut();
            // A non-null string under the notification key in the extras replaces deeplinkData;
            // the local deeplink value above is not updated here, since it is used only by the
            // earlier return path.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Log.d(TAG,"Key : " + key);
                    if (Constants.NOTIFICATION_DEEPLINK_KEY.equals(key) && getIntent().getExtras().getString(key) != null) {
                        String value = getIntent().getExtras().getString(key);
                        Log.d(TAG, "Deeplink data from Notification : " + value);
                        isDeeplink = true;
                        deeplinkData = value;
                    }

                }
            }
        // onNewIntent is called directly with the starting intent to set isDeeplink through the
        // same path used for later intents.
        if(deeplinkData != null) {
            onNewIntent(getIntent());
        }
        Log.d(TAG, "Final deeplink data : " + deeplinkData);

        int sdkVersion = Build.VERSION.SDK_INT;

        // The pre-login check runs once per creation, while the session and version checks run in
        // every onResume.
        preLoginCheck();
    }

    /**
     * Asks for both location permissions if either is missing, using request code 123.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION ,Manifest.permission.ACCESS_COARSE_LOCATION},123);

        }
    }

    /**
     * Reports whether an active network is connected or connecting; if the manager lookup throws a
     * NullPointerException, the device is treated as connected so the launch is not blocked.
     */
    private Boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) RummyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            Log.d(TAG, "Is Connected : " + String.valueOf(isConnected));
            return isConnected;
        } catch (NullPointerException e) {
            Log.d(TAG, "Exception in isConnected()" + e.getMessage(), e);
        }
        return true;
    }

    /**
     * True only when both latitude and longitude keys exist.
     */
    private boolean isLocationStored() {
        return SharedPreferenceUtil.contains(getApplicationContext(), Constants.LOCATION_LATITUDE) && SharedPreferenceUtil.contains(getApplicationContext(), Constants.LOCATION_LONGITUDE);
    }

    /**
     * Builds a Location with an empty provider name from the stored strings; Double.valueOf throws
     * if either key is missing or not numeric, so callers should check isLocationStored first.
     */
    private Location getStoredLocation() {
        String latitude = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.LOCATION_LATITUDE);
        String longitude = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.LOCATION_LONGITUDE);

        Location location = new Location("");
        location.setLatitude(Double.valueOf(latitude));
        location.setLongitude(Double.valueOf(longitude));
        return location;
    }

    /**
     * Central decision point, called by the timer's end, the session callbacks and the version
     * callback, in any order. It first handles a timeout, then navigates when flagSession,
     * flagVersion and flagLocation are non-null and flagAlertDialog is true. If navigation already
     * happened, it finishes this activity; otherwise it only logs which flags are still pending
     * and waits for the next caller.
     */
    private void launchNextActivity() {
        Log.d(TAG, "<<<< 0");
        // Timeout with the location still unsettled: if location keys exist, the flag is set and
        // an analytics event reports it; if not, a location dialog is shown. Stopping the timer
        // and clearing isTimerOver keeps this branch from firing twice.
        if (isTimerOver && showLocationAlertDialog  && flagLocation == null) {
            Log.d(TAG,"Time out occured");
            if (!isNavigatedToNextActivity) {
                stopCountDownTimer();
                isTimerOver = false;
                Log.d(TAG,"show location popup");
                JsonObject preferenceOrStored = new JsonObject();

                if (isLocationStored()) {
                    flagLocation = true;
                    preferenceOrStored.addProperty("isStoredLocationPresent", true);
                    GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "appLocationAlertDialog", null, preferenceOrStored.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                }
                else {
                    preferenceOrStored.addProperty("isStoredLocationPresent", false);
                    GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "appLocationAlertDialog", null, preferenceOrStored.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                    showCommonAlertDialog(Constants.CHANGE_LOCATION_PREFERENCE_TITLE,Constants.CHANGE_LOCATION_PREFERENCE_MESSAGE,"OK");
                }
            }
            else {
                finish();
            }
        }
        else if (isTimerOver && flagLocation != null && !isCommonAlertDisplayed) {
            Log.d(TAG,"Slow internet");
            showCommonAlertDialog(Constants.SLOW_NETWORK_TITLE,Constants.SLOW_NETWORK_MESSAGE,"RETRY");
        }


        if (isTimerOver && flagLocation != null && !isCommonAlertDisplayed){
            Log.d(TAG,"Slow internet");
            Log.d(TAG, "<<<< 1");
            showCommonAlertDialog(Constants.SLOW_NETWORK_TITLE,Constants.SLOW_NETWORK_MESSAGE,"RETRY");
        }

        // All four flags settled: for example flagSession=true, flagVersion=true,
        // flagAlertDialog=true, flagLocation=true and not yet navigated leads to the game screen
        // when the session was verified and to the login screen otherwise.
        if (flagSession != null && flagVersion != null && flagAlertDialog && flagLocation != null && !isNavigatedToNextActivity) {
            Log.d(TAG, "<<<< 2");
            Log.d(TAG, "launchNextActivity() conditions are satisfied ");
            isNavigatedToNextActivity = true;
            if (isSessionVerified) {
                // Open Cocos2d-X Activity
                launchCocosActivity();
            } else {
                // Open Login Activity
                launchLoginActivity();
            }
        } else if (isNavigatedToNextActivity) {
            Log.d(TAG, "<<<< 3");
            Log.d(TAG, "launchNextActivity() conditions not satisfied");
            Log.d(TAG, "flagSession " + flagSession + " flagVersion " + flagVersion + " flagAlertDialog " + flagAlertDialog + " flagLocation " + flagLocation);
            finish();
        }
        else {
            Log.d(TAG, "<<<< 4");
            Log.d(TAG, "launchNextActivity() conditions not satisfied");
            Log.d(TAG, "flagSession " + flagSession + " flagVersion " + flagVersion + " flagAlertDialog " + flagAlertDialog + " flagLocation " + flagLocation);
        }

    }

    /**
     * Sends the raw deeplinkData to analytics; nothing is sent when it is null.
     */
    private void sendDeepLinkEvent() {
        if (deeplinkData != null) {
            JsonObject params = new JsonObject();
            params.addProperty("deeplink", deeplinkData);
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), APP_DEEPLINK, null, params.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
        }
    }

    /**
     * First-run path: sets isCleanInstall, records version code 33 as installed and sends the
     * install event with the apk identifier.
     */
    private void sendAnalyticsInstallEvent() {
        JsonObject params = new JsonObject();
        int appVersionCode = 33;
        String appVersion = String.valueOf(appVersionCode);
        isCleanInstall = true;
        SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.INSTALLED_APP_VERSION, appVersion);
        params.addProperty("uuid", getResources().getString(R.string.apk_identifier));
        GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "androidAppInstall", null, params.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
    }

    /**
     * Compares the stored installed version with 33: no stored value means a fresh install, a
     * different value means an upgrade, which stores 33 and sends an upgrade event. The same value
     * sends nothing. Integer.valueOf throws if the stored value is not numeric.
     */
    private void sendInstallEvent() {
        String installedAppVersion = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.INSTALLED_APP_VERSION);
        if (installedAppVersion == null) {
            sendAnalyticsInstallEvent();
        } else {
            int appVersionCode = 33;
            if (appVersionCode != Integer.valueOf(installedAppVersion)){
                JsonObject params = new JsonObject();
                String appVersion = String.valueOf(appVersionCode);
                SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.INSTALLED_APP_VERSION, appVersion);
                params.addProperty("appVersion", appVersion);
                GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "androidAppUpgrade", null, params.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                String userId = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.COOKIE_USER_ID);
            }
        }
    }

    @Override
    public void onStop() {
        // To dismiss the dialog
        isActivityStopped = true;
        // The flag guards against unregistering a receiver that is not registered, which would
        // throw; clearing it first makes the pause, stop and destroy paths unregister at most
        // once.
        if (isBroadcastRecieverAdded) {
            isBroadcastRecieverAdded = false;
            unregisterReceiver(locationProvidersReceiver);
        }
        AppUtil.resetSmartlookKeys(getApplicationContext());
        stopCountDownTimer();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Stores an empty value under the IMEI header key; any exception is only logged.
     */
    private void fetchImeiId(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Log.d(TAG, "Imei Id :" + "");
            SharedPreferenceUtil.addNewKey(getApplicationContext(),Constants.HEADER_IMEI, "");
        } catch (Exception e) {
            Log.e(TAG, "Error in fetching device id." + e.getMessage(), e);

        }
    }

    static boolean isRoot = false;

    /**
     * Checks in order: build tags containing "test-keys", then the listed su binary paths, then
     * whether an "su" process can be started. The first positive check returns true; the result is
     * also kept in the static isRoot.
     */
    private boolean isRooted() {
        String tags = Build.TAGS;

        String[] strFolder = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        if (tags != null && tags.contains("test-keys")) {

            isRoot = true;

            return isRoot;

        }

        for (String str : strFolder) {

            if (new File(str).exists()) {

                isRoot = true;

                return isRoot;

            }

        }

        Process process = null;

        try {

            // Being able to start su suggests the device is rooted
            process = Runtime.getRuntime().exec("su");

            isRoot = true;

        } catch (Throwable t) {

            isRoot = false;

        } finally {

            if (process != null) process.destroy();

        }

        return isRoot;

    }

    /**
     * Reads the ANDROID_ID secure setting and stores it as a header value; failures are only
     * logged.
     */
    private void fetchAndroidId() {
        try {
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "Android Id : " + androidId);
            SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.HEADER_ANDROID_ID, androidId);
        }catch (Exception e) {
            Log.e(TAG, "Error in fetching android Id. " + e.getMessage(), e);
        }
    }

    /**
     * Runs the advertising-id lookup on a background thread, since the Play services call may not
     * run on the main thread, and stores the result in onPostExecute on the main thread.
     */
    private void fetchGAId() {
        class AdvertisingIdClientTask extends AsyncTask<Void,Void,String> {
            @Override
            protected String doInBackground(Void... params) {
                String mGaidString = null;
                AdvertisingIdClient.Info mAdInfo;
                try {
                    mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    mAdInfo = null;
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    mAdInfo = null;
                }catch (Exception e) {
                    e.printStackTrace();
                    mAdInfo = null;
                }
                try {
                    // When the lookup failed, mAdInfo is null and this throws; the catch leaves
                    // the id null.
                    mGaidString = mAdInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mGaidString;
            }

            @Override
            protected void onPostExecute( String googleAppID ) {
                Log.d(TAG, "Advertising Id : " + googleAppID);
                // The stored value may be null when the id could not be read.
                SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.HEADER_ADVERTISING_ID, googleAppID);
            }
        }
        new AdvertisingIdClientTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so dialogs may show again after the activity comes back to the foreground.
        isActivityStopped = false;
        Log.d(TAG , "DEBUGPREM : "+getIntent().getDataString());
        // Offline: a dialog whose button restarts the activity; no timer or request starts until a
        // later resume finds a network.
        if (!isConnected()) {
            showCommonAlertDialog(Constants.CHANGE_NETWORK_PREFERENCE_TITLE,Constants.CHANGE_NETWORK_PREFERENCE_MESSAGE,"OK");
        } else {

            // Calling countdown timer
            startCountDownTimer();
            Log.d(TAG, "global timer started");

            // Calling users session validation API
            validateUserSession();
            Log.d(TAG, "download new apk called");
            downloadNewApkVersion();

            Log.d(TAG, "getting location provider");
            Log.d(TAG, "location provider client initialized");
            // The stored location (the default set in onCreate) stands in for the provider's answer,
            // so the timer, when it runs out before the server answers, shows the slow-network alert.
            if (isLocationStored()) flagLocation = true;
            // The id lookups run after the requests have started; their values go to preferences
            // and do not affect the launch flags.
            fetchImeiId();
            fetchAndroidId();
            fetchGAId();
        }
    }

    /**
     * Three-second timer ticking every second; its end marks the timeout, sends a "gpsLocation"
     * analytics event and runs launchNextActivity so a pending launch can show its dialog.
     */
    private void assignCountDownTimer() {
        Log.i(TAG, "Assigning countdown timer");
        countDownTimer = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long l) {
                isCountDownTimerRunning = true;
                Log.d(TAG, "Timer value : " + l);
            }

            @Override
            public void onFinish() {
                isCountDownTimerRunning = false;
                Log.i(TAG, "countDownTimer is finished");
                isTimerOver = true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("timeoutTimerExpired", true);
                    GkAnalytics.sendAnalyticsEvent(LogoActivity.this.getApplicationContext(), "gpsLocation", null, jsonObject.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                } catch (JSONException e) {
                    Log.d(TAG, "Exception in sending analytics event. " + e.getMessage());
                }
                launchNextActivity();
            }
        };
        Log.i(TAG, "countDownTimer is assigned");
    }

    /**
     * Cancels only while the running flag is set; the flag becomes true at the first onTick.
     */
    private void stopCountDownTimer() {
        if (isCountDownTimerRunning) {
            Log.i(TAG, "stopping countDownTimer");
            countDownTimer.cancel();
        }
    }

    /**
     * Any running countdown is cancelled first, so start always begins a fresh three seconds.
     */
    private void startCountDownTimer(){
        if (isCountDownTimerRunning) {
            Log.i(TAG, "stopping countDownTimer for restarting");
            countDownTimer.cancel();
        }
        Log.i(TAG, "restarting countDownTimer");
        countDownTimer.start();
    }

    /**
     * Compares the given digest with the file's MD5; if computing it throws, the calculated digest
     * stays empty and the comparison fails for any non-empty md5.
     */
    private boolean checkMD5(String md5, File updateFile) {
        String calculatedDigest = "";
        try {
            calculatedDigest = MD5CheckSum.getMD5Checksum(updateFile);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Log.d(TAG, "md5 checksum : " + calculatedDigest);
        return md5.equals(calculatedDigest);
    }

    /**
     * Sends the launcher broadcast for a home screen shortcut only while the "isAppInstalled"
     * preference is false, then sets it true, so the broadcast goes out at most once per
     * preference store.
     */
    private void createAppShortcut() {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
        if (!isAppInstalled)
        {
            // Creating shortcut if not created already
            Intent mainIntent = new Intent(getApplicationContext(), LogoActivity.class);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "RummyCulture");
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(shortcutIntent);
        }
        SharedPreferences.Editor appEditor = appPreferences.edit();
        appEditor.putBoolean("isAppInstalled", true);
        appEditor.apply();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (deeplinkData != null) {
            // handle deeplink
            Log.i(TAG, "Deeplink action : "+ action);
            Log.i(TAG, "DeepLink data : "+ deeplinkData);
            isDeeplink = true;
        }
    }

    @Override
    protected void onPause() {
        if (isBroadcastRecieverAdded) {
            isBroadcastRecieverAdded = false;
            unregisterReceiver(locationProvidersReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy called");
        isActivityStopped = true;
        if (isBroadcastRecieverAdded) {
            isBroadcastRecieverAdded = false;
            unregisterReceiver(locationProvidersReceiver);
        }
        stopCountDownTimer();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }






    /**
     * Walks the folder tree depth-first and keeps the most recently modified file whose path
     * contains both the apk name and extension. Because the best time lives in fields, results
     * from earlier calls compete with this one: a file is kept only if it is newer than every
     * earlier match.
     */
    private void findApk(File folder) {
        File[] files = folder != null ? folder.listFiles() : null;
        if(files != null ) {
            for (int i = 0; i != files.length; i++) {
                if (files[i].isDirectory()) {
                    findApk(files[i]);
                } else {
                    if(files[i].getPath().contains(Constants.APK_NAME) && files[i].getPath().contains(Constants.APK_EXTENSION)
                            && lastModifiedTime < files[i].lastModified()){
                        lastModifiedTime = files[i].lastModified();
                        downloadedApkFile = files[i];
                    }
                }
            }

        }
    }

    /**
     * Returns the newest match found so far, which may come from an earlier search, or null when
     * no path is given.
     */
    private File getApkFile(String path) {
        File folder = path != null ? new File(path) : null;
        if (folder != null) {
            findApk(folder);
            return downloadedApkFile;
        }
        return null;
    }

    /**
     * Without an md5 it searches the EXTERNAL_STORAGE root and every root in the colon-separated
     * SECONDARY_STORAGE, returning the newest matching apk across them. With an md5 it scans only
     * the public Downloads folder and returns the first file whose path contains the apk name and
     * whose MD5 matches.
     */
    private File getDownloadedApk(String md5) {
        String packgeUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        File baseApkDirectory = new File(packgeUrl);
        if (md5 == null && baseApkDirectory != null && baseApkDirectory.length() > 0) {
            File file = getApkFile(System.getenv("EXTERNAL_STORAGE"));
            String secondaryStorageVar = System.getenv("SECONDARY_STORAGE");
            if (secondaryStorageVar != null) {
                String[] secondaryStorage = secondaryStorageVar.split(":");
                for (String storagePath : secondaryStorage) {
                    // Each assignment replaces the earlier result, but since findApk keeps the
                    // newest file in fields, the final value is the newest match over all roots.
                    file = getApkFile(storagePath);
                }
            }
            return file;
        } else if (baseApkDirectory != null && baseApkDirectory.length() > 0) {
            File[] files = baseApkDirectory.listFiles();
            for (File file : files){
                Log.i(TAG, file.getPath());
                if (file.getPath().contains(Constants.APK_NAME) && checkMD5(md5, file)) {
                    Log.d(TAG, "Downloaded Apk : " + file.getPath());
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Applies only while version code 33 is at or below the server's force-update version. It
     * returns true once the enabled force date, parsed as dd-MM-yyyy, is past, or once the enabled
     * time window since the first stored check has passed; an unparsable date returns false.
     */
    private boolean isForceUpdateApplicable(VersionResponse versionResponse){
        int currentAppVersion = 33;
        int forceUpdateAppVersion = versionResponse.getForceUpdateAppVersion();
        if (currentAppVersion <= forceUpdateAppVersion) {
            boolean timeEnabled = Boolean.parseBoolean(versionResponse.getForceUpdateTimeEnabled());
            boolean dateEnabled = Boolean.parseBoolean(versionResponse.getForceUpdateDateEnabled());
            Integer time = Integer.parseInt(versionResponse.getForceUpdateTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            long versionFileTime = System.currentTimeMillis()/1000L;
            Date date;
            try {
                date = simpleDateFormat.parse(versionResponse.getForceUpdateDate());
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            try {
                Date currentDate = new Date();
                if (dateEnabled && date.before(currentDate)) {
                    return true;
                }
                if (timeEnabled) {
                    // The first check stores the current time in seconds and returns false; later
                    // checks compare against it. Example: stored 1,000,000 and time 86,400 give
                    // true once now exceeds 1,086,400.
                    Boolean isStored = Boolean.valueOf(SharedPreferenceUtil.contains(getApplicationContext(),Constants.UPGRADE_APP_TIME));
                    if (!isStored) {
                        SharedPreferenceUtil.addNewKey(getApplicationContext(),Constants.UPGRADE_APP_TIME,versionFileTime);
                    } else {
                        Long appManfestUpgradeTime = SharedPreferenceUtil.getLongValueForKey(getApplicationContext(),Constants.UPGRADE_APP_TIME);

                        if (appManfestUpgradeTime + time < versionFileTime) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                Log.d(TAG, "Failed in checking force upgrade applicable");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reports whether an upgrade is due and, when known, whether the apk is already on the device;
     * a null second argument leaves that key out.
     */
    private void sendUpgradeAnalyticsEvent(Boolean isUpgradeConditionSatisfied, Boolean isApkAlreadyDownloaded) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isUpgradeConditionSatisfied", isUpgradeConditionSatisfied);
            if (isApkAlreadyDownloaded != null) {
                jsonObject.put("isApkAlreadyDownloaded", isApkAlreadyDownloaded);
            }
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "appUpgradePrerequisite", null, jsonObject.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
        } catch (JSONException e) {
            Log.d(TAG, "exception in sending analytics event. " + e.getMessage());
        }

    }

    /**
     * Handles the version file text; flagVersion is set first so every path below, including the
     * catch, settles the version step. Each path sets flagAlertDialog and then calls
     * launchNextActivity, so a failed or unreadable file never blocks the launch.
     */
    private void asyncTaskCallBack(String output) {
        flagVersion = true;
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Unknown JSON properties are ignored by the mapper configured above; any exception
            // while parsing, such as from a failed read, goes to the catch.
            VersionResponse versionResponse = objectMapper.readValue(output, VersionResponse.class);
            // The server version is compared with code 33: for example "34" takes the upgrade
            // branch, which records md5Sum and looks for an already downloaded apk; "33" takes the
            // else branch.
            if (33 < Integer.parseInt(versionResponse.getVersion())) {
                Log.d(TAG, "current version is not the latest version");
                String versionName = versionResponse.getVersion();
                md5Sum = versionResponse.getMd5();

                File downloadedApk = getDownloadedApk(versionResponse.getMd5());
                if (downloadedApk != null) {
                    Log.d(TAG, "latest apk is already downloaded");
                    sendUpgradeAnalyticsEvent(true, true);
                    flagAlertDialog = true;
                } else {
                    Log.d(TAG, "start download for latest apk");
                    sendUpgradeAnalyticsEvent(true, false);

                    flagAlertDialog = true;
                }
            } else {
                // Not behind the server version, so any stored force-update start time is removed
                // and a later upgrade starts a new window.
                SharedPreferenceUtil.removeLongKey(getApplicationContext(),Constants.UPGRADE_APP_TIME);
                sendUpgradeAnalyticsEvent(false, null);
                flagAlertDialog = true;
            }
            launchNextActivity();
        } catch (Exception e) {
            Log.d(TAG, "Error : " + e.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "apkVersionFile", null, error.toString(), Constants.ANALYTICS_DEFAULT_APK_VERSION_ERROR_CODE, "android");
            flagVersion = true;
            flagAlertDialog = true;
            launchNextActivity();
        }
    }

    /**
     * Fetches the version file off the main thread. Being static, it reaches the activity only
     * through the field, which is cleared after the callback.
     */
    private static class HttpGetRequest extends AsyncTask<String, Void, String> {

        private static final String REQUEST_METHOD = "GET";
        private static final int READ_TIMEOUT = 8000;
        private static final int CONNECTION_TIMEOUT = 8000;
        private LogoActivity activity;

        public HttpGetRequest(LogoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadVersionFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleVersionFile(result);

        }

        // Reads the apk version file; returns null on failure
        protected String loadVersionFile(String... strings) {
            // The URL comes from Constants; the execute argument is not read.
            String stringUrl = Constants.APK_VERSION_FILE_URL;
            String result;
            String inputLine;
            try {
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                Log.d("LogoActivity", "myUrl.openConnection() executed");
                // Both timeouts are 8 seconds, longer than the three-second timer, so a slow
                // server usually triggers the slow-network dialog before this returns.
                connection.setRequestMethod(HttpGetRequest.REQUEST_METHOD);
                connection.setReadTimeout(HttpGetRequest.READ_TIMEOUT);
                connection.setConnectTimeout(HttpGetRequest.CONNECTION_TIMEOUT);
                //connect
                connection.connect();
                Log.d(activity.TAG, "connection.connect() executed");
                //Create a new InputStreamReader
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                Log.d(activity.TAG, "InputStreamReader Initialized");
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
            } catch (IOException e) {
                Log.e(activity.TAG, "Exception in async task. " + e.getMessage(), e);
                Crashlytics.logException(e);
                result = null;
            }
            Log.d(activity.TAG, "Returning result from async task");
            return result;
        }


        /**
         * Runs on the main thread; passes the result, null on failure, to asyncTaskCallBack and
         * then drops the activity reference so the task no longer holds it.
         */
        protected void handleVersionFile(String result) {
            super.onPostExecute(result);
            Log.d("LogoActivity", "onPostExecute Called");

            activity.asyncTaskCallBack(result);
            activity = null;
        }
    }

    /**
     * Starts a new version-file task; if execute throws, the version step is settled as done and
     * launchNextActivity runs, as it does for a failed download.
     */
    private void downloadNewApkVersion() {
        Log.i(TAG, "inside downloadNewApkVersion()");
        RequestParams params = new RequestParams();
        params.add("Content-Type","text/plain");
        Log.d(TAG, "initializing request object");
        httpGetRequest = new HttpGetRequest(this);
        Log.d(TAG, "request object initialized");
        try {
            Log.d(TAG, "initializing get request");
            httpGetRequest.execute(Constants.APK_VERSION_FILE_URL);
            Log.d(TAG, "get request initialized");
        } catch (Exception e) {
            Log.d(TAG, "Error : " + e.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "apkVersionFile", null, error.toString(), Constants.ANALYTICS_DEFAULT_APK_VERSION_ERROR_CODE, "android");
            flagVersion = true;
            flagAlertDialog = true;
            launchNextActivity();
        }
    }

    /**
     * Joins name, delimiter, version and extension, for example name + delimiter + "34" +
     * extension.
     */
    private String getDownloadedApkName(String version) {
        return Constants.APK_NAME + Constants.APP_NAME_DELIMITER +version +Constants.APK_EXTENSION;
    }

    /**
     * Opens the apk found for md5Sum, set in asyncTaskCallBack, with the package installer in a
     * new task and closes this activity.
     */
    private void installApk() {
        File downloadedApk = getDownloadedApk(md5Sum);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(downloadedApk), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * Records the dialog, stops the timer and clears isTimerOver so the timeout branches stay
     * quiet while it is up. The dialog cannot be cancelled; its only button restarts the activity
     * with the same intent, which reruns every launch check.
     */
    private void showCommonAlertDialog(String title, String message, String button){
        sendAlertDialogAnalyticsEvent(title, message, null);
        stopCountDownTimer();
        isTimerOver = false;
        isCommonAlertDisplayed = true;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                })
                .create();
        try {
            // A stopped activity skips showing, though the dialog object is still stored so later
            // lifecycle methods can dismiss it; failures when showing are logged to Crashlytics.
            if (!isActivityStopped) {
                alertDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the dialog title and message to analytics, plus the force-upgrade flag when it is not
     * null.
     */
    private void sendAlertDialogAnalyticsEvent(String title, String message, Boolean isForceUpgrade) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alertDialogTitle", title);
            jsonObject.put("alertDialogMessage", message);
            if (isForceUpgrade != null) {
                jsonObject.put("isForceUpgrade", isForceUpgrade);
            }
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "alertDialog", null, jsonObject.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
        } catch (JSONException e) {
            Log.d(TAG, "exception in sending analytics event. " + e.getMessage());
        }

    }

    /**
     * Identifies the stored user id for the tracking helper, sends an AppsFlyer login event, then
     * opens AppActivity with the deeplink, empty unless isDeeplink, and fixed coordinates,
     * finishing this activity.
     */
    private void launchCocosActivity() {
        Log.i(TAG,"Launching Cocos Activity");
        Log.i(TAG," deepLink data to launchCocos = "+deeplinkData);

        String userId = SharedPreferenceUtil.getValueForKey(getApplicationContext(),Constants.COOKIE_USER_ID);
        AppUtil.smartlookIdentifyUser(getApplicationContext(),userId);

        Log.d(TAG, "appsflyer sending login event for user = " + userId);
        AppUtil.sendAppsFlyerLoginEvent(getApplicationContext(), userId, "Yes", null, true);
        String deepLinkData = "";
        if (isDeeplink) {
            deepLinkData = deeplinkData;
        }
        Intent intent = new Intent(this, AppActivity.class).putExtra("deeplink",deepLinkData);
        Log.i(TAG, "Sending deeplink value in intent : " + deeplinkData);
        // The coordinates passed here are fixed values, not the stored location.
        intent.putExtra("lat",12.12);
        intent.putExtra("lng",77.12);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps a non-null deeplink in preferences for use after login, then opens the login screen
     * chosen by isNewLoginEnabled with the same deeplink and coordinate extras.
     */
    private void launchLoginActivity() {
        Log.i(TAG,"Launching Login Activity");
        Log.i(TAG," deepLink data to launchLogin = "+deeplinkData);

        // Storing actual deeplink data to be used after login.
        if(deeplinkData != null){
            SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.ACTUAL_DEEPLINK_DATA, deeplinkData);
        }

        Intent intent;
        if (isNewLoginEnabled){
            intent = new Intent(this,  NewLoginActivity.class);
        } else {
            intent = new Intent(this,  LoginRegActivity.class);
        }
        intent.putExtra("lat",12.12);
        intent.putExtra("lng",77.12);
        startActivity(intent.putExtra("deeplink", isDeeplink ? deeplinkData : ""));
        finish();
    }

    private void setLocationInSharedPreference() {
    }

    /**
     * Calls the session API. A successful response settles flagSession with isSessionVerified
     * taken from the status; a plain-text failure retries once before settling as unverified; a
     * JSON failure settles as unverified at once. Every settled path also runs the install check
     * and launchNextActivity.
     */
    public void validateUserSession() {
        Log.i(TAG,"validating user session");
        String sessionUrl = Constants.SESSION_API_URL;
        Log.i(TAG,"Session URL : "+Constants.SESSION_API_URL);
        RestClientImpl.get(app, sessionUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ObjectMapper mObjectMapper = new ObjectMapper();
                // Cookies from the response are saved before parsing, so they are kept even if
                // parsing fails.
                RestClientImpl.setCookies(app, headers);
                sendInstallEvent();
                try {
                    UserSessionResponse userSessionResponse = mObjectMapper.readValue(response.toString(), UserSessionResponse.class);
                    if (userSessionResponse.getStatus().isSuccess()) {
                        Log.i(TAG, "Session validation is successful");
                        isSessionVerified = true;
                        flagSession = true;
                    } else {
                        isSessionVerified = false;
                        flagSession = true;
                    }
                    launchNextActivity();
                } catch (Exception e) {
                    Log.e(TAG, "Session Validation Parse error : " + e.getMessage(), e);
                    isSessionVerified = false;
                    flagSession = true;
                    launchNextActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                RestClientImpl.setCookies(app, headers);
                Log.e(TAG, "Error in validate session API - " + String.valueOf(statusCode), t);
                Log.e(TAG, res, t);
                // The retry flag is never cleared in this instance, so at most two requests go out
                // per activity instance.
                if ( !isValidateUserSessionRetry) {
                    Log.d(TAG, "Retying validate user session API");
                    isValidateUserSessionRetry = true;
                    validateUserSession();
                } else {
                    sendInstallEvent();
                    isSessionVerified = false;
                    flagSession = true;
                    launchNextActivity();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject obj) {
                Log.d(TAG, "Error in validate session API - " + String.valueOf(statusCode), t);
                isSessionVerified = false;
                flagSession = true;
                sendInstallEvent();
                launchNextActivity();

            }
        });
    }

    /**
     * Fetches pre-login settings; only isNewLoginEnabled is used. It does not set any launch flag,
     * so navigation never waits for it.
     */
    public void preLoginCheck(){
        Log.i(TAG,"Pre login checking");
        String preLoginUrl = Constants.PRE_LOGIN_CHECK_URL;
        RestClientImpl.get(app, preLoginUrl, null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ObjectMapper mObjectMapper = new ObjectMapper();
                RestClientImpl.setCookies(app, headers);
                try {
                    PreLoginCheckResponse preLoginResponse = mObjectMapper.readValue(response.toString(), PreLoginCheckResponse.class);
                    Log.d("Received --->",String.valueOf(preLoginResponse.getPreLoginResponseData().shouldNotSmartlook()));
                    preLoginResponse.getPreLoginResponseData().shouldNotSmartlook();
                    // Overwrites the default login screen choice; if this arrives after
                    // navigation, it has no effect.
                    isNewLoginEnabled = preLoginResponse.getPreLoginResponseData().isNewLoginEnabled();
                } catch (Exception e) {
                    Log.e(TAG, "PreLogin Validation Parse error : " + e.getMessage(), e);
                    // On a parse error the helper's tracking is initialised; on network failure
                    // only logging happens.
                    AppUtil.smartlookInit(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                RestClientImpl.setCookies(app, headers);
                Log.e(TAG, "Error in prelogincheck API - " + String.valueOf(statusCode), t);
                Log.e(TAG, res, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject obj) {
                Log.d(TAG, "Error in prelogincheck API - " + String.valueOf(statusCode), t);

            }
        });
    }
}
