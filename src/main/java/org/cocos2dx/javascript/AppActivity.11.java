package org.cocos2dx.javascript;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.DeeplinkHelper;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    static AppActivity app;
    static String TAG;
    private static Button backButton;
    static TextView backButtonText;
    private static Button whiteClosePopupButton;
    public static String islocPermAskedFromApp;
    private boolean showKeyBoardCalled = false;

    static String toBeEvaluatedJavascript;
    static String widgetUrl;
    static String currentUrl;
    static boolean widgetUrlLoadingFinished;
    private static Boolean openSettingsReqFromWidget;
    private static Boolean openSettingsReqFromApp;
    private static String deeplinkData;


    static WebView webView;

    private static boolean isNewWidget = false;

    // Kind of webview currently shown; decides how the layout reacts to the keyboard
    static int webViewType = 0;

    @Override

    protected void onResume() {
        super.onResume();
        // The static reference is refreshed on every resume, so static helpers reach the running
        // activity.
        AppActivity.app = this;
        try {

            AppActivity.this.registerReceiver(myInAppBroadCastReceiver, new IntentFilter("INTENT_FILTER_INAPP_POPUP"));

            Connectivity.getInstance();
            startService(new Intent(getApplicationContext(), PingService.class));
        } catch (Exception e) {
            // If starting the service fails, the service status is refreshed and the error is
            // reported.
            updatePingServiceStatus();
            AppUtil.sendCrashlyticsException(e, "Exception in starting the ping service");
        }
        try {
            if (SharedPreferenceUtil.getBooleanValueForKey(AppActivity.app.getApplicationContext(), "pauseAppForLocation")) {
                int permCode = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permCode == PackageManager.PERMISSION_GRANTED) {

                    String strLatitude = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lat");
                    String strLongitude = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lng");

                    // Stored coordinates of exactly "0.0" for both mean no location was saved yet.
                    // A fetch is attempted only if a settings request is also pending.
                    if (strLatitude.equals("0.0") && strLongitude.equals("0.0") && (openSettingsReqFromWidget || openSettingsReqFromApp)) {

                        // Only the app asked: "true". Only the widget asked: "false". Both asked:
                        // the plain GPS fetch runs instead.
                        if (openSettingsReqFromApp && !openSettingsReqFromWidget) {
                            islocPermAskedFromApp = "true";
                            fetchLocationFromGps();
                        } else if (!openSettingsReqFromApp && openSettingsReqFromWidget) {
                            islocPermAskedFromApp = "false";
                            fetchLocationFromGps();
                        } else {
                            fetchGPSLocation();
                        }
                        // The requests are cleared so a later resume does not fetch again.
                        openSettingsReqFromWidget = false;
                        openSettingsReqFromApp = false;

                    }
                }
                // The pause flag is cleared whether or not permission was granted, so this check
                // runs once per pause.
                SharedPreferenceUtil.addNewKey(AppActivity.app.getApplicationContext(), "pauseAppForLocation", false);
            }
            // Only one storage flag is handled per resume, because the second is checked in an
            // else branch. This branch also replays the saved game join. Both calls go to the GL
            // thread in order, so the script sees the permission first.
            if (SharedPreferenceUtil.getBooleanValueForKey(AppActivity.app.getApplicationContext(), "onPauseForStorage")) {
                int permCode = ContextCompat.checkSelfPermission(AppActivity.app,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permCode == PackageManager.PERMISSION_GRANTED) {
                    // Script calls are queued to the GL thread rather than run on the UI thread.
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.setStoragePermission(\"true\")");
                        }
                    });
                } else {
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.setStoragePermission(\"false\")");
                        }
                    });
                }
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.setSavedJoinGame()");
                    }
                });

                SharedPreferenceUtil.addNewKey(AppActivity.app.getApplicationContext(), "onPauseForStorage", false);
            } else if (SharedPreferenceUtil.getBooleanValueForKey(AppActivity.app.getApplicationContext(), "pauseAppForStorage")) {
                int permCode = ContextCompat.checkSelfPermission(AppActivity.app,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permCode == PackageManager.PERMISSION_GRANTED) {
                    // The result reaches the script after a 500 ms delay, unlike the
                    // onPauseForStorage branch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppActivity.app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.setStoragePermission(\"true\")");
                                }
                            });
                        }
                    }, 500);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppActivity.app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.setStoragePermission(\"false\")");
                                }
                            });
                        }
                    }, 500);
                }
                SharedPreferenceUtil.addNewKey(AppActivity.app.getApplicationContext(), "pauseAppForStorage", false);
            }


        } catch (Exception e) {
            android.util.Log.d(TAG, "Exception = " + e.getMessage());
            AppUtil.sendCrashlyticsException(e, "Storage permission check onResume of Appactivity");
        }

        // Deeplink extraction
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    if (Constants.NOTIFICATION_DEEPLINK_KEY.equals(key)) {
                        String tempDeeplinkData = getIntent().getExtras().getString(key);
                        Log.d(TAG, "Deeplink data from Notification : " + tempDeeplinkData);
                        // An empty notification value is stored as null, so it counts as no
                        // deeplink.
                        deeplinkData = "".equals(tempDeeplinkData) ? null : tempDeeplinkData;
                    } else if ("deeplink".equals(key)) {
                        String tempDeeplinkData = getIntent().getExtras().getString(key);
                        Log.d(TAG, "Deeplink data from Actual : " + tempDeeplinkData);
                    }
                }
            }

            deeplinkData = getIntent().getStringExtra("deeplink");
            Log.i(TAG, "DEBUGMAN Deeplink value from previous intent : " + deeplinkData);
            // Condition added to check whether it a Promotional DeeplinkUrl or a custom Deeplink string
            if (deeplinkData != null && !deeplinkData.equals("") && !deeplinkData.contains("deeplink")) { // Promotional deeplink
                sendDeepLinkEvent();
                Log.d(TAG, "Promotional deeplink data : " + deeplinkData);
            } else if (deeplinkData != null && !deeplinkData.equals("")) {  // Custom Deeplink
                sendDeepLinkEvent();
                if (deeplinkData.contains(Constants.RC_DEEPLINK_ID)) {
                    DeeplinkHelper deeplinkHelper = DeeplinkHelper.getInstance();
                    String[] subFields = deeplinkHelper.seperateDeeplinkForSubFields(deeplinkData);
                    // With no sub fields the result is "/", not an empty string.
                    String formattedDeeplink = subFields.length >= 1 ? deeplinkHelper.formDeeplinkStringForCocos(subFields) : "";
                    formattedDeeplink = "/" + formattedDeeplink;
                    deeplinkData = formattedDeeplink;
                } else if (deeplinkData.contains("deeplink")) {
                    List<String> deeplinks = Arrays.asList(deeplinkData.split("deeplink"));
                    deeplinkData = deeplinks.get(deeplinks.size() - 1);
                }
                Log.d(TAG, "Whole Deeplink Data : " + deeplinkData);
            }
            // A deeplink saved in preferences overrides the intent value. It is removed after
            // reading, so it is applied on one resume only.
            if (SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA) != null) {
                deeplinkData = SharedPreferenceUtil.getValueForKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA);
                SharedPreferenceUtil.removeKey(getApplicationContext(), Constants.NOTIFICATION_DEEPLINK_DATA);
                Log.d(TAG, "Deeplink data from notification (data) : " + deeplinkData);
            }
        } catch (Exception e) {
            AppUtil.sendCrashlyticsException(e, "Execption in deeplink data processing");
        }
        // End of Deeplink extraction


        try {
            // This runs on every resume, 500 ms later, after the deeplink state above is settled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.checkAndUpdateTable()");
                        }
                    });
                }
            }, 500);
        } catch (Exception e) {
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    protected void onShowKeyboard(int keyboardHeight, int screenHeight) {
        // Only the first call adjusts the webview layout
        if (showKeyBoardCalled)
            return;

        showKeyBoardCalled = true;
        Integer screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Integer screenHeightTemp = Resources.getSystem().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        switch (webViewType) {
            case 1:
                // The left margin is a quarter of the screen width, for example 1920 / 4 = 480 px.
                params.setMargins(screenWidth / 4, 0, 0, keyboardHeight);
                break;

            case 2:
                int webkitContentHeight = 610;
                // Worked example: with screenHeight 1080 and content height 610, the slack is
                // (1080 - 610) / 2 = 235. A 400 px keyboard then leaves a 165 px bottom margin. A
                // keyboard of 235 px or less changes no margin.
                int icreasedContentHeight = (screenHeight - webkitContentHeight) / 2;
                if (keyboardHeight > icreasedContentHeight) {
                    keyboardHeight = keyboardHeight - icreasedContentHeight;
                    params.setMargins(0, 0, 0, keyboardHeight);
                }
                break;

            case 3:
                webkitContentHeight = 710;
                icreasedContentHeight = (screenHeight - webkitContentHeight) / 2;
                if (keyboardHeight > icreasedContentHeight) {
                    keyboardHeight = keyboardHeight - icreasedContentHeight;
                    params.setMargins(0, 0, 0, keyboardHeight);
                }
                break;

            case 4:
                params.setMargins(0, 0, 0, keyboardHeight);
                break;

            case 5:
                int webviewHeight = 50;
                // Worked example: with screenHeight 1080 the slack is (1080 - 50) / 2 = 515. A 400
                // px keyboard leaves the margins at zero, so the webview stays full size.
                icreasedContentHeight = (screenHeight - webviewHeight) / 2;
                if (keyboardHeight > icreasedContentHeight) {
                    keyboardHeight = keyboardHeight - icreasedContentHeight;
                    params.setMargins(0, 0, 0, keyboardHeight);
                }

                break;

            case 6:
                // This reuses the type 5 layout but pins it to the top. The close button is hidden
                // so it does not float over the keyboard.
                params = getWebViewParams(5);
                params.topMargin = 0;
                whiteClosePopupButton.setVisibility(View.INVISIBLE);
                break;
        }

        webView.setLayoutParams(params);

        // Hide the views that would otherwise appear over the keyboard
        if (isNewWidget) {
            backButton.setVisibility(View.INVISIBLE);
            backButtonText.setVisibility(View.INVISIBLE);
            toggleHeader(false, false, true);
        }
    }

    // Called when the widget url has finished loading
    public void onWidgetUrlFinished() {
        // The flag is set before the null check, so it is true even when no webview exists.
        widgetUrlLoadingFinished = true;

        if (webView == null) {
            AppUtil.sendCrashlyticsException(new RuntimeException("Exception in onWidgetUrlFinished"), "Exception in onWidgetUrlFinished");
            return;
        }
        // The stored script runs only when the finished load is the widget page itself.
        if (widgetUrl.equals(currentUrl)) {
            webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "inside onWidgetUrlFinished() : value - " + value + ' ' + toBeEvaluatedJavascript);

                }
            });
        }
    }

    public void openWhasapp(String number, String text) {
        PackageManager pm = RummyApplication.context.getPackageManager();
        Intent sendIntent = new Intent("android.intent.action.VIEW");
        // The activity is started from the application context, which needs a new task.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String url = "";
        try {
            // The text is URL-encoded, but the number is appended as given.
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(text, "UTF-8");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            // If no installed app handles the link, nothing happens.
            if (sendIntent.resolveActivity(pm) != null) {
                RummyApplication.context.startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
