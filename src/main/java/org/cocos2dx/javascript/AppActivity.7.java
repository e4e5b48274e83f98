package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.fenvorio.rummyculture.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.HashMap;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.pojo.GooglePingData;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.CocosUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.DeeplinkHelper;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.ReportUtil;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cocos activity that hosts the popup web view and its buttons, and exposes static entry points
 * that the game script calls to show popups and send analytics events. All popup state lives in
 * static fields shared by every call.
 */
@Instrumented
public class AppActivity extends Cocos2dxActivity {
    static WebView                         webView;
    static RelativeLayout                  m_webLayout;
    static RelativeLayout                  m_internetStatusLayout;
    static TextView                        m_internetStatusText;
    static boolean                         isWebViewShown;
    static String                          toBeEvaluatedJavascript;
    private static Button                  closePopupButton;
    private static Button                  closePopupButton2;
    private static Button                  backButton;
    private static Button                  whiteClosePopupButton;
    private static Button                  imageButton;
    private static String lat;
    private static String lng;
    private static String locationAccuracy;

    private static WebView _reportWebView;
    private static Button _closeButton;

    static String TAG;
    static boolean isDeepLinkAvailable;
    private static String deeplinkData;

    private static boolean webviewExecutionPending;
    private static boolean isNewWidget;
    private static int endXOfClosePopUp;
    private static int endYOfClosePopUp;
    static int webViewType;

    public static String webViewUrlLoading;
    public static boolean webViewLoadFailed;

    public static void sendEventToMixpanelWithoutParameter(String eventName) {
        AppUtil.sendMixpanelEvent(app, eventName);
    }

