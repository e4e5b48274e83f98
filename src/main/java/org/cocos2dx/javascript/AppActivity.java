package org.cocos2dx.javascript;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.picasso.Target;
import in.juspay.services.HyperServices;
import java.util.ArrayList;
import java.util.HashMap;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.javascript.utils.ToastHelper;
import org.cocos2dx.javascript.utils.TransparentProgressDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    private static final String APP_DEEPLINK = "appDeeplink";
    private static final int FCR = 1;
    public static final int REQUEST_CHECK_SETTINGS = 2;
    public static final String LOCATION_PREFS_FIRST_TIME_KEY = "location_permission_first_time";
    public static final String CAMERA_PREFS_FIRST_TIME_KEY = "camera_permission_first_time";
    public static final String PHONE_PREFS_FIRST_TIME_KEY = "phone_permission_first_time";
    public static final String CALENDAR_PREFS_FIRST_TIME_KEY = "calendar_permission_first_time";
    static String TAG;
    static boolean isWebViewShown = false;
    static Boolean isAuthRequest = true;
    static Boolean isFirstPageRequest = false;
    public static String authToken = null;
    static String apiBaseUrl = null;
    static TextView backButtonText;
    static ImageView errorImage;
    static ImageView tickImage;
    static Button m_backButton;
    static RelativeLayout m_webLayout;
    static RelativeLayout m_internetStatusLayout;
    static TextView m_internetStatusText;
    static ImageView m_imageView;
    static LinearLayout m_topLayout;
    static ImageView m_internetStatusStripGreen;
    static ImageView m_internetStatusStripGrey;
    static AppActivity app;
    static WebView webView;
    static String widgetUrl = null;
    static String currentUrl = null;
    static boolean widgetUrlLoadingFinished = false;
    static boolean isDeepLinkAvailable = false;
    static boolean javascriptEvaluationError = false;
    static String toBeEvaluatedJavascript;
    private boolean showKeyBoardCalled = false;
    private static TransparentProgressDialog loader_dialog;
    private static LinearLayout.LayoutParams imageViewParams;
    private static LinearLayout.LayoutParams webViewParams;
    private static LinearLayout backgroundLayout;
    private static ImageView backGroundImage;
    private static Button imageButton;
    private static Button backButton;
    private static Button closePopupButton;
    private static Button _closeButton;
    private static WebView _reportWebView;
    private static Button closePopupButton2;
    private static String lat;
    private static String lng;
    private static String locationAccuracy;
    private static ProgressDialog dialog;
    private static JSONObject juspaySafePayload;
    private boolean juspaySafeTransactionLive = false;
    private static CleverTapAPI cleverTapDefaultInstance;
    static AppActivity activityApp;
    public static Target target;
    private static ArrayList<Target> picassoTargetsList = new ArrayList<>();
    private static Vibrator v;
    private static int webviewReloadCount = 0;
    private static boolean webviewExecutionPending = false;
    private static Boolean accessCalendarFromWidget = false;
    private static Boolean openSettingsReqFromWidget = false;
    private static Boolean openSettingsReqFromApp = false;
    private static boolean isNewWidget = false;
    private static String isPhonePermAskedFromApp;
    public static String islocPermAskedFromApp;
    private static Button whiteClosePopupButton;
    private static int endXOfClosePopUp = 0;
    private static int endYOfClosePopUp = 0;
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static Boolean showBackPopup = false;
    static int webViewType = 0;
    public static String webViewUrlLoading = null;
    public static boolean webViewLoadFailed = false;
    public static boolean toggleHeaderCalled = false;
    public static final int headerHeight = (int) (Resources.getSystem().getDisplayMetrics().ydpi / 3.35f);
    public static boolean isCardsTransaction = false;
    private static boolean hyperInit = false;
    private static boolean hyperInitSuccess = false;
    private static HyperServices hyper;
    private static ArrayList<String> walletTxnData = new ArrayList<>();
    private static AppEventsLogger fbEventLogger;
    private static String referralUrl = null;
    private static String referralText = null;
    private static Target referralTarget = null;
    private static String popupLocation = null;
    private static String deeplinkData;

    JavaScriptInterface JSInterface;
    public CallbackManager callbackmanager;
    Cocos2dxGLSurfaceView glSurfaceView;
    private LocationManager locationManager;
    private PackageManager pm;
    private ValueCallback<Uri[]> mUMA;
    private ValueCallback mUM;
    private Bitmap snapshotBitmap;
    private String mCM;
    private HashMap<String, String> referralLinks = new HashMap<>();
    private View rootLayout;
    private boolean keyboardListenersAttached = false;

    // Forwards in-app popup broadcasts to the Cocos JS layer
    private BroadcastReceiver myInAppBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String data = toJsonLiteral(intent.getStringExtra("data"));
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.receivePopupBroadcast(" + data + ")");
                }
            });
        }
    };

    // Detects the soft keyboard by comparing the visible frame with the root view height
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                Rect visibleFrame = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
                int rootHeight = rootLayout.getRootView().getHeight();
                int rootWidth = rootLayout.getRootView().getWidth();
                int keyboardHeight = rootHeight - visibleFrame.bottom;
                int webViewWidth = 0;
                if (webView != null) {
                    webViewWidth = webView.getWidth();
                }
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppActivity.this);
                if (keyboardHeight <= 100) {
                    onHideKeyboard(webViewWidth, rootWidth);
                    broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
                } else {
                    onShowKeyboard(keyboardHeight, rootHeight);
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    broadcastManager.sendBroadcast(intent);
                }
            } catch (Exception e) {
                AppUtil.sendCrashlyticsException(e, null);
            }
        }
    };

    private static String toJsonLiteral(String data) {
        if (data == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
                return String.valueOf(value);
            }
            return JSONObject.quote(String.valueOf(value));
        } catch (JSONException e) {
            return JSONObject.quote(data);
        }
    }

    private static void addListenerToAnimation(Animation animation, final boolean shown) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isWebViewShown = shown;
            }
        });

    }

    private void addreferralLinks(String key, String link) {
        if (referralLinks.size() >= 4) {
            return;
        }
        referralLinks.put(key, link);
        if (referralLinks.size() == 5) {
            Log.d("INVITE LINKS ", toBeEvaluatedJavascript);
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    System.out.println(value);
                                }
                            });
                        } else {
                            webView.loadUrl(toBeEvaluatedJavascript);
                        }
                    } catch (Exception e) {
                        AppUtil.sendCrashlyticsException(e, "Exception in addreferralLinks");
                    }
                }
            });
        }
    }

    private void alertAskForWhenNeverShowAgainSelected() {
        new AlertDialog.Builder(this).setTitle(Constants.PERMISSION_SEEKING_HEADER).setInverseBackgroundForced(true)
                .setMessage(Constants.PERMISSION_NEVER_ASK_REQUEST_MESSAGE)
                .setPositiveButton(Constants.PROCEED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).show();
    }

    private void alertDialogBeforeSettingsPage(String message) {
        new AlertDialog.Builder(this, 4).setTitle(Constants.PERMISSION_SEEKING_HEADER).setMessage(message)
                .setCancelable(false).setPositiveButton(Constants.PROCEED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).show();
    }

    private static boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void askCameraPermission() {
        if (!checkCameraPermission()) {
            String[] permissions = {"android.permission.CAMERA"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getInstance(), permissions, 1121);
            }
        }
    }

    public static void askForCalendarPermission() {
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), CALENDAR_PREFS_FIRST_TIME_KEY, "true");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(app, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(app, "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(app, "android.permission.WRITE_CALENDAR")) {
                ActivityCompat.requestPermissions(app,
                        new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"}, 130);
            } else {
                ActivityCompat.requestPermissions(app,
                        new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"}, 130);
            }
        }
    }

    private void askForCameraPermissions() {
        Log.d(TAG, "alertAskForPermission");
        new AlertDialog.Builder(this).setTitle(Constants.PERMISSION_SEEKING_HEADER).setInverseBackgroundForced(true)
                .setMessage(Constants.CAMERA_PERMISSION_MESSAGE)
                .setPositiveButton(Constants.PROCEED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        askCameraPermission();
                    }
                }).show();
    }

    public static void askForLocationPermission(String islocPermAskedFromApp) {
        AppActivity.islocPermAskedFromApp = islocPermAskedFromApp;
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), LOCATION_PREFS_FIRST_TIME_KEY, "true");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(app, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(app, "android.permission.ACCESS_FINE_LOCATION")) {
                    ActivityCompat.requestPermissions(app, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 128);
                } else {
                    ActivityCompat.requestPermissions(app, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 128);
                }
            } else {
                app.fetchLocationFromGps();
            }
        } else {
            app.fetchLocationFromGps();
        }
    }

    public static void askForPhonePermission(String isPhonePermAskedFromApp) {
        AppActivity.isPhonePermAskedFromApp = isPhonePermAskedFromApp;
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), PHONE_PREFS_FIRST_TIME_KEY, "true");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(app, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(app, "android.permission.READ_PHONE_STATE")) {
                    ActivityCompat.requestPermissions(app, new String[]{"android.permission.READ_PHONE_STATE"}, 129);
                } else {
                    ActivityCompat.requestPermissions(app, new String[]{"android.permission.READ_PHONE_STATE"}, 129);
                }
            } else {
                app.collectDeviceInfo();
            }
        } else {
            app.collectDeviceInfo();
        }
    }

    public static void askForStoragePermissionAndTakeScreenshot() {
        // Permission was asked before and denied permanently: send the user to the app settings page
        if (!ActivityCompat.shouldShowRequestPermissionRationale(app, "android.permission.WRITE_EXTERNAL_STORAGE")
                && SharedPreferenceUtil.getValueForKey(app.getApplicationContext(),
                Constants.STORAGE_PREFS_FIRST_TIME_KEY) != null) {
            try {
                SharedPreferenceUtil.addNewKey(app.getApplicationContext(), "onPauseForStorage", Boolean.valueOf(true));
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", app.getPackageName(), null));
                app.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                ToastHelper.showMessageAsToast("Please provide storage permission!", Cocos2dxHelper.getActivity(), true,
                        null, null);
            }
        } else {
            ActivityCompat.requestPermissions(app, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1122);
        }
    }

    private static void callCocos(final String script) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void callJSMethod(final String name) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("asyncImageLoader.emojiLoadCompleted(' " + name + "')");
            }
        });
    }

    public static void callJSMethodForPlistDownload(final String name) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("asyncImageLoader.plistLoadCompleted(' " + name + "')");
            }
        });
    }

    public static void callWidgetFunction(String functionName, String args) {
        toBeEvaluatedJavascript = "javascript: " + functionName + "(" + args + ");";
        if (webView == null) {
            AppUtil.sendCrashlyticsException(new RuntimeException("Exception in callWidgetFunction"),
                    "Exception in executing tobeEvaluteJavascript= " + toBeEvaluatedJavascript);
            return;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        System.out.println(value);
                    }
                });
            }
        });
    }

    // Centers the web layout using landscape dimensions regardless of the current orientation
    public static void centerFullWebviewParent() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        FrameLayout.LayoutParams params;
        if (widthPixels > heightPixels) {
            params = new FrameLayout.LayoutParams(widthPixels, heightPixels);
        } else {
            params = new FrameLayout.LayoutParams(heightPixels, widthPixels);
        }
        params.gravity = 17;
        m_webLayout.setLayoutParams(params);
    }

    public static void checkAndCloseWebview(String location) {
        if (location != null && location.length() > 0) {
            String currentLocation = popupLocation;
            if (currentLocation != null && currentLocation.length() > 0 && !location.equals(popupLocation)) {
                popupLocation = null;
                closeWebViewPopup();
            }
        }
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callback(final int enumOrdinal) {
            for (CallbackEnums option : CallbackEnums.values())
                if (option.getCode() == enumOrdinal)
                    app.respondOnCallback(option, null);
        }

        @JavascriptInterface
        public void callback(final int enumOrdinal, final String data) {
            for (CallbackEnums option : CallbackEnums.values())
                if (option.getCode() == enumOrdinal)
                    app.respondOnCallback(option, data);
        }

        @JavascriptInterface
        public String getAuthToken() {
            return authToken;
        }

        @JavascriptInterface
        public String getAppVersion() {
            return AppActivity.getAppVersion();
        }

        @JavascriptInterface
        public String getApiBaseUrl() {
            return apiBaseUrl;
        }

    }

}
