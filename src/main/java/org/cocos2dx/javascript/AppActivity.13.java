package org.cocos2dx.javascript;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.juspay.services.HyperServices;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.HypeSDKUtilis;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AppActivity extends Cocos2dxActivity {
    static String TAG;

    private static HyperServices hyper;

    private static boolean hyperInitSuccess = false;

    static AppActivity app;

    static WebView webView;
    public static String authToken;
    static String apiBaseUrl;

    static RelativeLayout m_webLayout;
    static String currentUrl;

    static private boolean webviewExecutionPending = false;

    private static ObjectMapper objectMapper;

    // WebView Helper variables ---> start
    public static String webViewUrlLoading;
    public static boolean webViewLoadFailed = false;
    private static AppEventsLogger fbEventLogger;

    //this will be true while a cards transaction is performed with juspay
    public static boolean isCardsTransaction = false;

    private static JSONObject juspaySafePayload;
    private boolean juspaySafeTransactionLive = false;

    private String mCM;

    private ValueCallback mUM;
    private ValueCallback<Uri[]> mUMA;

    public void sendClevertapEventForCameraPermission(String event) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidCameraPermission", prodViewedAction, Cocos2dxHelper.getActivity());
    }

    public void sendClevertapEventForLocationPermission(String event) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lat");
        SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lng");
        prodViewedAction.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidLocationPermission", prodViewedAction, Cocos2dxHelper.getActivity());
    }

    public void sendClevertapEventForStoragePermission(String event) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidStoragePermission", prodViewedAction, Cocos2dxHelper.getActivity());
    }

    public static void sendGAClickEvents(String action,String responseData) throws IOException {
        ServiceDependentUtil.sendGAClickEvents(app,action,responseData);
    }

    public static void processFBPixelsEvents(String eventName, String value) throws IOException {
        Map<String, String> productApiMap = getObjectMapper().readValue(value, Map.class);
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : productApiMap.entrySet()){
            params.putString(entry.getKey(), entry.getValue());
        }
        fbEventLogger.logEvent(eventName, params);
    }

    public static void sendGAClickEvents(String action,Map<String,String> responseData)  {
        ServiceDependentUtil.sendGAClickEvents(app, action, responseData);
    }

    public static void processFBPixelsEvents(String eventName, Map<String,String> productApiMap) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : productApiMap.entrySet()){
            params.putString(entry.getKey(), entry.getValue());
        }
        fbEventLogger.logEvent(eventName, params);
    }

    private void addKeyBoardListener() {
    }

    private class MyWebChromeClient extends WebChromeClient {
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;
        private CustomViewCallback mCustomViewCallback;
        private View mCustomView;

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                if (mCustomView == null) {
                    return null;
                }else {
                    return BitmapFactoryInstrumentation.decodeResource(AppActivity.this.getApplicationContext().getResources(), R.drawable.default_video_poster_onyx);
                }
            } catch (Exception e) {
                AppUtil.sendCrashlyticsException(e, null);
                return null;
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
                this.mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                setRequestedOrientation(this.mOriginalOrientation);
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
            } catch (Exception exception) {
                AppUtil.sendCrashlyticsException(exception, null);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                this.mCustomView = view;
                this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = getRequestedOrientation();
                this.mCustomViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView
                        , new FrameLayout.LayoutParams(-1, -1));
                // immersive fullscreen with hidden navigation and stable layout
                getWindow().getDecorView().setSystemUiVisibility(3846);
            } catch (Exception exception) {
                AppUtil.sendCrashlyticsException(exception, null);
            }
        }

        //---upload file
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mUMA != null) {
                mUMA.onReceiveValue(null);
            }
            mUMA = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCM);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Image file creation failed", ex);
                }
                if (photoFile != null) {
                    mCM = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, 1);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUM = uploadMsg;
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            target.setType("*/*");
            startActivityForResult(Intent.createChooser(target, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUM = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUM = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"), 1);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
            if (currentUrl.contains("#")) {
                String[] parts = currentUrl.split("#");
                currentUrl = parts[0];
            }
            if (webViewUrlLoading != null) {
                String afterUrlLoadAction = webViewUrlLoading + "";
                if (afterUrlLoadAction.equals("onLoadInitialUrl")) {
                    app.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onLoadInitialUrl()");
                        }
                    });
                } else {
                    final long startTime = new Date().getTime();
                    webView.evaluateJavascript(afterUrlLoadAction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.d(TAG, ">>>>>>::ERROR-afterUrlAction::" + (new Date().getTime() - startTime));
                        }
                    });
                    if (webviewExecutionPending && m_webLayout.getVisibility() != View.VISIBLE) {
                        webViewOpeningAnimation();
                        m_webLayout.setVisibility(View.VISIBLE);
                        webviewExecutionPending = false;
                    }
                }
                webViewUrlLoading = null;
            }
            handleHeader(false);
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request != null && request.getUrl() != null && request.getUrl().getPath() != null
                    && request.getUrl().getPath().contains("lobby/android")) {
                // Handle network connectivity issues for the lobby page
                webViewLoadFailed = true;
                scheduleWebviewReload(view);
            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "URL change detected: Inside shouldOverrideUrlLoading " + isCardsTransaction + url + hyperInitSuccess);
            if (url.startsWith("mailto:") || url.startsWith("whatsapp:") || url.startsWith("sms:")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e, null);
                }
            } else if (url.contains("juspay.in") && isCardsTransaction) {
                isCardsTransaction = false;
                Log.d(TAG, "URL change detected: " + url + hyperInitSuccess);
                try {
                    juspaySafePayload.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LinkedHashMap<String, Object> map;
                Log.d(TAG, "URL change detected. juspaySafePayloadobject: " + juspaySafePayload.toString());
                try {
                    map = (LinkedHashMap<String, Object>) getObjectMapper().readValue(juspaySafePayload.toString(), Map.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, ">>>>>> invalid juspaySafePayload :::" + juspaySafePayload.toString());
                    AppUtil.sendCrashlyticsException(e, "Exception in juspaySafe transaction");
                    return false;
                }
                if (hyperInitSuccess) {
                    hyper.process(HypeSDKUtilis.createHyperSDKRequest(getContext(), map));
                    juspaySafeTransactionLive = true;
                }
            } else {
                if (!currentUrl.equals(url)) {
                    currentUrl = url;
                    handleHeader(false);

                }
                view.loadUrl(url);
            }
            return true;
        }
    }

    public class JavaScriptInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void callback(int key, String arg) {
            for (CallbackEnums item : CallbackEnums.values()) {
                if (item.getValue() == key ) {
                    app.respondOnCallback(item, arg);
                }
            }
        }

        @JavascriptInterface
        public void callback(int key) {
            for (CallbackEnums item : CallbackEnums.values()) {
                if (item.getValue() == key ) {
                    app.respondOnCallback(item, null);
                }
            }
        }

        @JavascriptInterface
        public String getApiBaseUrl() {
            return apiBaseUrl;
        }
        @JavascriptInterface
        public String getAppVersion() {
            return AppActivity.getAppVersion();
        }
        @JavascriptInterface
        public String getAuthToken() {
            return authToken;
        }
    }

    // callback ids sent from the web page through JavaScriptInterface
    private enum CallbackEnums {
        SHOWPOPUP(-1),
        SHOWGENERICPOPUP(-2),
        HYPERSDK(-3),
        GAMETABLE_WIDGETS(-4),
        REPORT_PREVIEW(-5),
        SUBMIT_REPORT(-6),
        LOGOUT(1),
        ADDCASHSUCCESS(2),
        ADDCASHFAILURE(3),
        SHOWADDCASH(4),
        WIDGETURLLOADED(5),
        BONUS_VIEW(6),
        PROFILE_VIEW(7),
        REFERRAL_VIEW(8),
        CLUB_VIEW(9),
        TOURNAMENT_VIEW(10),
        CASH_GAME_VIEW(11),
        PRACTICE_GAME_VIEW(12),
        VERIFY_MOBILE_SUCCESS(13),
        ON_EVENT_CALLBACK(14),
        CT_EVENT_CALLBACK(15),
        CLOSE_DAILY_REWARDS(18),
        VERIFY_MOBILE_DAILY_REWARDS(19),
        SHOW_DAILY_REWARDS_AFTER_VERIFY_MOBILE(20),
        REFRESH_DAILY_REWARDS(21),
        OPEN_DEALS_CASH(22),
        UPDATE_TOURNAMENT_STATUS(23),
        CREATE_POPUP_FOR_WIDGET(24),
        CHECK_FB_MESSAGING_PERMISSION(31),
        CLOSE_WEB_VIEW(34),
        SHOW_POPUP_FROM_STACK(35),
        REQUEST_FB_MESSAGING_PERMISSION(32),
        SHARE_VIA(33),
        LOYALTY(36),
        OPEN_DIALER_INTENT(40),
        OPEN_EMAIL_INTENT (41),
        OPEN_BROWSER(42),
        IS_PERMISSION_AVAILABLE(43),
        REQUEST_CONTACT_PERMISSION(44),
        GET_CONTACTS(45),
        OPEN_WHATSAPP_NUMBER(46),
        OPEN_APP_SETTINGS(47),
        OPEN_POINTS_PRACTICE(48),
        OPEN_POOL101_PRACTICE(49),
        OPEN_DEALS_PRACTICE(50),
        OPEN_POOL201_PRACTICE(51),
        OPEN_POINTS_CASH(52),
        OPEN_POOL101_CASH(53),
        OPEN_DEALS_CASH_1(54),
        OPEN_POOL201_CASH(55),
        CHECK_CAMERA_PERMISSION(56),
        ASK_CAMERA_PERMISSION(57),
        OPEN_DEEPLINK(58),
        CHECK_LOCATION_PERMISSION(59),
        ASK_LOCATION_PERMISSION(60),
        START_PERFORMANCE_MONITORING(61),
        STOP_PERFORMANCE_MONITORING(62),
        OPEN_TOURNAMENT_DETAILS(63),
        CHECK_PHONE_PERMISSION(64),
        ASK_PHONE_PERMISSION(65),
        CHECK_UPI_APPS(66),
        GO_TO_UPI_APP(67),
        JOIN_GAME_AFTER_SAVING_DISPLAY_NAME(68),
        OPEN_NEW_PORTRAIT_WEB_VIEW(69),
        SHARE_VIA_WHATSAPP_WITH_IMAGE(70),
        CALENDAR_REQUEST(71),
        ADD_CASH_ON_GAME_TABLE(72),
        DIALOG_OUT(73),
        JUSPAY_SAFE(74),
        ADDCASHSUCCESS_WITHOUT_WEBVIEW_CLOSE(75);

        private final int value;
        private CallbackEnums(int value){
            this.value = value;
        }
        int getValue() {
            return value;
        }
    }
}
