package org.cocos2dx.javascript;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.services.HyperServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.HypeSDKUtilis;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.javascript.utils.TransparentProgressDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    static AppActivity activityApp;
    static WebView webView;
    static AppActivity app;
    static String TAG;
    Cocos2dxGLSurfaceView glSurfaceView;
    private static Vibrator v;
    static RelativeLayout m_webLayout;
    static RelativeLayout m_internetStatusLayout;
    private static String deeplinkData;
    static int webViewType;

    private static Button whiteClosePopupButton;

    // Location parameters
    private static String lat;
    private static String lng;
    private static String locationAccuracy;

    // Hypersdk
    private static HyperServices hyper;
    private View rootLayout;
    private boolean showKeyBoardCalled = false;
    private boolean juspaySafeTransactionLive = false;
    private static boolean hyperInitSuccess;
    private static boolean hyperInit;
    private static ArrayList<String> walletTxnData;
    private boolean keyboardListenersAttached = false;

    private static TransparentProgressDialog loader_dialog;

    //Camera function parameters
    private String mCM;
    private ValueCallback<Uri> mUM;
    private ValueCallback<Uri[]> mUMA;

    private PackageManager pm;
    public CallbackManager callbackmanager;
    JavaScriptInterface JSInterface;

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callback(int callbackId, String data) {
            for (CallbackEnums callbackEnum : CallbackEnums.values()) {
                if (callbackEnum.a() == callbackId) {
                    app.respondOnCallback(callbackEnum, data);
                }
            }
        }

        @JavascriptInterface
        public void callback(int callbackId) {
            for (CallbackEnums callbackEnum : CallbackEnums.values()) {
                if (callbackEnum.a() == callbackId) {
                    app.respondOnCallback(callbackEnum, null);
                }
            }
        }

        @JavascriptInterface
        public String getAppVersion() {
            return AppActivity.getAppVersion();
        }

        @JavascriptInterface
        public String getAuthToken() {
            return AppActivity.authToken;
        }

        @JavascriptInterface
        public String getApiBaseUrl() {
            return AppActivity.apiBaseUrl;
        }
    }

    public void fetchLocationFromGps() {
        if (app == null)
            app = this;
        ServiceDependentUtil.fetchLocationFromGps(app);
    }

    public void getContacts() {
        try {
            Context context = this;
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                String tmpPhoneNumber;

                String contacts_response = "'{";

                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (name != null)
                        name = name.replaceAll("[^a-zA-Z ]", "");
                    if (phoneNumber != null)
                        tmpPhoneNumber = phoneNumber.replaceAll("[^\\d]", "");

                    else continue;

                    if (tmpPhoneNumber != null && name != null) {
                        contacts_response += "\"";
                        contacts_response += tmpPhoneNumber;
                        contacts_response += "\":\"";
                        contacts_response += name;
                        contacts_response += "\",";
                    }
                }
                phones.close();
                contacts_response = contacts_response.substring(0, contacts_response.length() - 1);

                if (contacts_response.length() != 1) {
                    AppActivity.callWidgetFunction("gkSaveContacts", contacts_response + "}'");
                } else {
                    AppActivity.callWidgetFunction("gkSaveContacts", "");
                }
            }
        } catch (Exception e) {
            AppUtil.sendCrashlyticsException(e, null);
        }
    }

    public void getScreenshot(String url, String encodedImage) {
        Log.d(TAG, "DEBUGPREM12345 : path = " + url);

        if (new File(url).exists()) {
            Log.d(TAG, "DEBUGPREM12345 : file exists");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                        shareIntent.setDataAndType(Uri.parse(url), "image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, encodedImage);
                        shareIntent.setType("text/*");
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    } catch (Exception e) {
                        AppUtil.sendCrashlyticsException(e, encodedImage);
                    }
                }
            });
        } else {
            Log.d(TAG, "DEBUGPREM12345 : file doesn't exists = " + url);
        }
    }

    public void handleHyperCallback(JSONObject jsonObject, JuspayResponseHandler juspayResponseHandler) {
        juspaySafeTransactionLive = false;
        Log.d(TAG, "URL change detected ::" + "hyper callback ::" + jsonObject.toString());
        try {
            String event = jsonObject.getString("event");
            switch (event) {
                case "initiate_result":
                    JSONObject payload = jsonObject.optJSONObject("payload");
                    if (payload != null) {
                        hyperInitSuccess = true;
                        Log.d(TAG, ">>>>>> was here:::" + walletTxnData.toString());
                        while (walletTxnData.size() > 0) {
                            String txnData = walletTxnData.get(0);
                            Log.d(TAG, ">>>>>> was here too " + txnData);
                            try {
                                LinkedHashMap<String, String> data = (LinkedHashMap<String, String>) getObjectMapper().readValue(txnData, Map.class);
                                hyper.process(HypeSDKUtilis.createHyperSDKRequest(Cocos2dxActivity.getContext(), data));
                                walletTxnData.remove(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, ">>>>>> invalid data :::" + txnData);
                            }
                        }
                    } else {
                        String error = jsonObject.getString("error");
                        if (error.equals("true")) {
                            hyperInitSuccess = false;
                            hyperInit = false;
                            if (AppActivity.webView != null) {
                                AppActivity.webView.evaluateJavascript("javascript: " + "onHyperSdkFail" + " && " + "onHyperSdkFail" + "(" + jsonObject.get("errorMessage") + ")", null);
                            } else {
                                AppUtil.sendCrashlyticsException(new RuntimeException("Webview is null in hype-sdk init callback"), "Failed to load hypersdk");
                            }
                        }
                    }
                    break;
                case "process_result":
                    JSONObject processResultPayload = jsonObject.optJSONObject("payload");
                    if (processResultPayload == null) {
                        Log.d(TAG, ">>>>>> empty payload :::" + jsonObject.toString());
                        return;
                    }
                    if (AppActivity.webView != null) {
                        AppActivity.webView.evaluateJavascript("javascript: " + "onHyperSdkProcess" + " && " + "onHyperSdkProcess" + "(" + processResultPayload.toString() + ")", null);
                    } else {
                        AppUtil.sendCrashlyticsException(new RuntimeException("Webview is null in hype-sdk init callback"), "Failed to load hypersdk");
                    }
                    break;
                case "show_loader":
                case "hide_loader":
                default:
                    return;
            }
        } catch (Exception e) {
            Log.d(TAG, ">>>>>> Failed to handleHyperCallback");
            e.printStackTrace();
        }
    }

    public void logoutUser() {
        SharedPreferenceUtil.removeKey(Cocos2dxActivity.getContext(), Constants.COOKIE_SESSION_ID);
        SharedPreferenceUtil.removeKey(Cocos2dxActivity.getContext(), Constants.COOKIE_DEVICE_ID);
        SharedPreferenceUtil.removeKey(Cocos2dxActivity.getContext(), Constants.COOKIE_INTERACTION_ID);
        SharedPreferenceUtil.removeKey(Cocos2dxActivity.getContext(), Constants.COOKIE_USER_ID);
        AppUtil.resetMixPanel();

        try {
            //Logout from facebook
            if (LoginManager.getInstance() != null)
                LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.i(TAG, "Error in Facebook logout");
        }


        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.logout()");
            }
        });

        Log.d(TAG, "logout called");
        Intent intent = new Intent(Cocos2dxActivity.getContext(), LogoActivity.class);
        intent.putExtra("isLogout", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, ">>>>>>>>>" + requestCode);

        switch (requestCode) {
            case 1:

                callbackmanager.onActivityResult(requestCode, resultCode, data);

                if (Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = null;

                    if (mUMA == null) {
                        return;
                    }

                    //Check if response is positive
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null || data.getData() == null) {
                            if (mCM != null) {
                                results = new Uri[]{Uri.parse(mCM)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }

                    mUMA.onReceiveValue(results);
                    mUMA = null;
                } else {
                    if (requestCode != 1 || mUM == null) {
                        return;
                    }

                    //Result of file chosen
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                    mUM.onReceiveValue(result);
                    mUM = null;
                }
                break;

            case 2:
            /*
                If the user accepts the location settings dialog, location updates start;
                if the user declines, the location request is made again
             */
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        createLocationRequest();
                        break;
                    default:
                        break;
                }
                break;
            case 59: /* Start UPI Bridge Data */
                System.out.println("UPI resultCode: " + resultCode);
                processUPIResponse(resultCode, data); /* Process UPI response */
                break;


        }
    }

    @Override
    public void onBackPressed() {
        if (juspaySafeTransactionLive) {
            if (!hyper.onBackPressed()) {
                // event not handled explicitly, pass it to parent
                super.onBackPressed();
            }
        } else {
            try {
                toggleHeader(false, true, false);
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.onBackPressed()");
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                    }
                });
                removeInternetStatusOnWidgets(false, false);
            } catch (Exception e) {
                AppUtil.sendCrashlyticsException(e, null);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, ">>>>>> onCreate Called");
        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        final String token = loginResult.getAccessToken().getToken();

                        if (AppActivity.webView != null) {
                            app.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        webView.evaluateJavascript("javascript: showFacebookButton(true, \"" + token + "\");", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                System.out.println(s);
                                            }
                                        });
                                    } else {
                                        webView.loadUrl("javascript: showFacebookButton(true, \"" + token + "\");");
                                    }
                                }
                            });
                        } else {
                            AppUtil.sendCrashlyticsException(new RuntimeException("Webview is null while sending evaluate javascript = showFacebookButton from onCreate of Appactivity"), "Webview is null while sending evaluate javascript = showFacebookButton from onCreate of Appactivity");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "Cccccccc : ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i(TAG, "Error : " + error.getMessage());
                    }
                });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        addKeyBoardListener();
        keyboardListenersAttached = true;

        TAG = AppActivity.class.getName();
        app = this;
        app.pm = getPackageManager();
        activityApp = this;
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), "onPauseForStorage", false);
        lat = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lat");
        lng = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lng");
        locationAccuracy = SharedPreferenceUtil.getValueForKey(RummyApplication.context, "accuracy");
        if (lat == null || lng == null) {
            lat = "";
            lng = "";
            locationAccuracy = "";
        }
        Log.i(TAG, "Deeplink data : " + deeplinkData);

        JSInterface = new JavaScriptInterface(this);
        createView();

        /* AppsFlyer Invite Link */
        LinkGenerator generator = ShareInviteHelper.generateInviteUrl(app.getApplicationContext());
        // Set up the last response from generateLink to return as a callback
        CreateOneLinkHttpTask.ResponseListener email_listener = new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.d("Invite Link", s);
                addreferralLinks("email", s);
            }

            @Override
            public void onResponseError(String s) {

            }
        };
        CreateOneLinkHttpTask.ResponseListener sms_listener = new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.d("Invite Link", s);
                addreferralLinks("sms", s);
            }

            @Override
            public void onResponseError(String s) {

            }
        };
        CreateOneLinkHttpTask.ResponseListener whatsapp_listener = new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.d("Invite Link", s);
                addreferralLinks("whatsapp", s);
            }

            @Override
            public void onResponseError(String s) {

            }
        };
        CreateOneLinkHttpTask.ResponseListener default_listener = new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.d("Invite Link", s);
                addreferralLinks("default", s);
            }

            @Override
            public void onResponseError(String s) {

            }
        };
        generator.setChannel("email");
        generator.generateLink(app.getApplicationContext(), email_listener);
        generator.setChannel("sms");
        generator.generateLink(app.getApplicationContext(), sms_listener);
        generator.setChannel("whatsapp");
        generator.generateLink(app.getApplicationContext(), whatsapp_listener);
        generator.setChannel("default");
        generator.generateLink(app.getApplicationContext(), default_listener);
        /* AppsFlyer Invite Link Code Ends Here */

        //Hyper SDK Preload
        JSONObject initiatePayload = new JSONObject();
        try {
            JSONObject payload = new JSONObject();
            payload.put("clientId", Constants.HYPER_CLIENTID);
            initiatePayload.put("payload", payload);
            initiatePayload.put("service", "in.juspay.ec");
            initiatePayload.put("betaAssets", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HyperServices.preFetch(this, initiatePayload);

        //Initial layout hide
        m_webLayout.setVisibility(View.GONE);
        m_internetStatusLayout.setVisibility(View.GONE);

        //Vibrator
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        rootLayout = getWindow().getDecorView().getRootView();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        /* show clean install event on our app */
        if (LogoActivity.isCleanInstall) {
            AppUtil.sendCleanInstallEvent("userLandSecondSplashScreenFirstTime", Cocos2dxHelper.getActivity());
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.i("AppActivity", "inside oncreateView()" + Calendar.getInstance().getTime());

        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        try {
            unregisterReceiver(myInAppBroadCastReceiver);
        } catch (Exception e) {
            AppUtil.sendCrashlyticsException(e, null);
        }

    }

    protected void onHideKeyboard(int w, int h) {
        if(showKeyBoardCalled) {
            showKeyBoardCalled = false;
            Integer newScreenWidth = Integer.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels);
            Integer newScreenHeight = Integer.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            switch (AppActivity.webViewType) {
                case 1:
                    params.setMargins(newScreenWidth / 4, 0, 0, 0);
                    break;
                case 2:
                    params.setMargins(0, 0, 0, 0);
                    break;
                case 3:
                    params.setMargins(0, 0, 0, 0);
                    break;
                case 4:
                    params.setMargins(0, 0, 0, 0);
                    break;
                case 5:
                    params.setMargins(0, 0, 0, 0);
                    break;
                case 6:
                    params = getWebViewParams(5);
                    whiteClosePopupButton.setVisibility(View.VISIBLE);
                    break;
            }

            webView.setLayoutParams(params);
            AppActivity.handleHeader(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!showKeyBoardCalled) {
                if (juspaySafeTransactionLive) {
                    if (!hyper.onBackPressed()) {
                        // event not handled explicitly, pass it to parent
                        super.onBackPressed();
                    }
                } else {
                    toggleHeader(false, true, false);
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.onBackPressed()");
                        }
                    });
                    removeInternetStatusOnWidgets(false, false);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "Deeplink data = " + (intent.getExtras() != null ? intent.getExtras().getString("deeplink") : null));
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "DEBUGPING stopping service");
        try {
            Connectivity.getInstance().setAllowedToRun(false);
            stopService(new Intent(getApplicationContext(), PingService.class));
        }catch (Exception e){
            AppUtil.sendCrashlyticsException(e,"Exception in stopping the ping service");
        }
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), "pauseAppForStorage", true);
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), "pauseAppForLocation", true);
        if (loader_dialog != null && loader_dialog.isShowing()) {
            // Exit the app when it is paused while the loader is still showing
            AppActivity.onExitApp();
        }
    }

}
