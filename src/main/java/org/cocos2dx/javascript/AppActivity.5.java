package org.cocos2dx.javascript;
import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.facebook.appevents.AppEventsLogger;
import com.fenvorio.rummyculture.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.activities.WebviewActivity;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.CocosUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.DeeplinkHelper;
import org.cocos2dx.javascript.utils.ReportUtil;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.javascript.utils.TransparentProgressDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AppActivity extends Cocos2dxActivity { 
    private static String deeplinkData;
    private static String lat;
    private static String lng;
    private static String locationAccuracy;
    public static String authToken;
    static String apiBaseUrl;
    static String widgetUrl;
    static boolean isDeepLinkAvailable;
    private static Vibrator v;
    private static AppEventsLogger fbEventLogger;
    static String TAG;
    static RelativeLayout m_webLayout;
    public static String webViewUrlLoading;
    static String toBeEvaluatedJavascript;
    static AppActivity app;
    private static TransparentProgressDialog loader_dialog;
    private static Button _closeButton;
    private static Button closePopupButton;
    private static Button closePopupButton2;
    private static Button whiteClosePopupButton;
    private static Button backButton;
    private static Button imageButton;
    static WebView webView;
    private static WebView _reportWebView;
    private static Boolean openSettingsReqFromApp;

    static int webViewType;

    /**
     * The token and URLs are stored before the null check, so they are kept even when no web view
     * exists yet.
     */
    static public void initializeWebView(final String token, final String base_url, final String url) {
        app.runOnUiThread(new Runnable() {
            public void run() {
                authToken = token;
                apiBaseUrl = base_url;
                widgetUrl = url;
                if (webView == null)
                    return;

                // Session cookies are set before loadUrl so that the first request already carries
                // them.
                RestClientImpl.setSessionCookiesInCookieManager(app,url);
                webView.loadUrl(url);
                // The marker is set after loadUrl has been called.
                webViewUrlLoading = "onLoadInitialUrl";
            }
        });
    }

    public static void initiateOrContinueReport(String reportData) {
        // Report flow sets webViewType to 6.
        webViewType = 6;
        try {
            JSONObject jsonObject = new JSONObject(reportData);
            String tableId = jsonObject.getString("tableId");
            // If this table already has a report, the new data is only cached and the user is
            // asked whether to continue. The return skips saving and the screenshot.
            if (ReportUtil.isReportPresent(tableId)) {
                callCocos("webViewInterface.showOverlay()");
                ReportUtil.tempCache(reportData);
                JSONObject object = new JSONObject();
                object.put("tableId", tableId);
                object.put("askToContinue", true);
                callWidgetFunction("gkShowReportProblemPopup", object.toString());
                return;
            }
        } catch (JSONException ex) {
            // Unparseable report data falls through and starts a new report.
            ex.printStackTrace();
            Log.d(TAG, "initiateOrContinueReport:: " + ex.getMessage());
        }

        ReportUtil.saveReport(reportData);
        // Before M, storage permission is granted at install, so the screenshot is taken without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(app,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The screenshot runs on the Cocos GL thread, not on the caller's thread.
                app.runOnGLThread(new Runnable() {
                    public void run() {
                        takeScreenshot();
                    }
                });
            } else {
                askForStoragePermissionAndTakeScreenshot();
            }
        } else {
            app.runOnGLThread(new Runnable() {
                public void run() {
                    takeScreenshot();
                }
            });
        }
    }

    public static void previewImage(final String imagePath, Boolean isReport) {

        if (isReport) {
            callCocos("webViewInterface.showOverlay()");
            ReportUtil.putItem("appVersion", "26.07");
            ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ReportUtil.putItem("network", ReportUtil.getNetworkClass(connectivityManager));
            ReportUtil.putItem("deviceName", AppUtil.getDeviceName());
            // Items are put and synced before the delayed popup reads the current report.
            ReportUtil.syncCurrentWithAllReports();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The report JSON becomes the call's argument, e.g. "javascript:
                    // gkShowReportProblemPopup({...});".
                    String url = "javascript: gkShowReportProblemPopup(".concat(ReportUtil.getCurrentReport()).concat(");");
                    evaluateOrQueueUserAction(url);
                }
            }, 2000);
        }

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Main web view controls are hidden so that only the report view shows. This
                    // step is skipped when the main web view does not exist.
                    webView.setVisibility(View.INVISIBLE);
                    imageButton.setVisibility(View.INVISIBLE);
                    closePopupButton.setVisibility(View.INVISIBLE);
                    whiteClosePopupButton.setVisibility(View.INVISIBLE);
                    closePopupButton2.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.INVISIBLE);
                }

                centerFullWebviewParent();
                _reportWebView.requestFocus();
                _reportWebView.setVisibility(View.VISIBLE);
                String imageUrl = null;
                imageUrl = Uri.fromFile(new File(imagePath)).toString();
                _reportWebView.loadUrl(imageUrl);
                // The close button is shown only for plain previews, not for reports.
                if (!isReport)
                    _closeButton.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(app, R.anim.dialog_in);
                m_webLayout.startAnimation(anim);
                m_webLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static String isCalendarPermAvailable() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(app,
                    Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(app,
                            Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // The result includes literal double quotes, so the caller receives "true" with
                // its quotes rather than the bare word.
                return "\"true\"";
            } else {

                String value = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), "calendar_permission_first_time");
                // Returns "forceFalse" only when the first-time key was stored and the system says
                // no rationale should be shown. In every other denied case it returns "false".
                if (!app.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR) && value != null) {
                    return "\"forceFalse\"";
                } else {
                    return "\"false\"";
                }
            }
        } else {
            return "\"true\"";
        }
    }

    public static boolean isImageAlreadyDownloaded(String image_url,String image_name){

        File file = null;
        try {
             // Only a file with this name in the cache directory is checked.
             String path = app.getApplicationContext().getCacheDir() + "/" + image_name;
            file = new File(path);
            if(file.exists()) {
                Log.i("BLEEP7009 AppActivity 2", "inside  imageDownload()" + app.getApplicationContext().getCacheDir());
                return true;
            }
        }catch (Exception e){
            AppUtil.sendCrashlyticsException(e,"BLEEP7009 6 Exception in imageDownload in AppActivity");
        }
        return false;

    }

    public static String isLocationPermissionAvailable()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                String latitude = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lat");
                String longitude = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lng");

                Log.i(TAG, "DEBUGLOCT lat long are " + latitude + "   " + longitude);

                // A stored pair of "0.0" and "0.0" means no fix has been saved. A fetch is
                // started, but this call still returns "true" without waiting for it.
                if (latitude.equals("0.0") && longitude.equals("0.0"))
                {
                    if (ServiceDependentUtil.isLocationEnabled(app.getApplicationContext())){
                        app.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.i(TAG, "DEBUGLOCT fetch location called");
                                app.fetchGPSLocation();
                            }
                        });
                    } else {
                        // Returns "serviceFalse" when location services are off, and no permission
                        // event is sent in this case.
                        return "serviceFalse";
                    }

                }
                Log.i(TAG, "DEBUGLOCT returning true");
                app.sendClevertapEventForLocationPermission("true");
                // Unlike the calendar and phone checks, these results are unquoted strings.
                return "true";
            } else {

                String value = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), "location_permission_first_time");
                if (!app.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && value != null) {
                    app.sendClevertapEventForLocationPermission("forceFalse");
                    return "forceFalse";
                } else {
                    app.sendClevertapEventForLocationPermission("false");
                    return "false";
                }
            }
        } else {
            app.sendClevertapEventForLocationPermission("true");
            return "true";
        }
    }

    public static String isPhonePermissionAvailable() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(app,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return "\"true\"";
            } else {

                String value = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), "phone_permission_first_time");
                if (!app.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) && value != null) {
                    return "\"forceFalse\"";
                } else {
                    return "\"false\"";
                }
            }
        } else {
            return "\"true\"";
        }
    }

    private static boolean isMailClientPresent() {
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("message/rfc822");
        List list = packageManager.queryIntentActivities(testIntent, 0);
        // An empty list means no installed app handles message/rfc822 sends.
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                RummyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Here a connection that is still being set up counts as connected.
        boolean isConnected = networkInfo != null
                && networkInfo.isConnectedOrConnecting();
        Log.i(TAG, "Is Connected : " + String.valueOf(isConnected));
        return isConnected;
    }

    public static boolean isConnectionAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo netinfo = manager.getActiveNetworkInfo();
            if (netinfo != null)
            if (netinfo.isConnected() && netinfo.isConnectedOrConnecting() && netinfo.isAvailable()) {
                isConnected = true;
            }
        }
        return isConnected;
    }


    public static boolean isLoaderVisible() {
        // Null-safe, so this is false before any loader has been created.
        return loader_dialog != null && loader_dialog.isShowing();
    }

    public static void processFBPixelsEvents(int eventId) {
        // Ids 1 and 2 log the same event. Any other id logs nothing.
        switch (eventId) {
            case 1:
                fbEventLogger.logEvent("fb_mobile_game_played");
                break;
            case 2:
                fbEventLogger.logEvent("fb_mobile_game_played");
                break;
        }
    }

    public static void processVibrate(final int time) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Vibration errors are logged and swallowed, so a failure never reaches the
                // caller.
                try {
                    v.vibrate(time);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    public static void onExitApp() {
        try {
            Connectivity.getInstance().setAllowedToRun(false);
            app.stopService(new Intent(app.getApplicationContext(), PingService.class));
        } catch (Exception e) {
            AppUtil.sendCrashlyticsException(e,"Exception in stopping the ping service");
        }
        // The ping service and the connectivity checks are stopped first. If stopping throws, the
        // exception is reported and the process is still killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void onAppRestart(){

        // Schedule a relaunch of the logo screen shortly after the process is killed
        Intent startActivity = new Intent(RummyApplication.context, LogoActivity.class);
        int pendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent. Repeated restarts therefore leave only the newest pending launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(RummyApplication.context, pendingIntentId, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) RummyApplication.context.getSystemService(Context.ALARM_SERVICE);
        // The relaunch alarm must be set before the process is killed below. It fires 100 ms after
        // the current wall-clock time and opens LogoActivity in a fresh process.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pendingIntent);

        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public static void onSceneChange(String isInLobby) {
        // Only the exact strings "true" and "false" act; any other value changes nothing.
        if(isInLobby.equals("true")) {
            // Entering the lobby stops slow-internet checks and resets the shown flag and the slow
            // count.
            Connectivity.getInstance().setShownOnce(false);
            Connectivity.getInstance().setAllowedToRun(false);
            Connectivity.getInstance().setContinuousSlowInternetCount(0);
        } else if(isInLobby.equals("false")){
            // Leaving the lobby re-enables the checks and restarts the handler.
            Connectivity.getInstance().setAllowedToRun(true);
            Connectivity.getInstance().startSlowInternetHandler();
        }
    }

    public static void onAppStartup()
    {
        Log.i(TAG, "DEBUGMAN inside onAppStartup()" + Calendar.getInstance().getTime());

        app.runOnUiThread(new Runnable() {
            public void run() {
                // launchActivity queues its work on the GL thread, so the location fetch on the
                // next line may run before the launch call reaches Cocos.
                launchActivity();
                Log.d(TAG,"Fine Location Tracking is started");
                app.fetchGPSLocation();
            }
        });

    }

    private static void launchActivity()
    {
        app.runOnGLThread(new Runnable() {
            public void run() {
                CocosUtil cocosUtil = new CocosUtil();
                if (LogoActivity.isPracticeApp) {

                    String setPracticeAppCall = "webViewInterface.setIsPracticeApp(true)";
                    Cocos2dxJavascriptJavaBridge.evalString(setPracticeAppCall);
                }

                // The deeplink stored in preferences takes priority over the static deeplinkData.
                if(SharedPreferenceUtil.contains(Cocos2dxActivity.getContext(),Constants.ACTUAL_DEEPLINK_DATA)) {
                    isDeepLinkAvailable = true;
                    String data = SharedPreferenceUtil.getValueForKey(Cocos2dxActivity.getContext(), Constants.ACTUAL_DEEPLINK_DATA);
                    Log.d(TAG, "DEBUGMAN in if launchActivity() - deeplinkdata : " + data);
                    sendAppLauncDataToCleverTap();
                    String deeplink = "";
                    if(data.contains(Constants.RC_DEEPLINK_ID)){
                        DeeplinkHelper deeplinkHelper = DeeplinkHelper.getInstance();
                        String[] subDataArray = deeplinkHelper.seperateDeeplinkForSubFields(data);
                        // With the RC id present, the link is split into subfields and rebuilt for
                        // Cocos. If no subfield comes back, deeplink stays "".
                        if(subDataArray.length >= 1)
                            deeplink = deeplinkHelper.formDeeplinkStringForCocos(subDataArray);
                    }
                    else{
                        String[] arrayData = data.split("/");
                        // Otherwise only the last path segment is used, e.g. "a/b/promo" gives
                        // "promo".
                        deeplink = arrayData[arrayData.length - 1];
                    }

                    // The key is removed after reading, so a stored deeplink is consumed only
                    // once. The next launch takes the else branch.
                    SharedPreferenceUtil.removeKey(Cocos2dxActivity.getContext(),Constants.ACTUAL_DEEPLINK_DATA);
                    // Launch parameters use whatever lat, lng and accuracy are set at this moment.
                    Cocos2dxJavascriptJavaBridge.evalString(cocosUtil.getCocosLaunchParameter(app,deeplink,lat,lng,locationAccuracy));
                    if (LogoActivity.isPracticeApp)
                        sendDeepLinkData(deeplink);
                } else {
                    sendAppLauncDataToCleverTap();
                    Log.d(TAG,"DEBUGMAN launchActivity() - deeplinkdata 333: " + deeplinkData);
                    Cocos2dxJavascriptJavaBridge.evalString(cocosUtil.getCocosLaunchParameter(app,deeplinkData,lat,lng,locationAccuracy));
                }
                try {
                    String userID = SharedPreferenceUtil.getValueForKey(Cocos2dxHelper.getActivity().getApplicationContext(),Constants.COOKIE_USER_ID);
                    if (!TextUtils.isEmpty(userID)){
                        // The user id must parse as a long. A non-numeric value throws, and the
                        // exception is reported below.
                        Cocos2dxJavascriptJavaBridge.evalString(cocosUtil.setCocosUserId(Long.parseLong(userID)));
                    }
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e,"Exception setting userId");
                }


            }
        });
    }

    private void processUPIResponse(int requestCode, Intent data) {
        try {
            Log.d(TAG, "@@@ resultCode = " + requestCode + "  data = " + data.getStringExtra("response"));
            String dataVal = data.getStringExtra("response");

            // A missing response is reported to the widget as a failure. The payload is always a
            // one-element JSON array, e.g. ["Status=Failed&responseCode=01"].
            if (dataVal != null) {
                JSONArray array = new JSONArray();
                array.put(dataVal);
                callWidgetFunction("onUPIResult",array.toString());
            } else {
                JSONArray array = new JSONArray();
                array.put("Status=Failed&responseCode=01");
                callWidgetFunction("onUPIResult",array.toString());
            }
        } catch (Exception e) {
            // Any exception, including a null intent, produces the same failure payload so the
            // widget always receives a result.
            JSONArray array = new JSONArray();
            array.put("Status=Failed&responseCode=01");
            callWidgetFunction("onUPIResult",array.toString());
            AppUtil.sendCrashlyticsException(e,"Exception in processUPIResponse " + e.getMessage());
        }
    }

    public static void openWebView(final String url, final String javascript, final int webviewLocation) {
        Log.i("AppActivity","inside openWebView()" + Calendar.getInstance().getTime());
        // webViewType is set before the UI work runs and stays set even when the web view is null.
        webViewType = 1;
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null)
                    return;
                toBeEvaluatedJavascript = javascript;
                imageButton.setVisibility(View.VISIBLE);
                closePopupButton.setVisibility(View.INVISIBLE);
                whiteClosePopupButton.setVisibility(View.INVISIBLE);
                closePopupButton2.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                // The layout takes the decor view's current size. Before the first layout pass,
                // both dimensions are 0.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(app.getWindow().getDecorView().getWidth(),
                        app.getWindow().getDecorView().getHeight());

                m_webLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams params2 = getWebViewParams(1);
                webView.setLayoutParams(params2);

                // Both button dimensions are 30 dp converted to pixels, e.g. 60 px at a density of
                // 2.0.
                int vHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                int vLeftMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                // The top margin is 30 raw pixels, not dp.
                int vTopMargin = 30;

                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(vLeftMargin, vHeight);
                // The button sits just left of the web view. Its left margin is the web view's
                // left margin minus the button width, e.g. 400 - 60 = 340 px.
                buttonParams.setMargins(params2.leftMargin - vLeftMargin, vTopMargin, 0, 0);
                imageButton.setLayoutParams(buttonParams);
                evaluateOrQueueUserAction(toBeEvaluatedJavascript);
                // The location is saved as a string under WEB_VIEW_PARTITION_LOCATION.
                SharedPreferenceUtil.addNewKey(app.getApplicationContext(), Constants.WEB_VIEW_PARTITION_LOCATION, String.valueOf(webviewLocation));
                Log.i("AppActivity","Location Right Animation : " + webviewLocation);
                Animation anim = AnimationUtils.loadAnimation(app, R.anim.pull_right_in);
                m_webLayout.startAnimation(anim);

                m_webLayout.setVisibility(View.VISIBLE);
                addListenerToAnimation(anim,true);
            }
        });
    }

    public static void openWebViewActivity(String url) {

        try {
            Intent nextScreen = new Intent(app, WebviewActivity.class);
            nextScreen.putExtra("hello", "kitty");
            nextScreen.putExtra("url",url);
            app.startActivity(nextScreen);
        } catch (Exception e){
            AppUtil.sendCrashlyticsException(e,"Exception in opening WebviewActivity");
        }
    }

    public static void openYoutube(final String videoId)
    {
        app.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The activity starts only when some app can handle the URL, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(app.getPackageManager()) != null) {
            app.startActivity(intent);
        }
    }

    public static void openPhoneSettings() {
        try {
            // The flag is set before settings are launched, so it is true even if the launch then
            // throws.
            openSettingsReqFromApp = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NEW_TASK opens the settings screen as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", app.getPackageName(), null);
            intent.setData(uri);
            app.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