    public static void sendEventToMixpanelWithParameter(String eventName, String params) {
        JSONObject mixPanelObj = null;
        try {
            if (params != null) {
                mixPanelObj = new JSONObject(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null or malformed params string sends nothing.
        if (mixPanelObj != null) {
            AppUtil.sendMixPanelEventWithData(app, mixPanelObj, eventName);
        }
    }

    public static void sendGAClickEvents(String screenName){
        ServiceDependentUtil.sendGAClickEvents(app,screenName);
    }

    private static String referralUrl;
    private static String referralText;

    public static void shareItem(String url, String text){
        referralUrl=url;
        referralText=text;
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without the storage permission, only the permission request is made (code
                    // 131). No share starts in this call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(app,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            referralIntent("image");
                        } else
                            ActivityCompat.requestPermissions(app, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 131);
                    }
                    else {
                        referralIntent("image");
                    }
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e,"Exception in Appactivity$shareItem");
                }
            }
        });
    }


    public static void setMixPanelSuperProperty(final String field, final String svar, final String condition){
        AppUtil.setMixPanelSuperProperties(app, field, svar, condition);
    }

    @SuppressLint("all")
    public static void sendAppLauncDataToCleverTap(){
        Log.i(TAG,"DEBUGMAN inside sendAppLauncDataToCleverTap");
        String devicedata = new CocosUtil().getDeviceDetailsJson(app,lat,lng,locationAccuracy);
        try {
            // The closing brace is added here, so parsing succeeds only when devicedata is an
            // object left open. A complete object would throw, and the Mixpanel event would be
            // skipped. The CleverTap event below still goes out either way.
            JSONObject userObj = new JSONObject(devicedata + "}");
            String googleID = SharedPreferenceUtil.getValueForKey(Cocos2dxHelper.getActivity().getApplicationContext(), Constants.GOOGLE_ID);
            String facebookID = SharedPreferenceUtil.getValueForKey(Cocos2dxHelper.getActivity().getApplicationContext(), Constants.FACEBOOK_USER_ID);
            if (googleID != null){
                userObj.put("googleID", googleID);
                // Each stored ID is removed once it has been attached, so it goes out with only
                // one launch event.
                SharedPreferenceUtil.removeKey(Cocos2dxHelper.getActivity().getApplicationContext(),Constants.GOOGLE_ID);
            }
            if (facebookID != null){
                userObj.put("facebookID", facebookID);
                SharedPreferenceUtil.removeKey(Cocos2dxHelper.getActivity().getApplicationContext(), Constants.FACEBOOK_USER_ID);
            }
            AppUtil.sendMixPanelEventWithData(app,userObj,"AppLaunchWithData");
        } catch (JSONException e) {
            AppUtil.sendCrashlyticsException(e,"Exception in sending applaunchwithdata to mixpanel");
        }

        String cleverTapData = DeeplinkHelper.getInstance().appendDeeplinkSubFields(devicedata);
        sendCleverTapEventWithData("AppLaunchWithData",cleverTapData);

    }

    public static void sendCleverTapEvent(String eventName){
        AppUtil.cleverTapEvent(eventName, app);
    }

    public static void sendCleverTapEventWithData(String eventName, String jsonString){
        Log.i(TAG,"JsonString is : " + jsonString);
        try {
            // A malformed jsonString is caught and reported, and no event is sent. Gson maps JSON
            // numbers to Double in this map.
            HashMap<String, Object> parameters = GsonInstrumentation.fromJson(new Gson(), jsonString, new TypeToken<HashMap<String, Object>>() {}.getType());
            AppUtil.cleverTapEventWithData(eventName, parameters,app);
        } catch (Exception e) {
            AppUtil.sendCrashlyticsException(e,null);
        }
    }

    public static void sendAppsFlyerEvent(String eventName, String jsonString){
        Log.d(TAG,"DEBUGDEV123 : sending appsflyer event 3");
        // Unlike the CleverTap path, a parse failure here is not caught and reaches the caller.
        HashMap<String, Object> parameters = GsonInstrumentation.fromJson(new Gson(), jsonString, new TypeToken<HashMap<String, Object>>() {}.getType());
        AppUtil.sendAppsFlyerGamePlayEvent(app.getApplicationContext(),eventName,parameters);
        }

    public static void sendAppsFlyerEventWithData(String eventName, String jsonString){
        Log.d(TAG,"DEBUGDEV123 : sending appsflyer event 3");
        HashMap<String, Object> parameters = GsonInstrumentation.fromJson(new Gson(), jsonString, new TypeToken<HashMap<String, Object>>() {}.getType());
        AppUtil.sendAppsFlyerGamePlayEvent(app.getApplicationContext(),eventName,parameters);
    }


    /**
     * Set outside these methods. Every static entry point here except sendDeepLinkData uses it
     * without a null check, so it must be set before the script calls in.
     */
    static AppActivity app;

    /**
     * getActiveNetwork needs API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void sendCTEventForInternetDisconnection(String scene,String socket){

        // Any exception in this block is reported to Crashlytics, and the internetSpeed event is
        // then not sent. This includes an exception from the capability lookup.
        try {
            ConnectivityManager cm = null;
            NetworkInfo activeNetwork = null;
            cm = (ConnectivityManager) (Cocos2dxActivity
                    .getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            activeNetwork = cm.getActiveNetworkInfo();
            double downstreanSpeed=0,upstreamSpeed=0;
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

                ConnectivityManager connectivityManager = (ConnectivityManager) RummyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    int downSpeedKbps = nc.getLinkDownstreamBandwidthKbps(); //Kbps
                    int upSpeedKbps = nc.getLinkUpstreamBandwidthKbps(); //Kbps
                    // Example: 64000 Kbps gives 64000 / 8 / 1000 / 8 = 1.0, sent as "1.0" under
                    // the MBps keys. With no active network, both values stay 0 and are sent as
                    // "0.0".
                    downstreanSpeed = (downSpeedKbps / 8d / 1000d / 8d);
                    upstreamSpeed = (upSpeedKbps / 8d / 1000d / 8d);
                }
            } else {
                Log.i(TAG,"No connection");
            }
            HashMap<String, Object> map = new HashMap<>();

            map.put("upSpeedMBps", String.valueOf(upstreamSpeed));
            map.put("downSpeedMBps", String.valueOf(downstreanSpeed));
            map.put("currentScene", scene);
            map.put("socketURL", socket);
            map.put("SuccessfulGooglePing", GooglePingData.getInstance().getPingSuccessCount());
            map.put("userId", SharedPreferenceUtil.getValueForKey(Cocos2dxActivity.getContext(), Constants.COOKIE_USER_ID));
            AppUtil.cleverTapEventWithData("internetSpeed", map, app);
        } catch (Exception e){
            AppUtil.sendCrashlyticsException(e, null);
        }

    }


    public static void sendSentryEvents(String msg){
        Log.d(TAG,"sending error to sentry");
        ServiceDependentUtil.sendSentryEvents(msg);
    }
    private  void sendDeepLinkEvent(){
        // A null or empty deep link sends nothing. Sub-fields are parsed before the analytics
        // event is sent.
        if(deeplinkData != null && !deeplinkData.equals("")){
            DeeplinkHelper.getInstance().parseDeeplinkForSubFields(deeplinkData);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("deeplink",deeplinkData);
            GkAnalytics.sendAnalyticsEvent(getApplicationContext(), "appDeeplink",null, jsonObject.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
        }
    }

    private void setLocationInSharedPreference(Location location) {
        // Coordinates and accuracy are stored as strings under the plain keys "lat", "lng" and
        // "accuracy".
        SharedPreferenceUtil.addNewKey(RummyApplication.context, "accuracy", String.valueOf(location.getAccuracy()));
        SharedPreferenceUtil.addNewKey(RummyApplication.context, "lat", String.valueOf(location.getLatitude()));
        SharedPreferenceUtil.addNewKey(RummyApplication.context, "lng", String.valueOf(location.getLongitude()));
    }

    public static void sendNewRelicEventWithData(String eventName, String jsonString){
        ServiceDependentUtil.sendNewRelicEventWithData(eventName,jsonString);
    }

    public static void showDailyRewardsWebview(final String url, final int endX, final int endY, final String shouldAnimate,final int mode) {
        endXOfClosePopUp = endX;
        endYOfClosePopUp = endY;
        webViewType = 3;
        Log.d(TAG, "DEBUGDAILYREWARDS: Parameters in showDailyRewardsWebview" + mode +url);
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position and type fields are already updated even when this returns early
                // because no web view exists.
                if (webView == null) return;
                imageButton.setVisibility(View.INVISIBLE);
                Log.i(TAG,"DEBUGMAN storepopup to stack");
                storePopupURLInStack(url,"showWebViewNotificationLarge");
                Log.i(TAG,"DEBUGDAILYREWARDS Inside showWebViewNotificationLarge for dailyRewards");
                whiteClosePopupButton.setVisibility(View.INVISIBLE);
                // Mode 0 is the only mode that shows the close button.
                if(mode == 0)
                closePopupButton.setVisibility(View.VISIBLE);
                else closePopupButton.setVisibility(View.INVISIBLE);
                toBeEvaluatedJavascript = url;
                closePopupButton2.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);

                // 16:9 layer sized to 95% of the window height
                FrameLayout.LayoutParams parentLayer = new FrameLayout.LayoutParams((int)Math.round(app.getWindow().getDecorView().getHeight()*1.7777777777777777*0.95),(int)Math.round(app.getWindow().getDecorView().getHeight()*0.95));
                parentLayer.gravity = Gravity.CENTER;
                m_webLayout.setLayoutParams(parentLayer);
                RelativeLayout.LayoutParams myParams = getWebViewParams(2);
                webView.setLayoutParams(myParams);

                AppActivity.evaluateOrQueueUserAction(toBeEvaluatedJavascript);

                // The layer is made visible only when the animation is requested. Otherwise its
                // current visibility is kept.
                if(shouldAnimate.equals("true")) {
                    AppActivity.webViewOpeningAnimation();
                    m_webLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void showInternetStatusOnWidgets(final String statusText, final boolean isConnected, final boolean isAlternateLayout) {
        // The banner is shown only while a web view popup is open and the banner is not already
        // visible, so repeated calls are ignored.
        if (isWebViewShown) {
            if (m_internetStatusLayout != null && m_internetStatusLayout.getVisibility() != View.VISIBLE) {
                try {
                    app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_internetStatusText.setText(statusText);
                            m_internetStatusText.setLayoutParams(getInternetStatusTextParam(isAlternateLayout, isConnected));
                            Animation pullUp = AnimationUtils.loadAnimation(app, R.anim.pull_up_in);
                            pullUp.setDuration(600L);
                            pullUp.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // once back online, hide the banner and refresh the page
                                    if (isConnected) {
                                        removeInternetStatusOnWidgets(false, true);
                                        // A failed page is reloaded and the flag is cleared. A
                                        // page that loaded is told through the gkconnected event
                                        // instead, so its state is kept.
                                        if (webViewLoadFailed) {
                                            webView.reload();
                                            webViewLoadFailed = false;
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            webView.evaluateJavascript("javascript: window.dispatchEvent(new Event('gkconnected'))", null);
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationStart(Animation animation) {}
                            });
                            m_internetStatusLayout.startAnimation(pullUp);
                            m_internetStatusText.setVisibility(View.VISIBLE);
                            m_internetStatusLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e, "Exception in showInternetStatusOnWidgets");
                }
            }
        }
    }

    public static void showNewWidget(final String url){
        // The practice app opens the URL as web view type 1 and sets none of the widget state
        // below.
        if(LogoActivity.isPracticeApp){
            openWebView("",url,1);
        } else {
            isNewWidget=true;
            // The widget always uses the fixed end point (512, 360) and type 4.
            endXOfClosePopUp = 512;
            endYOfClosePopUp = 360;
            webViewType = 4;
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is stacked before the null check, so it is recorded even when no web
                    // view exists.
                    storePopupURLInStack(url,"showNewWidget");
                    if (webView == null) return;
                    imageButton.setVisibility(View.INVISIBLE);
                    closePopupButton.setVisibility(View.INVISIBLE);
                    closePopupButton2.setVisibility(View.INVISIBLE);
                    whiteClosePopupButton.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams parentLayer = new FrameLayout.LayoutParams(app.getWindow().getDecorView().getWidth(),app.getWindow().getDecorView().getHeight());
                    parentLayer.gravity = Gravity.CENTER;
                    m_webLayout.setLayoutParams(parentLayer);
                    RelativeLayout.LayoutParams myParams = getWebViewParams(2);
                    webView.setLayoutParams(myParams);
                    AppActivity.evaluateOrQueueUserAction(url);
                    // After a failed load, the popup is not shown now. The page is reloaded and
                    // the URL is marked pending, so it can be run once loading finishes.
                    if(webView!=null && webViewLoadFailed){
                        webViewLoadFailed = false;
                        webView.reload();
                        webViewUrlLoading = url;
                        webviewExecutionPending = true;
                    } else {
                        AppActivity.webViewOpeningAnimation();
                        m_webLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public static void showReportProblemPopup() {
        endXOfClosePopUp = 0;
        endYOfClosePopUp = 0;
        webViewType = 6;
        // The views are changed directly, without runOnUiThread, so this must be called on the UI
        // thread. The position and type are reset even when it returns early.
        if (webView == null) return;
        if (_reportWebView != null) {
            _reportWebView.setVisibility(View.INVISIBLE);
            _closeButton.setVisibility(View.INVISIBLE);
        }
        imageButton.setVisibility(View.INVISIBLE);
        closePopupButton.setVisibility(View.INVISIBLE);
        closePopupButton2.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        centerFullWebviewParent();
        RelativeLayout.LayoutParams myParams = getWebViewParams(5);
        webView.setLayoutParams(myParams);
        webView.setVisibility(View.VISIBLE);
        // close button pinned to the top right corner of the webview
        RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(75, 75);
        crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        crossParams.setMargins(0, myParams.topMargin + 20, myParams.rightMargin + 20, 0);
        whiteClosePopupButton.setLayoutParams(crossParams);
        whiteClosePopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reportId = ReportUtil.getCurrentReportId();
                // With no current report, the icon update is skipped, but the popup still closes.
                if (reportId != null) {
                    shouldDrawIcons(reportId, true);
                }
                closeWebViewPopup();
                try {
                    JSONObject mixPanelObj = new JSONObject();
                    mixPanelObj.put("cross", "Cross button");
                    mixPanelObj.put("brandId", 1);
                    mixPanelObj.put("gameVariant", ReportUtil.getCurrentReportVariant());
                    AppUtil.sendMixPanelEventWithData(app, mixPanelObj, "ReportPopupClose");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        whiteClosePopupButton.setVisibility(View.VISIBLE);
        m_webLayout.startAnimation(AnimationUtils.loadAnimation(app, R.anim.dialog_in));
        m_webLayout.setVisibility(View.VISIBLE);
    }

    public static void showWebPopup() {
        // A pending deep link suppresses exactly one promotion popup, then the flag is cleared.
        if (!isDeepLinkAvailable) {
            showWebViewNotification("javascript: gkShowPromotion();", 0, 0);
        } else {
            isDeepLinkAvailable = false;
        }
    }

    /**
     * reportId is concatenated unquoted into the script call, so it must be a valid JavaScript
     * expression, such as a number. A stored report means icons are drawn. When show is true, the
     * icons are turned off without checking the page store. Otherwise the page store is asked.
     */
    public static void shouldDrawIcons(final String reportId, final boolean show) {
        if (ReportUtil.isReportPresent(reportId)) {
            callCocos("webViewInterface.shouldDrawReportIcons("+reportId+",true)");
        } else if(show) {
            callCocos("webViewInterface.shouldDrawReportIcons("+reportId+",false)");
        } else {
            app.runOnUiThread(new Runnable() {
                public void run() {
                    webView.evaluateJavascript(
                            "javascript: window.gkcanvas && window.gkcanvas.store.get('reportProblemAppData:" + reportId + "')",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // evaluateJavascript returns the text "null" when the page has
                                    // no stored entry. Any other value is saved as the report.
                                    if (value.equals("null")) {
                                        callCocos("webViewInterface.shouldDrawReportIcons("+reportId+",false)");
                                    } else {
                                        ReportUtil.saveReport(value);
                                        callCocos("webViewInterface.shouldDrawReportIcons("+reportId+",true)");
                                    }
                                }
                            }
                    );
                }
            });
        }
    }

    public static void sendDeepLinkData(final String rummyDeepLinkData) {
        if(app!=null){
            // Script evaluation is posted to the GL thread, where the Cocos script engine runs,
            // not the UI thread.
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onDeepLinkData(' "+ escapeJsString(rummyDeepLinkData)+ "')");
                }
            });
        }
    }

    /**
     * Makes a value safe to embed in a single-quoted JavaScript literal. Backslash is escaped
     * first in the same pass, so the escapes added for quotes are not doubled. A null value
     * becomes the text "null".
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
