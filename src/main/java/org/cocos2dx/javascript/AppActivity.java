package org.cocos2dx.javascript;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES31;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import in.fenvorio.analytics_client.SharedPrefUtil;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.juspay.services.HyperServices;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.activities.WebviewActivity;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.network.GkEncoding;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.GooglePingData;
import org.cocos2dx.javascript.services.PingService;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.CocosUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.DeeplinkHelper;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.HypeSDKUtilis;
import org.cocos2dx.javascript.utils.ReportUtil;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Build.VERSION.SDK_INT;

/**
 * Main Cocos2d-x activity. Most members are static and reach the live instance through app, so
 * they assume an instance has already been created.
 * Cocos activity that hosts the popup web view and its buttons, and exposes static entry points
 * that the game script calls to show popups and send analytics events. All popup state lives in
 * static fields shared by every call.
 * Receives the results of every runtime permission request this activity makes, told apart by
 * request code, and reports each outcome to the script layer as "true", "false" or "forceFalse".
 * "forceFalse" means the permission was denied and no rationale can be shown, so the system will
 * not prompt again.
 */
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
    /**
     * Set outside these methods. Every static entry point here except sendDeepLinkData uses it
     * without a null check, so it must be set before the script calls in.
     */
    static AppActivity app;
    static WebView webView;
    static String widgetUrl = null;
    static String currentUrl = null;
    static boolean widgetUrlLoadingFinished = false;
    static boolean isDeepLinkAvailable = false;
    static boolean javascriptEvaluationError = false;
    /**
     * Shared by all popup variants; holds the script most recently shown.
     */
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
    // Location parameters
    private static String lat;
    private static String lng;
    private static String locationAccuracy;
    private static ProgressDialog dialog;
    private static JSONObject juspaySafePayload;
    private boolean juspaySafeTransactionLive = false;
    private static CleverTapAPI cleverTapDefaultInstance;
    static AppActivity activityApp;
    public static Target target;
    /**
     * Picasso holds a Target only weakly. Keeping targets here keeps them alive until their bitmap
     * arrives. The list is cleared once it reaches 100 entries.
     */
    private static ArrayList<Target> picassoTargetsList = new ArrayList<>();
    private static Vibrator vibrator;
    private static int webviewReloadCount = 0;
    private static boolean webviewExecutionPending = false;
    /**
     * One-shot flag for calendar results: when true, the result goes to the widget and the flag is
     * cleared, so the next request goes to the script layer unless the flag is set again.
     */
    private static Boolean accessCalendarFromWidget = false;
    private static Boolean openSettingsReqFromWidget = false;
    private static Boolean openSettingsReqFromApp = false;
    private static boolean isNewWidget = false;
    /**
     * Compared with "true" to choose where the phone result goes: the webViewInterface script when
     * it is "true", callWidgetFunction otherwise.
     */
    private static String isPhonePermAskedFromApp;
    /**
     * Compared with "true" to choose where the location result goes, in the same way as the phone
     * flag.
     */
    public static String islocPermAskedFromApp;
    private static Button whiteClosePopupButton;
    private static int endXOfClosePopUp = 0;
    private static int endYOfClosePopUp = 0;
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static Boolean showBackPopup = false;
    // Kind of webview currently shown; decides how the layout reacts to the keyboard
    static int webViewType = 0;
    /**
     * A non-null value means a page load is pending. It also holds the latest script queued by
     * evaluateOrQueueUserAction.
     */
    public static String webViewUrlLoading = null;
    public static boolean webViewLoadFailed = false;
    public static boolean toggleHeaderCalled = false;
    public static final int headerHeight = (int) (Resources.getSystem().getDisplayMetrics().ydpi / 3.35f);
    //this will be true while a cards transaction is performed with juspay
    public static boolean isCardsTransaction = false;
    // Hypersdk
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
    // The page the web view last started, or was sent to by a link; read on the bridge's thread
    private volatile String bridgePageUrl;
    public CallbackManager callbackmanager;
    Cocos2dxGLSurfaceView glSurfaceView;
    private LocationManager locationManager;
    private PackageManager pm;
    private ValueCallback<Uri[]> uploadMessages;
    private ValueCallback uploadMessage;
    private Bitmap snapshotBitmap;
    private String cameraPhotoPath;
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
            JSONTokener tokener = new JSONTokener(data);
            Object value = tokener.nextValue();
            // Plain text is read only up to a delimiter; text not read whole is quoted whole.
            if (tokener.nextClean() != 0) {
                return JSONObject.quote(data);
            }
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
        if (referralLinks.size() == 4) {
            Log.d("INVITE LINKS ", String.valueOf(toBeEvaluatedJavascript));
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
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(Constants.PERMISSION_SEEKING_HEADER).setMessage(message)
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
        // The runnable runs this call's script, even if another call replaces the shared one first.
        final String script = toBeEvaluatedJavascript;
        if (webView == null) {
            AppUtil.sendCrashlyticsException(new RuntimeException("Exception in callWidgetFunction"),
                    "Exception in executing tobeEvaluteJavascript= " + toBeEvaluatedJavascript);
            return;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, new ValueCallback<String>() {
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
        params.gravity = Gravity.CENTER;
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

    /**
     * Requests storage permission with code 126, or opens the joined saved game once it is
     * granted. Below API 23 a missing permission does nothing.
     */
    public static void checkPermissionAndJoinExistingGame() {
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            if (Build.VERSION.SDK_INT >= 23) {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial. The absent first-time key tells the two cases apart,
                // so the dialog is still shown the first time.
                if (ActivityCompat.shouldShowRequestPermissionRationale(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) || SharedPreferenceUtil.getValueForKey(app.getApplicationContext(),Constants.STORAGE_PREFS_FIRST_TIME_KEY) == null) {
                    ActivityCompat.requestPermissions(app, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 126);
                } else {
                    // Permission was permanently denied: send the user to the app's settings screen
                    try{
                        // This flag is stored before the user leaves for the settings screen.
                        SharedPreferenceUtil.addNewKey(app.getApplicationContext(),"onPauseForStorage", true);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", app.getPackageName(), null);
                        intent.setData(uri);
                        app.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG,e.getMessage());
                    }
                }
            }
        } else {
            // Script evaluation must run on the GL thread, where the JavaScript engine runs.
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\")");
                }
            });

        }

    }

    /**
     * Maps the action to request code 125, 126 or 127. A null or unknown action requests nothing.
     */
    public static void checkPermissionAndJoinGame(final String action) {
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(app,Manifest.permission.WRITE_EXTERNAL_STORAGE) || SharedPreferenceUtil.getValueForKey(app.getApplicationContext(),Constants.STORAGE_PREFS_FIRST_TIME_KEY) == null) {

                    if (action != null && action.equals("joinNewGame")) {

                        ActivityCompat.requestPermissions(app, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 125);
                    } else if(action != null && action.equals("joinExistingGame")) {
                        ActivityCompat.requestPermissions(app, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 126);
                    } else if(action != null && action.equals("joinTournament")) {
                        ActivityCompat.requestPermissions(app, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 127);
                    }
                } else {
                    // Permission was permanently denied: send the user to the app's settings screen
                    try{
                        SharedPreferenceUtil.addNewKey(app.getApplicationContext(),"onPauseForStorage", true);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", app.getPackageName(), null);
                        intent.setData(uri);
                        app.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG,e.getMessage());
                    }
                }
            }
        } else {
            // When permission is already granted, the join reaches the script as a granted request
            // does (125, 126, 127). A null or unknown action returns without effect.
            final String gameType = "joinNewGame".equals(action) ? "newGame" : "joinExistingGame".equals(action) ? "existingGame"
                    : "joinTournament".equals(action) ? "tournament" : null;
            if (gameType != null) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\",\"" + gameType + "\")");
                    }
                });
            }

        }

    }

    public static void cleverTapProfileUpdate(String jsonProfile) {
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        HashMap<String,Object> profile = GsonInstrumentation.fromJson(new Gson(), jsonProfile, type);
        Log.d(TAG,"<< clever appactivity init = "+profile.toString());
        AppUtil.cleverTapProfileUpdate(profile,app);
    }

    /**
     * Shrinks the layout toward its centre, slides it by the stored end offsets and fades it out
     * over 500 ms. The "true" argument makes the three animations share one interpolator.
     */
    public static void closeWebViewAnimation() {

        AnimationSet animation = new AnimationSet(true);
        Animation scale
                = new ScaleAnimation(
                1.0f, 0.0f, // Start and end values for the X axis scaling
                1.0f, 0.0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

        Animation translate
                = new TranslateAnimation(
                0.0f, endXOfClosePopUp, 0.0f, endYOfClosePopUp);

        Animation fadeScale = new AlphaAnimation(1.0f, 0.0f);

        animation.addAnimation(scale);
        animation.addAnimation(translate);
        animation.addAnimation(fadeScale);

        // Set duration to 500 milliseconds
        animation.setDuration(500);

        // startAnimation returns at once, so the layout is marked hidden before the animation
        // ends.
        m_webLayout.startAnimation(animation);
        isWebViewShown = false;
        removeInternetStatusOnWidgets(false, false);
    }

    public static void closeWebViewFromJs() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    public static void closeWebViewPopup() {
        // The script is kept in a static field that the UI-thread runnable reads later.
        webViewType = 0;
        toBeEvaluatedJavascript = "javascript: gkCloseRightSideBar();";

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // evaluateJavascript exists only from KITKAT. On that path, closing waits
                    // until the page has run the script. The loadUrl fallback closes without
                    // waiting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                System.out.println(s);
                                closeWebViewPopupAndReload();
                            }
                        });

                    } else {
                        webView.loadUrl(toBeEvaluatedJavascript);
                        closeWebViewPopupAndReload();
                    }
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e, "Exception in closeWebViewPopup");
                }

            }
        });

    }

    /**
     * Must be called on the UI thread because it touches views. Only the overlay removal is posted
     * to the GL thread.
     */
    public static void closeWebViewPopupAndReload() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.removeOverLay()");
            }
        });
        closeWebViewAnimation();
        m_webLayout.setVisibility(View.GONE);
        Log.i(TAG,"inside closeWebViewPopup() : "+widgetUrl);
        // The widget page is reloaded only when it differs from the current page, so the same URL
        // is not loaded twice.
        if (AppActivity.widgetUrl != null && !AppActivity.widgetUrl.equals(AppActivity.currentUrl)) {
            if (AppActivity.webView != null) {
                AppActivity.webView.loadUrl(AppActivity.widgetUrl);
                AppActivity.webViewUrlLoading = ";";
            }
        }
    }

    /**
     * Returns silently when no web view exists yet. Otherwise the script runs on the UI thread,
     * which WebView requires.
     */
    public static void closeWidget(final String javaScript) {
        if(webView == null){
            return;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            System.out.println(s);
                        }
                    });
                } else {
                    webView.loadUrl(javaScript);
                }
            }
        });

    }

    private File createImageFile() throws IOException {
        // The name follows "img_yyyyMMdd_HHmmss_" in the default time zone. createTempFile adds
        // random characters before ".jpg", so two calls in the same second still get distinct
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        // createTempFile throws IOException when this directory is missing or not writable.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    private void collectDeviceInfo() {
        fetchImeiId();
        fetchAndroidId();
        fetchGAId();
    }

    /**
     * Falls back to this activity when the static reference is unset, so a non-null activity is
     * always passed on.
     */
    private void createLocationRequest(){
        if(app == null){
            app = this;
        }
        ServiceDependentUtil.createLocationRequest(app);
    }

    private static final int MAX_CLICK_DURATION = 200; // ms

    private void createView() {

        backGroundImage = new ImageView(this);
        ImageView logoImage = new ImageView(this);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);

        Matrix matrix = new Matrix();
        matrix.postRotate(-90);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Bitmap bmpOriginal;


        if(LogoActivity.isPracticeApp){
            bmpOriginal = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.loadinglobby_practice);
        }else {
            bmpOriginal = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.loadinglobby);
        }

        Bitmap bmpRotated = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight(), matrix, true);

        backGroundImage.setScaleType(ImageView.ScaleType.CENTER);
        backGroundImage.setImageBitmap(bmpRotated);
        backGroundImage.setBackgroundColor(getResources().getColor(R.color.splash_background));

        RelativeLayout.LayoutParams rillImageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams rcImageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams backgroundImageLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backgroundImageLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        int deviceWidth = getWindow().getAttributes().width / 2;
        int deviceHeight = (int) (getWindow().getAttributes().height * (0));
        logoImage.setX(deviceWidth);
        logoImage.setY(deviceHeight);


        addContentView(backGroundImage, rillImageLayoutParam);

        // Poster Image Container
        backgroundLayout = new LinearLayout(this);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams backgroundLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(backgroundLayoutParam);

        ImageView tmp1 = new ImageView(this);
        Log.d(TAG, "???? asse = " + width);
        tmp1.setY((width) / 20);


        ViewGroup.LayoutParams head_wrapViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tmp1.setLayoutParams(head_wrapViewParams);


        addContentView(backgroundLayout, rillImageLayoutParam);

        if(Cocos2dxHelper.getActivity() != null && Cocos2dxActivity.getContext() != null) {
            try {
             loader_dialog = new TransparentProgressDialog(Cocos2dxActivity.getContext(), R.drawable.loadingchips);
             loader_dialog.getWindow().setDimAmount(0); // to make loader's background transparent
             loader_dialog.show();
            }
            catch (Exception exp){
                Log.d(TAG , "Exception = " + exp.getMessage());
                Toast.makeText(Cocos2dxHelper.getActivity() , "Loading..." , Toast.LENGTH_LONG).show();
            }
        }

        m_webLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        m_webLayout.setGravity(Gravity.CENTER);

        m_internetStatusLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams internetLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 70);
        m_internetStatusLayout.setGravity(Gravity.CENTER);


        m_imageView = new ImageView(this);
        m_imageView.setBackgroundColor(getResources().getColor(R.color.loginBackgroundColor));
        RelativeLayout.LayoutParams head_fmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        m_imageView.setVisibility(View.INVISIBLE);
        addContentView(m_imageView, head_fmParams);

        m_internetStatusStripGrey = new ImageView(this);
        m_internetStatusStripGrey.setBackgroundColor(getResources().getColor(R.color.internetStatusGrey));
        m_internetStatusStripGrey.setVisibility(View.INVISIBLE);

        m_internetStatusStripGreen = new ImageView(this);
        m_internetStatusStripGreen.setBackgroundColor(getResources().getColor(R.color.internetStatusGreen));
        m_internetStatusStripGreen.setVisibility(View.INVISIBLE);

        m_internetStatusText = new TextView(this);
        m_internetStatusText.setTextColor(getResources().getColor(in.juspay.hypersdk.R.color.white));
        m_internetStatusText.setVisibility(View.INVISIBLE);
        m_internetStatusText.setGravity(Gravity.CENTER_HORIZONTAL);

        errorImage = new ImageView(this);
        errorImage.setBackground(getResources().getDrawable(R.drawable.error));
        errorImage.setVisibility(View.INVISIBLE);

        tickImage = new ImageView(this);
        tickImage.setBackground(getResources().getDrawable(R.drawable.tick));
        tickImage.setVisibility(View.INVISIBLE);

        imageButton = new Button(this);
        imageButton.setBackgroundResource(R.drawable.webviewbackbutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActivity.removeWebView();
                if (showBackPopup) {
                    Log.i(TAG, "DEBUGMAN inside showback " + String.valueOf(showBackPopup));
                    showBackPopup = false;
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showPopupFromStack()");
                        }
                    });
                }
            }
        });

        closePopupButton = new Button(this);
        closePopupButton.setBackgroundResource(R.drawable.cancelbutton);
        closePopupButton.setOnClickListener(new View.OnClickListener() {
            final String userId = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), Constants.COOKIE_USER_ID);

            @Override
            public void onClick(View v) {
                if (toBeEvaluatedJavascript.contains("gkShowDailyRewards")) {
                    HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                    propertyMap.put("userId", userId);
                    propertyMap.put("appVersion", "26.07");
                    propertyMap.put("experiment", 0);
                    AppUtil.cleverTapEventWithData("closedDailyRewards", propertyMap, Cocos2dxHelper.getActivity());
                    try {
                        JSONObject data = new JSONObject();
                        data.put("userId", userId);
                        data.put("appVersion", "26.07");
                        data.put("experiment", 0);
                        AppUtil.sendMixPanelEventWithData(app, data, "closedDailyRewards");
                    } catch (Exception exp) {
                        AppUtil.sendCrashlyticsException(exp, "Exception in sending close daily rewards popup event");
                    }
                }
                closeWebViewPopup();
            }
        });

        whiteClosePopupButton = new Button(this);
        whiteClosePopupButton.setBackgroundResource(R.drawable.crosswhite);

        closePopupButton2 = new Button(this);
        closePopupButton2.setBackgroundResource(R.drawable.cancelbutton);
        closePopupButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebViewPopup();
                toBeEvaluatedJavascript = "javascript: gkCloseTournamentInfoPopup();";
                if(webView != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                System.out.println(s);
                            }
                        });
                    } else {
                        webView.loadUrl(toBeEvaluatedJavascript);
                    }
                }else{
                    AppUtil.sendCrashlyticsException(new RuntimeException("Webview is null in createView"), "Webview is null in createView and tried to load url");
                }
            }
        });

        backButton = new Button(this);
        backButton.setBackgroundResource(R.drawable.back);

        // Time of the last touch-down on the back button
        final long[] lastTouchDown = new long[1];

         backButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         lastTouchDown[0] = System.currentTimeMillis();
                         break;

                     case MotionEvent.ACTION_CANCEL:
                     case MotionEvent.ACTION_UP: {
                         long clickDuration = System.currentTimeMillis() - lastTouchDown[0];
                         if(clickDuration < MAX_CLICK_DURATION) {
                             //click event has occurred
                             AppUtil.triggerForwardedUIVisibility(app, "showBackClicked");
                         }
                     }
                 }
                 return false;
             }
         });



        backButtonText = new TextView(this);
        backButtonText.setVisibility(View.INVISIBLE);
        backButtonText.setText("Go back");
        backButtonText.setTextColor(getResources().getColor(R.color.accent));



        Integer screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Integer screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
        int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.setMargins(0, 10, 10, 0);
        closePopupButton.setLayoutParams(buttonLayoutParams);


        buttonLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.setMargins(0, 20, 55, 0);
        whiteClosePopupButton.setScaleX((float) 0.5);
        whiteClosePopupButton.setScaleY((float) 0.5);
        whiteClosePopupButton.setLayoutParams(buttonLayoutParams);


        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.setMargins(500, 10, 0, 0);
        m_internetStatusText.setLayoutParams(rl);

        buttonLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.setMargins(0, 35, 15, 0);
        closePopupButton2.setLayoutParams(buttonLayoutParams);



        buttonLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        buttonLayoutParams.setMargins(screenWidth/ 4 - imageWidth, 30, 0, 0);
        imageButton.setLayoutParams(buttonLayoutParams);


        int backButtonWidth = 80;
        int backButtonHeight = 70;
        buttonLayoutParams = new RelativeLayout.LayoutParams(backButtonWidth, backButtonHeight);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLayoutParams.setMargins(50, (headerHeight - buttonLayoutParams.height)/2 , 0, 0); //Margin of 50px from the left of the screen
        backButton.setLayoutParams(buttonLayoutParams);


        buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int rightMargin = 50 + backButtonWidth + 20; // 50px and 20px accounted for extra spacing from backbutton and text respectively
        int topMargin = (headerHeight - backButtonText.getPaint().getFontMetricsInt(null))/2;
        buttonLayoutParams.setMargins(rightMargin, topMargin , 0 , 0);
        backButtonText.setLayoutParams(buttonLayoutParams);



        try {
            webView = new WebView(this);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
                webView.requestFocus();
            webView.addJavascriptInterface(JSInterface, "gkApp");
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The page holds the gkApp bridge: a secure page loads nothing over plain HTTP.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (LogoActivity.isPracticeApp) {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " RummyCulturePracticeApp/47");
            } else {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " RummyCultureAndroidApp/47");
            }
            Log.d(TAG, "User Agent : " + webView.getSettings().getUserAgentString());

            //To store cookies in webview.
            CookieManager cookieManager = CookieManager.getInstance();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            m_webLayout.addView(webView);
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                Log.e(TAG, e.getMessage());
            }
        }
        m_webLayout.addView(imageButton);
        m_webLayout.addView((closePopupButton));
        m_webLayout.addView(whiteClosePopupButton);
        m_webLayout.addView((closePopupButton2));
        m_webLayout.addView((backButton));
        m_webLayout.addView((backButtonText));


        // to create event logger for Facebook event logging
        fbEventLogger = AppEventsLogger.newLogger(RummyApplication.context);

        final View parent = (View) backButton.getParent();  // button: the view you want to enlarge hit area
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                backButton.getHitRect(rect);
                rect.top -= 100;    // increase top hit area
                rect.left -= 100;   // increase left hit area
                rect.bottom += 100; // increase bottom hit area
                rect.right += 100;  // increase right hit area
                parent.setTouchDelegate( new TouchDelegate( rect , backButton));
            }
        });

        m_internetStatusLayout.addView(m_internetStatusStripGreen);
        m_internetStatusLayout.addView( m_internetStatusStripGrey);
        m_internetStatusLayout.addView(m_internetStatusText);
        m_internetStatusLayout.addView( errorImage);
        m_internetStatusLayout.addView(tickImage);
        fbEventLogger = AppEventsLogger.newLogger(RummyApplication.context);

        _reportWebView = new WebView(app);
        _reportWebView.getSettings().setLoadWithOverviewMode(true);
        _reportWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        _reportWebView.getSettings().setUseWideViewPort(true);
        _reportWebView.getSettings().setJavaScriptEnabled(true);
        _reportWebView.getSettings().setDomStorageEnabled(false);
        _reportWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        _reportWebView.getSettings().setAllowFileAccess(true);
        _reportWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        _reportWebView.setVisibility(View.INVISIBLE);
        Integer margin = 200;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, (margin/2) - 25,margin, (margin/2) - 25);
        _reportWebView.setLayoutParams(layoutParams);
        _reportWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _reportWebView.evaluateJavascript("javascript: " +
                        "document.head.insertAdjacentHTML(\"beforeend\", " +
                        "\"<style>img{width: calc(100% - 2px);border: 1px solid white;}</style>\")", null);
                super.onPageFinished(view, url);
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _reportWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Close the report web pop-up
        _closeButton = new Button(app);
        _closeButton.setBackgroundResource(R.drawable.crosswhite);
        layoutParams = new RelativeLayout.LayoutParams(40,40);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0,margin/2,margin/3, 0);
        _closeButton.setLayoutParams(layoutParams);
        _closeButton.setVisibility(View.INVISIBLE);
        _closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(_reportWebView != null) {
                            _reportWebView.setVisibility(View.INVISIBLE);
                            _closeButton.setVisibility(View.INVISIBLE);
                        }
                        whiteClosePopupButton.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        m_webLayout.addView(_reportWebView);
        m_webLayout.addView(_closeButton);

        View parentView = (View) _closeButton.getParent();  // button: the view you want to enlarge hit area
        parentView.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                _closeButton.getHitRect(rect);
                rect.top -= 100;    // increase top hit area
                rect.left -= 100;   // increase left hit area
                rect.bottom += 100; // increase bottom hit area
                rect.right += 100;  // increase right hit area
                parentView.setTouchDelegate( new TouchDelegate( rect , _closeButton));
            }
        });

        final View whiteCloseButtonParentView = (View) whiteClosePopupButton.getParent();  // button: the view you want to enlarge hit area
        whiteCloseButtonParentView.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                whiteClosePopupButton.getHitRect(rect);
                rect.top -= 200;    // increase top hit area
                rect.left -= 200;   // increase left hit area
                rect.bottom += 200; // increase bottom hit area
                rect.right += 200;  // increase right hit area
                whiteCloseButtonParentView.setTouchDelegate( new TouchDelegate( rect , whiteClosePopupButton));
            }
        });

        addContentView(m_webLayout, webLayoutParams);
        addContentView(m_internetStatusLayout ,internetLayoutParams);
    }

    public static String decryptMessage(String message) {
        byte[] data = Base64.decode(message, Base64.NO_WRAP);
        String encryptedMessage = new String(data);
        String decryptedMessage = new GkEncoding().decrypt(encryptedMessage);
        return decryptedMessage;
    }

    /**
     *@description Dispatch an event of int type when app is changing its state between disonnected -->connected-->disconnect
     * @param eventType
     */
    public static void disPatchInternetStatusEvent(int eventType) {
        if(app == null)
            return;
        try {
            if (eventType == Constants.RECONNECTION) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("PingService.dispatchEventForLobbyInternetReConnection()");
                    }
                });
            } else if (eventType == Constants.NO_INTERNET) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("PingService.dispatchEventForLobbyInternetDisconnection()");
                    }
                });
            } else if (eventType == Constants.SLOW_INTERNET) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("PingService.dispatchEventSlowInternet()");
                    }
                });
            }
        }catch (Exception exp){
            AppUtil.sendCrashlyticsException(exp , "Exception in disPatchInternetStatusEvent");
        }
    }

    public static void dismissLoader() {
        app.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("AppActivity", "dissmissLoader() called");

                if (LogoActivity.isCleanInstall){
                    AppUtil.sendCleanInstallEvent("userLandLobbyFirstTime" , Cocos2dxHelper.getActivity());
                }

                if (loader_dialog != null && loader_dialog.isShowing()) {
                    loader_dialog.dismiss();
                    backGroundImage.setBackgroundColor(app.getResources().getColor(android.R.color.transparent));
                    backGroundImage.setImageResource(android.R.color.transparent);
                    backgroundLayout.setVisibility(View.GONE);


                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.playFirstTimeLobbySound()");
                        }
                    });
                }
            }
        });

        HashMap<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("appVersion", "26.07");
        AppUtil.cleverTapProfileUpdate(propertyMap, app);

    }

    public static AppActivity getInstance(){
        return app;
    }

    /**
     * A target removed here can be collected before its load finishes, and then its callback may
     * never run.
     */
    public static void emptyPicassoStrongReferenceHolder() {
        picassoTargetsList.clear();
    }

    public static String encryptMessage(String message) {

        // NO_WRAP keeps line breaks out of the Base64 text. getBytes uses the platform default
        // charset.
        return Base64.encodeToString(new GkEncoding().encrypt(message).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Evaluates the script right away unless a page load is pending,
     * in which case it is kept as the pending action instead.
     */
    public static void evaluateOrQueueUserAction(String url) {

        // Only one pending action is kept, so a script queued while a load is pending replaces any
        // earlier one.
        if(webViewUrlLoading != null) {
            webViewUrlLoading = url;
        }
        else{
            // webView must already be set, or this throws.
            webView.evaluateJavascript(url,null);
        }


    }

        /**
         * Stores the Android ID under HEADER_ANDROID_ID. Any failure is only logged, and nothing
         * is stored.
         */
        private void fetchAndroidId() {
        try {
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "Android Id : " + androidId);
            SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.HEADER_ANDROID_ID, androidId);
        } catch (Exception error) {
            Log.e(TAG, "Error in fetching android Id. " + error.getMessage(), error);
        }
    }

    private void fetchGAId() {
        ServiceDependentUtil.fetchGaId(app,isPhonePermAskedFromApp);
    }

    /**
     * Registers one-shot listeners on every enabled provider and also reports the cached
     * last-known fix at once. Each report is saved to preferences, sent as an event and passed to
     * JS. The fourth sendFineLocation argument is true for GPS and last-known fixes and false for
     * network fixes.
     */
    private void fetchGPSLocation(){

        LocationListener gpsLoc, netLoc;
        // Stays the network provider unless GPS is enabled (see below).
        String provider = LocationManager.NETWORK_PROVIDER ;

        try {

            locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Without fine-location permission on API 23+, nothing is registered or reported.
            if (Build.VERSION.SDK_INT >= 23 && PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            Log.i(TAG,"DEBUGLOCT fetching location 2");
            gpsLoc = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    //Hey, a non null location! Sent it!
                    if (location != null && location != null) {
                        AppUtil.addLocationInSharedPreference(location,getApplicationContext());
                        setLocationInSharedPreference(location);
                        sendClevertapEventForLocationPermission("true");
                        // JS evaluation is posted to the GL thread rather than run on the callback
                        // thread.
                        app.runOnGLThread(new Runnable(){
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(new CocosUtil().sendFineLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()) ,String.valueOf(location.getAccuracy()) , String.valueOf(true), "\"\""));
                            }
                        });
                        // Unregistering itself makes this listener fire once. The network listener
                        // stays registered until its own fix arrives.
                        if (locationManager != null)
                            locationManager.removeUpdates(this);
                    }
                }

                public void onProviderDisabled(String provider) {
                    Log.i(TAG, "onProviderDisabled() called");
                }

                public void onProviderEnabled(String provider) {
                    Log.i(TAG, "onProviderEnabled() called");
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.i(TAG, "onStatusChanged() called");
                }
            };

            netLoc = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    //Hey, a non null location! Sent it!
                    if (location != null && location != null) {
                        AppUtil.addLocationInSharedPreference(location,getApplicationContext());
                        setLocationInSharedPreference(location);

                        sendClevertapEventForLocationPermission("true");
                        app.runOnGLThread(new Runnable(){
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(new CocosUtil().sendFineLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()) ,String.valueOf(location.getAccuracy()) , String.valueOf(false), "\"\""));
                            }
                        });

                        if (locationManager != null)
                            locationManager.removeUpdates(this);
                    }
                }

                public void onProviderDisabled(String provider) {
                    Log.i(TAG, "onProviderDisabled() called");
                }

                public void onProviderEnabled(String provider) {
                    Log.i(TAG, "onProviderEnabled() called");
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.i(TAG, "onStatusChanged() called");
                }
            };

            // Register the listener with the Location Manager to receive location updates
            boolean gpsExist = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netExist = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsExist) {
                // A minimum time and distance of 0 deliver the first fix as soon as the provider
                // has one.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLoc);
            }
            if (netExist) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netLoc);
            }
            // When GPS is enabled, the last-known fix is read from GPS only, even if that returns
            // null and the network provider holds a fix.
            if (gpsExist) provider = LocationManager.GPS_PROVIDER;
            // This may be null. Then nothing is reported until one of the listeners fires.
            Location location = locationManager.getLastKnownLocation(provider);
            if(location != null){
                AppUtil.addLocationInSharedPreference(location,getApplicationContext());
                setLocationInSharedPreference(location);
                sendClevertapEventForLocationPermission("true");

                final Location lastLocation = location;

                app.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        // Passes true whichever provider the cached fix came from.
                        Cocos2dxJavascriptJavaBridge.evalString(new CocosUtil().sendFineLocation(String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()) ,String.valueOf(lastLocation.getAccuracy()) , String.valueOf(true), "\"\""));
                    }
                });

            }
        } catch (Exception exception) {
            // Exceptions here, including permission failures, are only logged.
            Log.e(TAG, "Exception in fetching location. " + exception.getMessage(), exception);
        }
    }

    /**
     * Without READ_PHONE_STATE this returns silently and stores nothing.
     */
    private void fetchImeiId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String imei = telephonyManager.getDeviceId();
            Log.d(TAG, "Imei Id :" + imei);
            SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.HEADER_IMEI, imei);
        } catch (Exception exception) {
            Log.e(TAG, "Error in fetching device id." + exception.getMessage(), exception);
        }
    }

    public static String getAllPackagesInstalled() {
        // Produces package names joined by commas, for example "a.b,c.d,e.f" for three apps. An
        // empty list gives "".
        List<ApplicationInfo> installedApps = app.pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo info : installedApps) {
            packageNames.add(info.packageName);
        }
        return TextUtils.join(",", packageNames);
    }

    public static String getAppVersion(){
        // Always the fixed string "47".
        return String.valueOf(47);
    }

    // Returns the id of the primary calendar, else the last one listed, else 1
    private static int getCalendarId() {
        Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
        String[] projection = {"_id", "account_name", "calendar_displayName", "ownerAccount", "isPrimary"};
        Cursor cursor = app.getApplicationContext().getContentResolver().query(calendarsUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            long calendarId;
            do {
                cursor.getString(2);
                calendarId = cursor.getLong(0);
                if (cursor.getString(4).equals("1")) {
                    cursor.close();
                    return (int) calendarId;
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The (int) cast keeps only the low 32 bits of the id.
            return (int) calendarId;
        }
        cursor.close();
        return 1;
    }

    /**
     * Channel 3 is always included. 1 is added when a mail client is present and 2 when WhatsApp
     * is installed, in that order. With both present the result is {"referralChannels":[3,1,2]}.
     */
    public static String getInstalledReferralApplications() {
        boolean whatsappInstalled = appInstalledOrNot("com.whatsapp");
        boolean mailClientPresent = isMailClientPresent();
        ArrayList<Integer> referralChannels = new ArrayList<>();
        referralChannels.add(3);
        if (mailClientPresent) {
            referralChannels.add(1);
        }
        if (whatsappInstalled) {
            referralChannels.add(2);
        }
        JsonObject result = new JsonObject();
        result.add("referralChannels", new JsonParser().parse(GsonInstrumentation.toJson(new Gson(), referralChannels)));
        return result.toString();
    }

    /**
     * Chooses strip, icon visibility and positions for the status text. Slow takes precedence over
     * online. Margins are fractions of the decor width. For a width of 2000, the slow state puts
     * the text at 580 and the icon at 460. This touches views, so call it on the UI thread.
     */
    private static RelativeLayout.LayoutParams getInternetStatusTextParam(boolean isSlow, boolean isOnline) {
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int screenWidth = app.getWindow().getDecorView().getWidth();
        int iconLeftMargin;
        if (isSlow) {
            // This method only ever sets the slow flag. It never clears it.
            Connectivity.getInstance().setShowingSlowInternet(true);
            m_internetStatusStripGreen.setVisibility(View.INVISIBLE);
            m_internetStatusStripGrey.setVisibility(View.VISIBLE);
            textParams.setMargins((int) (0.29 * screenWidth), 7, 0, 0);
            iconLeftMargin = (int) (screenWidth * 0.23);
            tickImage.setVisibility(View.INVISIBLE);
            errorImage.setVisibility(View.VISIBLE);
        } else if (isOnline) {
            m_internetStatusStripGreen.setVisibility(View.VISIBLE);
            m_internetStatusStripGrey.setVisibility(View.INVISIBLE);
            textParams.setMargins((int) (0.32 * screenWidth), 7, 0, 0);
            iconLeftMargin = (int) (screenWidth * 0.26);
            tickImage.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.INVISIBLE);
        } else {
            m_internetStatusStripGreen.setVisibility(View.INVISIBLE);
            m_internetStatusStripGrey.setVisibility(View.VISIBLE);
            textParams.setMargins((int) (0.27 * screenWidth), 7, 0, 0);
            iconLeftMargin = (int) (screenWidth * 0.21);
            tickImage.setVisibility(View.INVISIBLE);
            errorImage.setVisibility(View.VISIBLE);
        }
        // The icon is 15 dp square, for example 45 px at density 3.0.
        int iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, app.getResources().getDisplayMetrics());
        int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, app.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconParams.setMargins(iconLeftMargin, 14, 0, 0);
        errorImage.setLayoutParams(iconParams);
        tickImage.setLayoutParams(iconParams);
        // The strip is 16:9 wide relative to the screen height
        int stripWidth = (int) Math.round(app.getWindow().getDecorView().getHeight() * 1.7777777777777777);
        RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(stripWidth, 70);
        // Uses half the leftover width as the right margin. For a width of 2340 and a strip of
        // 1920 (height 1080), this gives 210. A strip wider than the screen gives a negative
        // margin.
        stripParams.setMargins(0, 0, (int) ((screenWidth - stripWidth) * 0.5), 0);
        m_internetStatusStripGrey.setLayoutParams(stripParams);
        m_internetStatusStripGreen.setLayoutParams(stripParams);
        return textParams;
    }

    /**
     * Layout types: 1 indents by a quarter of the width, 3 starts below the header, 4 starts below
     * the status layout (whose height is 0 before it is laid out), and 5 is a 450x230 dp box. Any
     * other value fills the parent. Sizes come from the system display metrics, not the window.
     */
    static RelativeLayout.LayoutParams getWebViewParams(int layoutType) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (layoutType == 1) {
            params.setMargins(metrics.widthPixels / 4, 0, 0, 0);
        } else if (layoutType == 3) {
            params.setMargins(0, headerHeight, 0, 0);
        } else if (layoutType == 4) {
            params.setMargins(0, m_internetStatusLayout.getHeight(), 0, 0);
        } else if (layoutType == 5) {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230.0F, metrics);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450.0F, metrics);
            // Measure against landscape orientation
            int longSide = metrics.widthPixels;
            int shortSide = metrics.heightPixels;
            if (longSide <= shortSide) {
                int swap = shortSide;
                shortSide = longSide;
                longSide = swap;
            }
            // At 2400x1080 and density 3.0, the box is 1350x690. That gives a side margin of 525
            // and leaves 195 of vertical space. The top margin is 65 and the bottom 325, so the
            // box sits above centre. Integer division truncates.
            int horizontalMargin = (longSide - params.width) / 2;
            int verticalSpace = (shortSide - params.height) / 2;
            params.setMargins(horizontalMargin, verticalSpace / 3, horizontalMargin, verticalSpace * 5 / 3);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        return params;
    }

    public static ObjectMapper getObjectMapper() {

        // Created on first use and reused afterwards.
        if(objectMapper != null)
        {
            return objectMapper;
        }
        else
        {
            objectMapper = new ObjectMapper();
            return objectMapper;
        }
    }

    public static String getValueFromNativeStorage(String key) {
        // A missing key is returned as "", never null.
        String value = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), key);

        if(value == null){
            value ="";
        }
        return value;
    }

    /**
     * Images are cached in the cache dir under fileName. An existing file is reported to JS at
     * once. Otherwise Picasso fetches the image and the PNG is written on the GL thread before JS
     * is told. If the fetch fails, JS is never notified.
     */
    public static void imageDownload(final String url, final String fileName) {

        AppActivity.app.runOnUiThread(new Runnable() {
            public void run() {

                Log.i("BLEEP7009 AppActivity 1","inside imageDownload()"+url+" "+fileName);


                try {
                    final String filePath = app.getApplicationContext().getCacheDir() + "/"+fileName;
                    final File pictureFile = new File(filePath);

                    if (pictureFile.exists()) {
                        Log.i("BLEEP7009 AppActivity 2","inside  imageDownload()"+app.getApplicationContext().getCacheDir());

                        app.runOnGLThread(new Runnable(){
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("asyncImageLoader.imageLoadingCompleted(' "+ filePath + "')");
                            }
                        });

                    } else {
                        Log.i("BLEEP7009 AppActivity 3","inside  imageDownload()"+url+" "+fileName);

                        Target target = new Target(){

                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                app.runOnGLThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            final String filePath = app.getApplicationContext().getCacheDir() + "/"+fileName;
                                            final File pictureFile = new File(filePath);
                                            Log.i("BLEEP7009 AppActivity 4","inside 3 imageDownload()"+app.getApplicationContext().getCacheDir());
                                            // JS is notified only when this call creates the file.
                                            // If the file appeared in the meantime, no completion
                                            // is sent.
                                            if (pictureFile.createNewFile()){
                                                try (FileOutputStream outStream = new FileOutputStream(pictureFile)) {
                                                    // PNG is lossless, so the quality value 80 has no
                                                    // effect.
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
                                                    outStream.flush();
                                                } catch (IOException ex) {
                                                    // A partly written file would later pass for a finished image.
                                                    pictureFile.delete();
                                                    throw ex;
                                                }
                                                Cocos2dxJavascriptJavaBridge.evalString("asyncImageLoader.imageLoadingCompleted(' "+ filePath + "')");
                                            }
                                        } catch(IOException ex) {
                                            Log.e(TAG, ex.getLocalizedMessage(),ex);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Log.i("BLEEP7009 Error 5","inside 3 imageDownload()"+url+" "+fileName);
                                System.out.println("error in downloading");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        if (picassoTargetsList.size() >= 100) {
                            AppActivity.emptyPicassoStrongReferenceHolder();
                        }
                        picassoTargetsList.add(target);

                        Picasso.with(app.getApplicationContext()).load(url).into(target);

                    }


                } catch (Exception e) {
                    // Failures here are reported to crash reporting, and JS gets no callback.
                    AppUtil.sendCrashlyticsException(e, "BLEEP7009 6 Exception in imageDownload in AppActivity");
                }
            }
        });

    }

    /**
     * A param of "-1" marks a plist and passes the bare path. Any other value is appended as a
     * query. For example, "a.png" with param "7" gives "<cache>/a.png?7". A file that already
     * exists is reused without downloading.
     */
    public static void fileDownload(final String url, final String fileName, final String param) {
        final String filePath = getPhoneCachePath() + "/" + fileName;
        final String pathWithParam = filePath + "?" + param;

        if (new File(filePath).exists()) {
            if (param.equals("-1")) {
                callJSMethodForPlistDownload(filePath);
            } else {
                callJSMethod(pathWithParam);
            }

        } else {
            // Downloads into the same cache dir that getPhoneCachePath returns, so the later
            // lookups find the file.
            PRDownloader.download(url, Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath(), fileName)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            String pathWithParam = getPhoneCachePath() + "/" + fileName + "?" + param;
                            File file = new File(getPhoneCachePath() + "/" + fileName);
                            if (file.exists()) {
                            }
                            if (param.equals("-1")) {
                                callJSMethodForPlistDownload(getPhoneCachePath() + "/" + fileName);
                            } else {
                                callJSMethod(pathWithParam);
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                        }
                    });
        }
    }

    public static String getPhoneCachePath() {
        return Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath();
    }

    public static String getInteractionId() {
        return SharedPrefUtil.getAndUpdateInteractionId(RummyApplication.context);
    }

    /**
     * Returns "generation,quality", for example "4G,Excellent", "WIFI,Good" or "NO-INTERNET,VERY
     * POOR". It returns "" if anything throws. A mobile subtype that no case matches keeps
     * "NOT-FOUND".
     */
    public static String getUserInternetDetails(){

        try
        {
            String calculatedLevel = "NOT-FOUND";

            ConnectivityManager connectivityManager = (ConnectivityManager) RummyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            String networkSpeedLevel = "Excellent";

            if (activeNetwork != null && activeNetwork.isConnected()) {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                    switch (activeNetwork.getSubtype()) {

                        case TelephonyManager.NETWORK_TYPE_1xRTT:            calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:             calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:             calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:           calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:           calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:             calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:            calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:             calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:            calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:             calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:            calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:           calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:            calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:             calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_GSM:              calculatedLevel = "2G"; break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:         calculatedLevel = "3G"; break;
                        case TelephonyManager.NETWORK_TYPE_LTE:              calculatedLevel = "4G"; break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:            calculatedLevel = "4G"; break;
                        case TelephonyManager.NETWORK_TYPE_NR:               calculatedLevel = "5G"; break;
                        case 19:                                             calculatedLevel = "4G"; break; // LTE_CA

                        // Unknown
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            System.out.println("Invalid Internet Type");
                    }

                    // The active network is looked up a second time, and its subtype drives the
                    // quality label.
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    int networkType = networkInfo.getType();
                    int networkSubtype = networkInfo.getSubtype();

                    switch (networkSubtype) {

                        case TelephonyManager.NETWORK_TYPE_1xRTT:            networkSpeedLevel  = "Very Poor"; break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:             networkSpeedLevel  = "Very Poor"; break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:             networkSpeedLevel  = "Very Poor"; break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:           networkSpeedLevel  = "Average"; break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:           networkSpeedLevel  = "Average"; break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:             networkSpeedLevel  = "Poor"; break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:            networkSpeedLevel  = "Good"; break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:             networkSpeedLevel  = "Good"; break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:            networkSpeedLevel  = "Good"; break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:             networkSpeedLevel  = "Average"; break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:            networkSpeedLevel  = "Good"; break;
                        // These keep "Excellent"
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:           break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:             networkSpeedLevel  = "Very Poor"; break;
                        case TelephonyManager.NETWORK_TYPE_LTE:              break;
                        // Subtypes with no case here, such as NR, GSM, TD_SCDMA, IWLAN and 19,
                        // leave quality empty. For example, 5G gives "5G,".
                        default:                                             networkSpeedLevel  = ""; break;

                    }
                }
                else {

                    calculatedLevel = "WIFI";

                    WifiManager wifiManager = (WifiManager) RummyApplication.context.getSystemService(Context.WIFI_SERVICE);

                    int numberOfLevels = 5;
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // With 5 levels, the RSSI maps into 0..4; levels 0 and 1 are both "Very Weak".
                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

                    if (level == 4) {
                        networkSpeedLevel = "Good";
                    } else if (level == 3) {
                        networkSpeedLevel = "Average";
                    } else if (level == 2) {
                        networkSpeedLevel = "Weak";
                    } else if (level <= 1) {
                        networkSpeedLevel = "Very Weak";
                    }
                }
            } else {

                calculatedLevel = "NO-INTERNET";
                networkSpeedLevel = "VERY POOR";
            }

            return calculatedLevel + "," + networkSpeedLevel;
        }
        catch (Exception e){
            AppUtil.sendCrashlyticsException(e, "An Error Occured in getUserInternetDetails ");
            return "";
        }

    }

    public static void handleHeader(boolean showBackButton) {
        // Nothing happens unless isNewWidget is set. currentUrl must be non-null here.
        if (isNewWidget) {
            if (showBackButton) {
                // The back button is only ever shown here, never hidden.
                backButton.setVisibility(View.VISIBLE);
            }

            // The header is shown everywhere except on the lobby address, where it is hidden.
            if(!currentUrl.contains("cardgame.example/lobby"))
            {
                toggleHeader(true, false, false);
            }
            else
            {
                toggleHeader(false, false, false);
            }
        }
    }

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
                if (latitude == null || (latitude.equals("0.0") && longitude.equals("0.0")))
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
                    vibrator.vibrate(time);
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

    private void processUPIResponse(int resultCode, Intent data) {
        try {
            Log.d(TAG, "@@@ resultCode = " + resultCode + "  data = " + data.getStringExtra("response"));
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
                int buttonHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                int buttonWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                // The top margin is 30 raw pixels, not dp.
                int buttonTopMargin = 30;

                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                // The button sits just left of the web view. Its left margin is the web view's
                // left margin minus the button width, e.g. 400 - 60 = 340 px.
                buttonParams.setMargins(params2.leftMargin - buttonWidth, buttonTopMargin, 0, 0);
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
                openBrowser("https://www.youtube.com/watch?v=" + videoId);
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

	public static void pushAppointmentsToCalender(String eventName, String eventInfo, String startDate, String tournamentId, String eventType) {

		try {

			// The key is eventType + tournamentId, so each event type for the same tournament is
			// tracked on its own. A stored non-zero event id means the event was already created.
			Long longValueForKey = SharedPreferenceUtil.getLongValueForKey(app.getApplicationContext(), eventType + tournamentId);
			if (longValueForKey != 0) {
				//event already there in calendar, no need to create.
				return;
			}

			eventInfo += " Click here: " + "https://invite.example/event";

			ContentValues event = new ContentValues();

			int calendarId = getCalendarId();

			String title = "CClub " + eventName + " Tourny";

			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.ORGANIZER, "CardClub");
			event.put(CalendarContract.Events.TITLE, title);

			final SpannableString s = new SpannableString(eventInfo);
			Linkify.addLinks(s, Linkify.WEB_URLS);

			event.put(CalendarContract.Events.DESCRIPTION, s.toString());
			// startDate must be epoch milliseconds as a decimal string. A non-numeric value throws
			// NumberFormatException, which the outer catch reports as CalendarEventError.
			Long startTime = Long.parseLong(startDate);
			event.put(CalendarContract.Events.DTSTART, startTime);
			// 5 * 60 * 1000 is 300,000 ms, so a start of 1,000,000 gives an end of 1,300,000.
			event.put(CalendarContract.Events.DTEND, startTime + (5 * 60 * 1000)); // 5 mins
			event.put(CalendarContract.Events.ALL_DAY, 0);
			event.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

			event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC/GMT +5:30");

			event.put(CalendarContract.Events.HAS_ALARM, 1); 

			String url = "content://com.android.calendar/events";

			Uri insert = app.getApplicationContext().getContentResolver().insert(Uri.parse(url), event);

			// The new row id is the last path segment of the returned URI. It is stored under the
			// same key below, so removeEventFromCalendar can delete it later.
			long eventId = Long.parseLong(insert.getLastPathSegment());
			
			boolean foundCreatedEvent = true;

			/*Start of initial event creation check*/
			
			Uri singleEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

			Cursor cursor = null;


			// The read-back query runs only on API 26 and above. On older versions cursor stays
			// null, foundCreatedEvent keeps its initial true, and the event counts as created.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

				cursor = app.getApplicationContext().getContentResolver().query(
											singleEventUri, null, null, null);

			}

			// Each row overwrites foundCreatedEvent, so only the last row's title decides the
			// result. A single-event URI yields at most one row.
			if (cursor != null && cursor.moveToFirst()) {

				do
				{
					String etitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));

					if(etitle.equals(title)) {
						System.out.println("GAME: Calendar Title matched");
					    foundCreatedEvent= true;
					}
					else
					{
						System.out.println("GAME: Calendar Title didn't matched");
						foundCreatedEvent= false;
					}
				}
				while(cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			/*End of initial event creation check*/

			if (!foundCreatedEvent)
			{
				System.out.println("GAME: Fail to create Calendar Event.");
				// Script evaluation is posted to the GL thread, the thread the Cocos2d-x JS engine
				// runs on.
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showEventCreatedStrip(\"" + "Failed to create calendar event." + "\",\"true\")");
					}
				});
				return;
			}

			System.out.println("GAME: Calendar Event Created Successfully.");

			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			// With the 5-minute event above, this alert fires 5 minutes before DTSTART.
			values.put(CalendarContract.Reminders.MINUTES, 5); // 5 mins before
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

			String remURL = "content://com.android.calendar/reminders";

			app.getApplicationContext().getContentResolver().insert(Uri.parse(remURL), values);

			// The id is recorded only after both inserts, so a failure earlier leaves the key
			// unset and a later call tries again.
			SharedPreferenceUtil.addNewKey(app.getApplicationContext(), eventType + tournamentId, eventId);

			// On the widget path, the widget callback replaces the strip. The flag is then cleared
			// so the next request shows the strip.
			if (accessCalendarFromWidget) {
				callWidgetFunction("gkCalendarPermissionCallback", "\"eventCreated\"");
				accessCalendarFromWidget = false;
			} else {
				String toastText = "Calendar Event Created!";

				if (eventType.equals("join"))
					toastText += " You will be notified before tournament starts";
				else
					toastText += " You will be notified before tournament registration starts";

				String finalToastText = toastText;
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The text sits inside a double-quoted JS string literal, so it must not
						// contain a double quote or a backslash.
						Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showEventCreatedStrip(\"" + finalToastText + "\")");
					}
				});
			}

			Context context = Cocos2dxActivity.getContext();
			String userId = SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID);

			// Analytics failures are caught here, so the created event and its stored id are kept.
			// The error is reported as CalendarEventError.
			try {
				// Mixpanel event
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userId);
				jsonObject.put("brandId", "1");
				jsonObject.put("tournamentId", tournamentId);
				jsonObject.put("action", eventType);

				AppUtil.sendMixPanelEventWithData(app, jsonObject, "calendarSuccessfulEventCreated");

				// clever tap
				HashMap<String, Object> propertyMap = new HashMap<String, Object>();
				propertyMap.put("userId", userId);
				propertyMap.put("brandId", "1");
				propertyMap.put("tournamentId", tournamentId);
				propertyMap.put("action", eventType);

				AppUtil.cleverTapEventWithData("calendarSuccessfulEventCreated", propertyMap, app);

				//Analytics
				GkAnalytics.sendAnalyticsEvent(app.getApplicationContext(), "calendarSuccessfulEventCreated", null, propertyMap.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");

			} catch (Exception e) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", e.getMessage());
				AppUtil.sendMixPanelEventWithData(app, jsonObject, "CalendarEventError");
			}

		} catch (Exception exception) {
			System.out.println("GAME: Exception caught while creating android calendar event" + exception.getMessage());

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", exception.getMessage());
				AppUtil.sendMixPanelEventWithData(app, jsonObject, "CalendarEventError");
			} catch (Exception e) {
				System.out.println("GAME: Exception caught while sending event to mix panel" + e.getMessage());
			}
		}
	}

	private static void referralIntent(String type) {

		if (type.equals("image")) {
			// Share image
			target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						// The file name is the last '/'-separated segment of referralUrl, placed
						// in the public Downloads directory. An existing file of that name is
						// replaced.
						String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + referralUrl.split("/")[referralUrl.split("/").length - 1];
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						boolean isImg = false;
						try {
							if (!file.createNewFile()) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("fileCreation", "failed");
								AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
								Log.d(TAG, "referral 3.3 file creation failed");
							} else {
								FileOutputStream ostream = null;

								ostream = new FileOutputStream(file);

								// Only names ending in ".jpg" or ".png", matched case-sensitively,
								// are encoded. Any other extension leaves isImg false and falls
								// back to text sharing.
								if (path.split("\\.").length > 0 && path.split("\\.")[path.split("\\.").length - 1].equals("jpg")) {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
									isImg = true;
								} else if (path.split("\\.").length > 0 && path.split("\\.")[path.split("\\.").length - 1].equals("png")) {
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
									isImg = true;
								} else {
									isImg = false;
								}

								ostream.flush();
								ostream.close();
							}
						} catch (IOException e) {
							// Every failure path in this callback falls back to sharing
							// referralText alone: an I/O error, an unsupported extension, any
							// exception, or a failed download.
						}
						if (isImg) {
							Log.d(TAG, "??? 3 path = " + path);
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

							shareIntent.putExtra(Intent.EXTRA_TEXT, referralText);
							shareIntent.setPackage("com.whatsapp");

							// A content URI, which the receiving app is granted to read when the share starts
							shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file));
							shareIntent.setType("image/*");

							if (AppUtil.isIntentResolverAvailable(app, shareIntent)) {
								app.startActivity(shareIntent);

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("type", "image");

								AppUtil.cleverTapEventWithData("AndroidReferralViaWhatsapp", map, app);
							} else {
								Toast.makeText(app, "Desired application is not installed", Toast.LENGTH_SHORT).show();
							}
						} else {
							referralIntent("text");
						}
					} catch (Exception mException) {
						referralIntent("text");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("errorOccured", mException.getMessage());
						AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
						AppUtil.sendCrashlyticsException(mException, mException.getMessage());
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("imageDownload", "failed");
					AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
					referralIntent("text");
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			// Picasso keeps only a weak reference to a Target, so the loader is stored in the
			// static field target to stay reachable until the download finishes.
			Picasso.with(app.getApplicationContext()).setLoggingEnabled(true);
			Picasso.with(app.getApplicationContext()).load(referralUrl).into(target);
		} else if (type.equals("text")) {
			// Share as text only
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			shareIntent.putExtra(Intent.EXTRA_TEXT, referralText);
			shareIntent.setPackage("com.whatsapp");
			shareIntent.setType("text/*");

			if (AppUtil.isIntentResolverAvailable(app, shareIntent)) {
				app.startActivity(shareIntent);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "text");

				AppUtil.cleverTapEventWithData("AndroidReferralViaWhatsapp", map, app);
			} else {
				Toast.makeText(app, "Desired package is not installed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void removeEventFromCalendar(String eventId) {

		// The parameter is the tournament id. Only entries stored with eventType "join" are found,
		// matching the key written by pushAppointmentsToCalender.
		Long eventValInSharedPreferences = SharedPreferenceUtil.getLongValueForKey(app.getApplicationContext(), "join" + eventId);

		if (eventValInSharedPreferences != null && eventValInSharedPreferences != 0) {
			Uri deleteUri = null;

			deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(String.valueOf(eventValInSharedPreferences)));

			app.getApplicationContext().getContentResolver().delete(deleteUri, null, null);

			SharedPreferenceUtil.removeLongKey(app.getApplicationContext(), "join" + eventId);
		}

	}

	public static void removeInternetStatusOnWidgets(final boolean shouldNotifyBack, final boolean withDelay) {
		// Runs only when the status layout exists and is currently visible.
		if (app != null && m_internetStatusLayout != null && m_internetStatusLayout.getVisibility() == View.VISIBLE) {
			try {
				app.runOnUiThread(new Runnable() {
					public void run() {
						Animation animation = null;
						animation = AnimationUtils.loadAnimation(app, R.anim.push_up_out);

						if (withDelay)
							animation.setStartOffset(2000L);

						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								m_internetStatusText.setVisibility(View.GONE);
								m_internetStatusStripGrey.setVisibility(View.GONE);
								m_internetStatusStripGreen.setVisibility(View.GONE);
								m_internetStatusLayout.setVisibility(View.GONE);
								tickImage.setVisibility(View.GONE);
								errorImage.setVisibility(View.GONE);

								// The back-online message is shown only after the hide animation
								// has ended.
								if (shouldNotifyBack)
									showInternetStatusOnWidgets(Constants.INTERNET_BACK_MESSAGE, true, false);

							}
						});
						m_internetStatusLayout.startAnimation(animation);
					}
				});
			} catch (Exception exception) {
				AppUtil.sendCrashlyticsException(exception, "Exception in removeInternetStatusOnWidgets");
			}
		}
	}

	public static void removeValueFromNativeStorage(String key) {
		SharedPreferenceUtil.removeKey(app.getApplicationContext(), key);
	}

	public static void removeWebView() {
		webViewType = 0;
		// The script is held in a static field that the UI-thread runnable reads. On API 19+ the
		// layout is removed from the evaluation callback. On older versions it is removed right
		// after loadUrl.
		toBeEvaluatedJavascript = "javascript: gkCloseRightSideBar();";

		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								System.out.println(s);
								removeWebViewAndReload(R.anim.push_right_out);
							}
						});
					} else {
						webView.loadUrl(toBeEvaluatedJavascript);
						removeWebViewAndReload(R.anim.push_right_out);
					}

				} catch (Exception exception) {
					// Any exception still removes the layout.
					removeWebViewAndReload(R.anim.push_right_out);

					AppUtil.sendCrashlyticsException(exception, "Exception in removeWebview ");
				}
			}
		});
	}

	public static void removeWebViewAndReload(int animationId)
	{
		callCocos("webViewInterface.removeOverLay()");

		AppUtil.hideSoftKeyboard(Cocos2dxHelper.getActivity(), webView);

		// The overlay removal and keyboard hide above run even when the layout is already hidden.
		if (m_webLayout.getVisibility() != View.VISIBLE)
			return;

		Animation animationRight = AnimationUtils.loadAnimation(app, animationId);
		m_webLayout.startAnimation(animationRight);
		isWebViewShown = false;

		// remove internet status strip on web view removal
		removeInternetStatusOnWidgets(false, false);

		m_webLayout.setVisibility(View.GONE);
		// If the web view shows a page other than widgetUrl, it is pointed back at widgetUrl and
		// webViewUrlLoading is set to ";".
		if (widgetUrl != null && !widgetUrl.equals(currentUrl) && webView != null) {
			webView.loadUrl(widgetUrl);
			webViewUrlLoading = ";";
		}
	}

	public static String saveImage(Bitmap finalBitmap) {
		String path = "";
		// The name has minute resolution, so two captures in the same minute get the same file
		// name.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
		String imageFileName = "MI_"+ timeStamp + ".png";
		String isScreenShotGenerated = "Failed";

		// On API 29+ the image goes through MediaStore with IS_PENDING set while it is written.
		// The returned path is the app-specific copy under "Report", not the gallery entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.IS_PENDING, true);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);

			ContentResolver resolver = RummyApplication.context.getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				try {
					File imageFile = new File(app.getExternalFilesDir("Report"), imageFileName);
					saveImageToStream(finalBitmap, new FileOutputStream(imageFile));
					path = imageFile.getAbsolutePath();
					saveImageToStream(finalBitmap, resolver.openOutputStream(uri));
					// the image is written, so it is no longer pending
					values.put(MediaStore.Images.Media.IS_PENDING, false);
					// IS_PENDING is cleared only after both copies have been written.
					resolver.update(uri, values, null, null);
					isScreenShotGenerated = "Successful";
				} catch (FileNotFoundException e) {
					Log.e(TAG, "screenshot error while saving Report image to MediaStore");
					e.printStackTrace();
					values.put(MediaStore.Images.Media.IS_PENDING, false);
					resolver.delete(uri, null, null);
				}
				values.put(MediaStore.Images.Media.IS_PENDING, false);
			} else {
				Log.e(TAG, "screenshot error while saving Report image to MediaStore :: uri is null");
			}
		} else {
			// Before API 29 the file is written straight into public Pictures and registered
			// through the DATA column.
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			File image = new File(storageDir.toString(), imageFileName);

			try {
				saveImageToStream(finalBitmap, new FileOutputStream(image));
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

				RummyApplication.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				path = image.getPath();
				isScreenShotGenerated = "Successful";
			} catch (FileNotFoundException e) {
				Log.e(TAG, "screenshot error while saving Report image to FileOutputStream");
				e.printStackTrace();
			}
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Permission", "Granted");
			jsonObject.put("Screenshot", isScreenShotGenerated);
			AppUtil.sendMixPanelEventWithData(app, jsonObject, "ReportScreenshot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "screenshot filePath generated ::" + path);
		// Empty string when no file was saved.
		return path;
	}

	public static void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
		if (outputStream != null) {
			try {
				// PNG is lossless, so compress ignores the quality value of 60. The stream is
				// closed here, so callers must not reuse it. A null stream is skipped.
				bitmap.compress(Bitmap.CompressFormat.PNG, 60, outputStream);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, ">>>>>> Failed to save image");
			}
		}
	}

	public static void scheduleWebviewReload( final WebView webViewToReload) {
		// At most WEBVIEW_RELOAD_MAX_ATTEMPTS reloads are scheduled. The count rises only when a
		// timer fires, so calls made before that reuse the same delay.
		if (webviewReloadCount >= Constants.WEBVIEW_RELOAD_MAX_ATTEMPTS)
			return;

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer has no other task, so its thread ends here.
				timer.cancel();
				webviewReloadCount++;
				Log.d(TAG, "DEBUGAN reloading webview, attempt: " + webviewReloadCount);
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is reset before reloading so that a failure of this load can be
						// seen.
						webViewLoadFailed = false;
						webViewToReload.reload();
					}
				});
			}
		}, (webviewReloadCount + 1) * 200);
	}

	public static void screenShotForResultWindow(String type, String data) {

		activityApp.getScreenshot(type, data);
	}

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
                    // Example: 64000 Kbps gives 64000 / 8 / 1000 = 8.0, sent as "8.0" under
                    // the MBps keys. With no active network, both values stay 0 and are sent as
                    // "0.0".
                    downstreanSpeed = (downSpeedKbps / 8d / 1000d);
                    upstreamSpeed = (upSpeedKbps / 8d / 1000d);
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

    public void setLocationInSharedPreference(Location location) {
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
                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onDeepLinkData('"+ escapeJsString(rummyDeepLinkData)+ "')");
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

    public static void writeToFile(String dirFile, String fileName, String data) {
        System.out.println("in write to file");
        File dirfile = new File(dirFile);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
            System.out.println("src directory created");
        }
        // createNewFile leaves an existing file in place, and FileOutputStream then truncates it,
        // so the file always ends up holding only data.
        File file = new File(dirFile, fileName);
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            // Written in the platform default charset. Closing the writer also closes fOut.
            try {
                myOutWriter.append(data);
            } finally {
                myOutWriter.close();
            }
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            // Failures, including a directory that could not be created, are only logged; callers
            // get no signal.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public void askForCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        CAMERA)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                            124);

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                            124);
                }
            }
        } else {
            // Below API 23 permissions are granted at install, so only the first-time marker is
            // recorded.
            SharedPreferenceUtil.addNewKey(getApplicationContext(), "camera_permission_first_time", "true");
        }

    }

    public void askForContactPermission() {
        Log.d(TAG, "asking for permission 2 ");

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        READ_CONTACTS)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{READ_CONTACTS},
                            123);

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{READ_CONTACTS},
                            123);
                }
            }
        }
    }

    public String checkCameraPermissionv2() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Results carry their own quotes so the JS side receives a string literal: "true",
                // "false" or "forceFalse".
                return "\"true\"";
            } else if (SharedPreferenceUtil.getValueForKey(getApplicationContext(), "camera_permission_first_time") != null) {
                Boolean cameraRationale = true;
                Boolean storageRationale = true;

                if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    cameraRationale = shouldShowRequestPermissionRationale(
                            CAMERA);
                }

                if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    storageRationale = shouldShowRequestPermissionRationale(
                            WRITE_EXTERNAL_STORAGE);
                }

                // Rationale is false both when the user blocked future prompts and before the
                // first prompt. That is why this reading is used only once the
                // camera_permission_first_time key exists; without the key the result stays
                // "false".
                if (storageRationale == true && cameraRationale == true) {
                    return "\"false\"";
                } else {
                    return "\"forceFalse\"";
                }
            } else {
                return "\"false\"";
            }
        } else {
            return "\"true\"";
        }

    }

    public String checkContactPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                return "\"true\"";
            } else {
                // Here there is no first-time key check, so a permission never requested before
                // also reports "forceFalse" when the rationale is false.
                Boolean contactsRationale = shouldShowRequestPermissionRationale(
                        READ_CONTACTS);
                if (contactsRationale == true) {
                    return "\"false\"";
                } else {
                    return "\"forceFalse\"";
                }
            }
        } else {
            return "\"true\"";
        }

    }

    public static void startDialogInAnimation(String popupLocation) {
        // A null or empty location keeps the previously stored one.
        if (popupLocation != null && popupLocation.length() > 0) {
            Log.d(TAG, "??? popupLocation 2 = " + popupLocation);
            AppActivity.popupLocation = popupLocation;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only animates when the layout is hidden, so repeated calls do not restart the
                // dialog animation.
                if (m_webLayout.getVisibility() != View.VISIBLE) {
                    m_webLayout.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(app, R.anim.dialog_in);
                    m_webLayout.startAnimation(anim);
                    addListenerToAnimation(anim, true);
                }
            }
        });
    }

    public static void showWebViewNotification(final String url, final int endXOfClosePopUp, final int endYOfClosePopUp) {
        // Stored before posting to the UI thread so webViewOpeningAnimation starts from this
        // offset.
        AppActivity.endXOfClosePopUp = endXOfClosePopUp;
        AppActivity.endYOfClosePopUp = endYOfClosePopUp;

        webViewType = 2;


        Log.d(TAG, "<<<<< show Popup from native");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                storePopupURLInStack(url, "showWebViewNotification");
                imageButton.setVisibility(View.INVISIBLE);
                closePopupButton.setVisibility(View.VISIBLE);
                closePopupButton2.setVisibility(View.INVISIBLE);
                whiteClosePopupButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                toBeEvaluatedJavascript = url;
                // 305x505 dp converted to pixels. At density 2.0 this is 610x1010 px.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 305, app.getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 505, app.getResources().getDisplayMetrics());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                        height);
                params.gravity = Gravity.CENTER;
                m_webLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams webViewParams = getWebViewParams(2);
                webView.setLayoutParams(webViewParams);
                evaluateOrQueueUserAction(toBeEvaluatedJavascript);
                // For promotion and generic popup scripts the in-animation is not started here, so
                // the layout stays as it was until startDialogInAnimation is called separately.
                if (!toBeEvaluatedJavascript.contains("gkShowPromotion") && !toBeEvaluatedJavascript.contains("gkShowPopup")) {
                    startDialogInAnimation(null);
                }


            }
        });

    }

    public static void showWebViewNotificationForDisplayNamePopup(final String url, final int endXOfClosePopUp, final int endYOfClosePopUp) {
        AppActivity.endXOfClosePopUp = endXOfClosePopUp;
        AppActivity.endYOfClosePopUp = endYOfClosePopUp;

        webViewType = 5;


        Log.d(TAG, "<<<<< show display name Popup from native");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                storePopupURLInStack(url, "showWebViewNotification");
                imageButton.setVisibility(View.INVISIBLE);
                closePopupButton.setVisibility(View.INVISIBLE);
                closePopupButton2.setVisibility(View.INVISIBLE);
                whiteClosePopupButton.setVisibility(View.VISIBLE);
                whiteClosePopupButton.setPadding(6, 6, 6, 6);
                backButton.setVisibility(View.INVISIBLE);
                toBeEvaluatedJavascript = url;
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 197, app.getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, app.getResources().getDisplayMetrics());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                        height);
                params.gravity = Gravity.CENTER;
                m_webLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams webViewParams = getWebViewParams(2);
                webView.setLayoutParams(webViewParams);

                whiteClosePopupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeWebViewPopup();
                    }
                });

                evaluateOrQueueUserAction(toBeEvaluatedJavascript);
                startDialogInAnimation(null);


            }
        });

    }

    public static void showWebViewNotificationFullScreen(final String url, final int endXOfClosePopUp, final int endYOfClosePopUp) {
        AppActivity.endXOfClosePopUp = endXOfClosePopUp;
        AppActivity.endYOfClosePopUp = endYOfClosePopUp;

        webViewType = 4;


        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other popup variants, the URL is stacked before the null check, so it
                // is recorded even when no WebView exists.
                storePopupURLInStack(url, "showWebViewNotificationFullScreen");
                if (webView == null) {
                    return;
                }
                imageButton.setVisibility(View.INVISIBLE);
                closePopupButton.setVisibility(View.INVISIBLE);
                closePopupButton2.setVisibility(View.VISIBLE);
                whiteClosePopupButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                toBeEvaluatedJavascript = url;
                // Width is the decor view height scaled to 16:9. A height of 1080 px gives
                // round(1080 * 1.777...) = 1920 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round((app.getWindow().getDecorView().getHeight() * 1.7777777777777777)),
                        app.getWindow().getDecorView().getHeight()); //1.7777777777777777 for 16:9 ratio
                params.gravity = Gravity.CENTER;
                m_webLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams webViewParams = getWebViewParams(2);
                webView.setLayoutParams(webViewParams);

                evaluateOrQueueUserAction(toBeEvaluatedJavascript);
                webViewOpeningAnimation();
                m_webLayout.setVisibility(View.VISIBLE);

            }
        });

    }

    public static void showWebViewNotificationLarge(final String url,
                                                    final int endXOfClosePopUp,
                                                    final int endYOfClosePopUp,
                                                    final String animate
    ) {
        AppActivity.endXOfClosePopUp = endXOfClosePopUp;
        AppActivity.endYOfClosePopUp = endYOfClosePopUp;

        webViewType = 3;

        // The user id is only logged; it does not affect the popup.
        String userId = SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), Constants.COOKIE_USER_ID);
        Log.d(TAG, "??? user id = " + userId);

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                imageButton.setVisibility(View.INVISIBLE);
                Log.i(TAG, "DEBUGMAN storepopup to stack");
                storePopupURLInStack(url, "showWebViewNotificationLarge");
                if (!url.contains("gkShowRummyRulePopup")) {
                    whiteClosePopupButton.setVisibility(View.INVISIBLE);
                    closePopupButton.setVisibility(View.VISIBLE);

                } else {
                    Log.i(TAG, "DEBUGDAILYREWARDS Inside showWebViewNotificationLarge for dailyRewards");
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            width,
                            height
                    );
                    // Margins are in raw pixels, not dp. These params stay on the button for later
                    // popups, since no other path in this class resets them.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0, 20, 55, 0);
                    whiteClosePopupButton.setLayoutParams(params);
                    whiteClosePopupButton.setVisibility(View.VISIBLE);
                    closePopupButton.setVisibility(View.INVISIBLE);

                    whiteClosePopupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeWebViewPopup();
                            // The url captured here is the one from the call that set this
                            // listener, with its show call swapped for the matching close call.
                            toBeEvaluatedJavascript = url.replace("gkShowRummyRulePopup", "gkCloseRummyRulePopup");
                            webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    System.out.println(value);
                                }
                            });
                        }
                    });

                }

                toBeEvaluatedJavascript = url;
                closePopupButton2.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 355, app.getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 615, app.getResources().getDisplayMetrics());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                        height);
                params.gravity = Gravity.CENTER;
                m_webLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams webViewParams = getWebViewParams(2);
                webView.setLayoutParams(webViewParams);

                evaluateOrQueueUserAction(toBeEvaluatedJavascript);
                // animate must be non-null. Any value other than "true" leaves the layout's
                // visibility untouched here.
                if (animate.equals("true")) {
                    webViewOpeningAnimation();
                    m_webLayout.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void stopLocationUpdates() {
        // Sets the static instance if it is still unset, so the service call gets a context even
        // before other static entry points have run.
        if (app == null)
            app = this;

        ServiceDependentUtil.stopLocationUpdates(app);
    }

    private void startLocationUpdates() {
        if (app == null)
            app = this;

        ServiceDependentUtil.startLocationUpdates(app);

    }

   public static void stopPerformanceTracking() {
        ServiceDependentUtil.stopPerformanceTracking();

    }

    public static void startPerformanceTracking(final String propertiesName) {
        ServiceDependentUtil.startPerformanceTracking(propertiesName);
    }

    public static void storePopupURLInStack(final String url, final String source) {

        Log.d(TAG, "DEBUGMAN show Popup from native inside  storePopupURLInStack " + url);
        // The script engine runs on the GL thread, so bridge calls are posted there, not run on
        // the caller's thread.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "DEBUGMAN show Popup from native inside  run " + url);

                // url and source are wrapped in double quotes inside a JS string literal. A value
                // holding a double quote or a backslash changes or breaks the script.
                String script = "webViewInterface.storePopupInStack(\"" + url + "\", \"" + source + "\")";

                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });

    }

    public static void storeValueInNativeStorage(String key, String value) {
        SharedPreferenceUtil.addNewKey(app.getApplicationContext(), key, value);
    }

    public static void trackCocosEvent
            (
                    String category,
                    String action,
                    String gamelog)
    {
        try
        {
            Log.d("TrackCocosEvent", gamelog);
            Integer errorCode = Constants.ANALYTICS_DEFAULT_ERROR_CODE;
            String metadata = "{}";
            // A gamelog of "0" means there is no log, and metadata stays "{}". Exceptions here are
            // logged, not rethrown.
            if(!gamelog.equals("0"))
            {
                JSONObject metadataObj = new JSONObject();
                metadataObj .put("gameLog", gamelog);
                metadata = JSONObjectInstrumentation.toString(metadataObj );
            }

            GkAnalytics.sendAnalyticsEvent(Cocos2dxActivity.getContext(), category, action, metadata, errorCode, "cocos");
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void updateInternetStatus(final int status)
    {
        try
        {
            // Calls that come before app is set are dropped silently.
            if (app == null)
                return;

            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // A space sits before the number inside the quotes, so status 1 arrives in JS
                    // as the string " 1", not as a number.
                    String script = "PingService.updateInternetStatus(' " + status + "')";
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
        catch (Exception e )
        {
            AppUtil.sendCrashlyticsException(e, "Exception in updateInternetStatus");
        }
    }

    public static void updatePingServiceStatus()
    {
        try
        {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Always reports the ping service as stopped, passed as the string "false".
                    String script = "PingService.updatePingServiceStatus(\"false\")";
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
        catch (Exception e )
        {
            AppUtil.sendCrashlyticsException(e, "Exception in updating ping service status");
        }
    }

    public void destroyWebView() {
        Log.i("AppActivity","inside destroyWebView()" + Calendar.getInstance().getTime());
        m_webLayout.removeView(m_imageView);
        m_imageView.destroyDrawingCache();
        m_webLayout.removeView(m_topLayout);
        m_topLayout.destroyDrawingCache();

        if(AppActivity.webView!=null) {
            // The WebView is detached from its parent before destroy(), and the header and top
            // layouts are removed first.
            m_topLayout.removeView(webView);
            AppActivity.webView.destroy();
        }
    }

    public static void takeScreenshot() {
        DisplayMetrics metrics = new DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Both arrays hold exactly width*height pixels. A 1920x1080 screen needs about 2M ints
        // each, about 8 MB per array.
        int glPixels[] = new int[width * (height + 0)];
        int bitmapPixels[] = new int[width * height];
        IntBuffer pixelBuffer = IntBuffer.wrap(glPixels);
        ((Buffer) pixelBuffer).position(0);
        // Reads from whatever GL context is current, so this has to run on the GL thread after the
        // frame has been drawn.
        GLES31.glReadPixels(0, 0, width, height,
                GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, pixelBuffer);

        // flip vertically and swap red/blue channels
        for (int i = 0, k = 0; i < height; i++, k++) {
            for (int j = 0; j < width; j++) {
                // glReadPixels with GL_RGBA and GL_UNSIGNED_BYTE stores bytes R,G,B,A, so a
                // little-endian int reads 0xAABBGGRR. Bitmap ARGB_8888 expects 0xAARRGGBB. For
                // example, R=0x11, G=0x22, B=0x33, A=0xFF reads as 0xFF332211 and must become
                // 0xFF112233.
                int pix = glPixels[i * width + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                // Alpha and green keep their place under the 0xff00ff00 mask, and only the low and
                // third bytes trade places, so the swap cannot disturb the other two channels.
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // GL rows start at the bottom of the screen, so source row i goes to row
                // height-1-i. With height 1080, row 0 lands at row 1079.
                bitmapPixels[(height - k - 1) * width + j] = pix1;
            }
        }
        Bitmap screenshot = Bitmap.createBitmap(bitmapPixels, width, height, Bitmap.Config.ARGB_8888);
        String filePath = saveImage(screenshot);
        ReportUtil.putItem("filePath", filePath);
        ReportUtil.putItem("thumbnail", ReportUtil.getThumbnail(screenshot, 40));
        previewImage(filePath, true);
    }

    static void toggleHeader(final boolean show, final boolean option1, final boolean option2) {
        if (webView == null) {
            // The flag is cleared so a later call can act once a WebView exists.
            toggleHeaderCalled = false;
            return;
        }
        if (!toggleHeaderCalled) {
            // only act when the header's visibility would actually change
            if (m_imageView != null && (m_imageView.getVisibility() != View.VISIBLE || !show)
                    && (m_imageView.getVisibility() != View.INVISIBLE || show)) {
                // Set before posting so further calls do nothing until the UI thread has applied
                // this change and cleared the flag.
                toggleHeaderCalled = true;
                try {
                    app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_imageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                            toggleHeaderCalled = false;
                        }
                    });
                } catch (Exception e) {
                    AppUtil.sendCrashlyticsException(e, "Exception in toggleHeader");
                }
            }
        }
    }

    public static void webViewOpeningAnimation() {
        // true makes the three animations share one interpolator and the 500 ms duration.
        AnimationSet animation = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The from values are pixel offsets from the layout's final position, taken from the last
        // show call. The popup slides from there into place while it scales from its centre and
        // fades in.
        TranslateAnimation slide = new TranslateAnimation(endXOfClosePopUp, 0, endYOfClosePopUp, 0);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        animation.addAnimation(scale);
        animation.addAnimation(slide);
        animation.addAnimation(fade);

        animation.setDuration(500);
        m_webLayout.startAnimation(animation);
        addListenerToAnimation(animation, true);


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
                        shareIntent.setType("text/*");
                        // After setType, which clears the data: the screenshot is shared as an image.
                        shareIntent.setDataAndType(Uri.parse(url), "image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, encodedImage);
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
                                walletTxnData.remove(0);
                            }
                        }
                    } else {
                        String error = jsonObject.getString("error");
                        if (error.equals("true")) {
                            hyperInitSuccess = false;
                            hyperInit = false;
                            if (AppActivity.webView != null) {
                                AppActivity.webView.evaluateJavascript("javascript: " + "onHyperSdkFail" + " && " + "onHyperSdkFail" + "(" + JSONObject.quote(jsonObject.getString("errorMessage")) + ")", null);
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
            case FCR:

                callbackmanager.onActivityResult(requestCode, resultCode, data);

                if (Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = null;

                    if (uploadMessages == null) {
                        return;
                    }

                    //Check if response is positive
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null || data.getData() == null) {
                            if (cameraPhotoPath != null) {
                                results = new Uri[]{Uri.parse(cameraPhotoPath)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }

                    uploadMessages.onReceiveValue(results);
                    uploadMessages = null;
                } else {
                    if (requestCode != FCR || uploadMessage == null) {
                        return;
                    }

                    //Result of file chosen
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;

            case REQUEST_CHECK_SETTINGS:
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
            default: // the social login's result comes back with its SDK's own request code
                callbackmanager.onActivityResult(requestCode, resultCode, data);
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
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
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

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shared by every block and loop iteration below. On platforms older than M it is never
        // updated, so it keeps its last value, which is false unless an earlier result in this
        // call set it.
        boolean hasRationale = false;
        // screenshot for bug report
        if (requestCode == 1122) {
            try {
                // Written before the result is checked, so the key is recorded whether the user
                // grants or denies. Blocks 125, 126, 127 and 131 do the same. If the result array
                // is empty, indexing it throws and the outer catch reports the exception.
                SharedPreferenceUtil.addNewKey(app, Constants.STORAGE_PREFS_FIRST_TIME_KEY, "true");
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    // Waits one second on the main looper, then hands off to the GL thread, so the
                    // screenshot runs after this callback has returned rather than inside it.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    takeScreenshot();
                                }
                            });
                        }
                    }, 1000);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    }
                    // The analytics "Permission" value is "Denied" while a rationale can still be
                    // shown and "Other" once it cannot.
                    String permission = "Denied";
                    if (!hasRationale) {
                        permission = "Other";
                        sendClevertapEventForStoragePermission("Denied");
                        alertDialogBeforeSettingsPage("Storage Permission required");
                    } else {
                        // While a rationale can still be shown, the user is asked again straight
                        // away and no settings dialog appears.
                        askForStoragePermissionAndTakeScreenshot();
                    }
                    try {
                        JSONObject jsonObjectReportScreenshot = new JSONObject();
                        jsonObjectReportScreenshot.put("Permission", permission);//value is after the user selection.
                        jsonObjectReportScreenshot.put("Screenshot", "Pending");//every time it will be pending.
                        AppUtil.sendMixPanelEventWithData(app, jsonObjectReportScreenshot, "ReportScreenshot");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AppUtil.sendCrashlyticsException(e, "storage permission for my report bug");
            }
        }

        if (requestCode == 1121) {
            // Each result is handled on its own. If several permissions are denied, each one can
            // open its own dialog or re-request.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!hasRationale) {
                        alertAskForWhenNeverShowAgainSelected();//Never ask again ui
                    } else {
                        askCameraPermission();
                    }
                } else {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("");
                        }
                    });
                }
            }
        }

        if (requestCode == 123) {
            // The contact result is sent as a JSON-quoted string, which is why the quotes are
            // escaped. An empty result array sends nothing.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!hasRationale) {
                        // A denial with no rationale also clears IS_FIRST_TIME before reporting
                        // "forceFalse".
                        SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.IS_FIRST_TIME,"false");
                        Log.d(TAG,"permission rejected by user 2");
                        callWidgetFunction("gkGetContactPermission","\"forceFalse\"");
                    } else {
                        callWidgetFunction("gkGetContactPermission","\"false\"");
                    }
                } else {
                    callWidgetFunction("gkGetContactPermission","\"true\"");
                }
            }
        }

        if (requestCode == 124) {
            boolean cameraPermission = true;
            boolean storagePermission = true;
            try {
                // This request must return at least two results. With fewer, indexing [1] throws
                // and the catch below reports it.
                String permission = permissions[0];
                int result = grantResults[0];
                if ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Uses the current grant state instead of grantResults to decide which
                        // permission to check. A permission that is already granted counts as
                        // true, so it alone cannot cause "forceFalse".
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            cameraPermission = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        } else {
                            cameraPermission = true;
                        }

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            storagePermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            storagePermission = true;
                        }
                    }

                    // "forceFalse" is reported only once the first-time key exists. That key is
                    // written after this check, so the first result ever handled for this request
                    // reports plain "false". Keep the write after this check.
                    if (SharedPreferenceUtil.getValueForKey(getApplicationContext(), "camera_permission_first_time") != null
                            && (!cameraPermission || !storagePermission)) {
                        SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.IS_FIRST_TIME,"false");
                        callWidgetFunction("gkGetCameraPermission","\"forceFalse\"");
                    } else {
                        callWidgetFunction("gkGetCameraPermission","\"false\"");
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callWidgetFunction("gkGetCameraPermission","\"true\"");
                }
                // Marks that this request has been answered at least once. It is read by the check
                // above on later results.
                SharedPreferenceUtil.addNewKey(getApplicationContext(), "camera_permission_first_time","true");
                // permission for clevertap
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendClevertapEventForCameraPermission("Granted");
                } else {
                    sendClevertapEventForCameraPermission("Denied");
                }
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sendClevertapEventForStoragePermission("Granted");
                } else {
                    sendClevertapEventForStoragePermission("Denied");
                }
            } catch (final Exception e) {
                AppUtil.sendCrashlyticsException(e, "permission for camera and storage from kyc/feedback window");
            }
        }

        // Blocks 125, 126 and 127 are identical except for the third joinSavedGame argument
        // ("newGame", "existingGame", "tournament"). Keep them in step.
        if (requestCode == 125) {
            try {
                //storage
                SharedPreferenceUtil.addNewKey(app, Constants.STORAGE_PREFS_FIRST_TIME_KEY, "true");
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hasRationale = shouldShowRequestPermissionRationale(permission);
                        }
                        if (!hasRationale) {
                            Log.d(TAG, "permission rejected by user 2");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The arguments are (granted, can ask again, game type).
                                    // ("false","false") means denied for good, ("false","true")
                                    // means denied but can be asked again, ("true","true") means
                                    // granted.
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"false\",\"newGame\")");
                                }
                            });
                        } else {
                            Log.d(TAG, "permission rejected by user 4");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"true\",\"newGame\")");
                                }
                            });
                        }
                    } else {
                        Log.d(TAG, "permission accepted by user");
                        sendClevertapEventForStoragePermission("Granted");
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\",\"newGame\")");
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                AppUtil.sendCrashlyticsException(e, "storage permission for new cash game join");
            }
        }


        // Same as block 125, with "existingGame" as the game type.
        if (requestCode == 126) {
            try {
                //storage
                SharedPreferenceUtil.addNewKey(app, Constants.STORAGE_PREFS_FIRST_TIME_KEY, "true");
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hasRationale = shouldShowRequestPermissionRationale(permission);
                        }
                        if (!hasRationale) {
                            Log.d(TAG, "permission rejected by user 2");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"false\",\"existingGame\")");
                                }
                            });
                        } else {
                            Log.d(TAG, "permission rejected by user 4");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"true\",\"existingGame\")");
                                }
                            });
                        }
                    } else {
                        Log.d(TAG, "permission accepted by user");
                        sendClevertapEventForStoragePermission("Granted");
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\",\"existingGame\")");
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                AppUtil.sendCrashlyticsException(e, "storage permission for my joined games");
            }
        }

        // Same as block 125, with "tournament" as the game type.
        if (requestCode == 127) {
            try {
                //storage
                SharedPreferenceUtil.addNewKey(app, Constants.STORAGE_PREFS_FIRST_TIME_KEY, "true");
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hasRationale = shouldShowRequestPermissionRationale(permission);
                        }
                        if (!hasRationale) {
                            Log.d(TAG, "permission rejected by user 2");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"false\",\"tournament\")");
                                }
                            });
                        } else {
                            Log.d(TAG, "permission rejected by user 4");
                            sendClevertapEventForStoragePermission("Denied");
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"false\",\"true\",\"tournament\")");
                                }
                            });
                        }
                    } else {
                        Log.d(TAG, "permission accepted by user");
                        sendClevertapEventForStoragePermission("Granted");
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\",\"tournament\")");
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                AppUtil.sendCrashlyticsException(e, "storage permission for tournament join join");
            }
        }

        if (requestCode == 128) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    // On a denial with no rationale, nothing is reported until the user taps
                    // Proceed in this dialog. Until then the script side gets no location result.
                    if (!hasRationale) {
                        SharedPreferenceUtil.addNewKey(getApplicationContext(), Constants.IS_FIRST_TIME,"false");
                        sendClevertapEventForLocationPermission("forceFalse");
                        new AlertDialog.Builder(AppActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(Constants.LOCATION_PERMISSION_SEEKING_HEADER).setInverseBackgroundForced(true).setMessage(Constants.LOCATION_PERMISSION_MESSAGE)
                                .setPositiveButton(Constants.PROCEED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if(islocPermAskedFromApp.equals("true")){
                                            app.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForLocPerm(\"forceFalse\")");
                                                }
                                            });
                                        }else {
                                            // The widget route sends a JSON object with zero
                                            // coordinates, for example
                                            // {"isLocPermAvailable":"forceFalse","lat":0,"long":0,"accuracy":0}.
                                            // Key order depends on the HashMap.
                                            Map<String, Object> dataHashMap = new HashMap<>();
                                            dataHashMap.put("isLocPermAvailable", "forceFalse");
                                            dataHashMap.put("lat", 0);
                                            dataHashMap.put("long", 0);
                                            dataHashMap.put("accuracy", 0);
                                            Gson gson = new Gson();
                                            String data = GsonInstrumentation.toJson(gson, dataHashMap);
                                            callWidgetFunction("gkGetLocationPermission",data);
                                        }
                                    }
                                }).show();
                    } else {
                        sendClevertapEventForLocationPermission("false");
                        if(islocPermAskedFromApp.equals("true")){
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForLocPerm(\"false\")");
                                }
                            });
                        }else {

                            Map<String, Object> dataHashMap = new HashMap<>();
                            dataHashMap.put("isLocPermAvailable", "false");
                            dataHashMap.put("lat", 0);
                            dataHashMap.put("long", 0);
                            dataHashMap.put("accuracy", 0);
                            Gson gson = new Gson();
                            String data = GsonInstrumentation.toJson(gson, dataHashMap);
                            callWidgetFunction("gkGetLocationPermission",data);
                        }
                    }
                } else {
                    // When granted, no status is sent here. The fetch that follows is what
                    // produces the reply.
                    fetchLocationFromGps();
                }
            }
        }

        if (requestCode == 129) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!hasRationale) {
                        // As with location, the phone "forceFalse" result is sent only after
                        // Proceed is tapped.
                        new AlertDialog.Builder(AppActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(Constants.PERMISSION_SEEKING_HEADER).setInverseBackgroundForced(true).setMessage(Constants.PHONE_PERMISSION_MESSAGE)
                                .setPositiveButton(Constants.PROCEED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if(isPhonePermAskedFromApp.equals("true")){
                                            app.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForPhonePerm(\"forceFalse\")");
                                                }
                                            });
                                        }else {
                                            callWidgetFunction("gkGetPhonePermission", "\"forceFalse\"");
                                        }
                                    }
                                }).show();
                    } else {
                        if(isPhonePermAskedFromApp.equals("true")){
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForPhonePerm(\"false\")");
                                }
                            });
                        }else {
                            callWidgetFunction("gkGetPhonePermission", "\"false\"");
                        }

                    }
                } else {
                    // When granted, device info is collected instead of sending a "true" status.
                    collectDeviceInfo();
                }
            }
        }
        if (requestCode == 130) {
            try {
                String permission = permissions[0];
                // This request must return at least two results. A denial of either one counts as
                // a denial, but the rationale is read for permissions[0] only.
                if ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    boolean showRationale = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // true means a rationale can still be shown, which leads to "false";
                        // false leads to "forceFalse".
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!showRationale) {
                        // Each widget branch clears the flag after reporting. The script-layer
                        // branches leave it false.
                        if (accessCalendarFromWidget){
                            callWidgetFunction("gkCalendarPermissionCallback", "\"forceFalse\"");
                            accessCalendarFromWidget = false;
                        }else {
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForCalendarPerm(\"forceFalse\")");
                                }
                            });
                        }
                    } else {
                        if (accessCalendarFromWidget){
                            callWidgetFunction("gkCalendarPermissionCallback", "\"false\"");
                            accessCalendarFromWidget = false;
                        }else {
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForCalendarPerm(\"false\")");
                                }
                            });
                        }
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (accessCalendarFromWidget){
                        callWidgetFunction("gkCalendarPermissionCallback", "\"true\"");
                        accessCalendarFromWidget = false;
                    }else {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForCalendarPerm(\"true\")");
                            }
                        });
                    }

                }
            } catch (final Exception e) {
                AppUtil.sendCrashlyticsException(e, "permission for calendar");
            }
        }

        if (requestCode == 131) {
            SharedPreferenceUtil.addNewKey(app, Constants.STORAGE_PREFS_FIRST_TIME_KEY, "true");
            // Each result starts its own referral intent: "image" when granted, "text" otherwise.
            // Two results would start two intents.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    referralIntent("image");
                } else {
                    referralIntent("text");
                }
            }
        }
    }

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
                    if ((strLatitude == null || (strLatitude.equals("0.0") && strLongitude.equals("0.0"))) && (openSettingsReqFromWidget || openSettingsReqFromApp)) {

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

            // A notification's deeplink, read above, is kept when the intent has no deeplink of its own.
            if (getIntent().hasExtra("deeplink") || !getIntent().hasExtra(Constants.NOTIFICATION_DEEPLINK_KEY)) {
                deeplinkData = getIntent().getStringExtra("deeplink");
            }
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

    public void respondOnCallback(CallbackEnums callbackEnum, String data) {
        Log.d(TAG, ">>>>>> Failed to handleHyperCallback");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (callbackEnum.getValue()) {
                    case -6: {//submit report
                        if (data == null) {
                            showReportProblemPopup();
                            break;
                        }
                        try {
                            Map<String, Object> hashMap = getObjectMapper()
                                    .readValue(data, Map.class);
                            if (hashMap != null) {
                                String filePath = Objects.toString(hashMap.get("filePath"), null);
                                String tableId = Objects.toString(hashMap.get("tableId"), null);
                                String ticketId = Objects.toString(hashMap.get("ticketId"), null);
                                if (filePath != null && ticketId != null) {
                                    if (tableId != null) {
                                        ReportUtil.deleteReport(tableId, tableId.equals(ReportUtil.getCurrentReportId()));
                                        shouldDrawIcons(tableId, true);
                                    }
                                    ReportUtil.submitReport(app, new File(filePath), ticketId);
                                    break;
                                }
                                Log.d(TAG, "submitReport:: invalid filePath or ticketId");
                                return;
                            }
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            Log.d(TAG, ">>>>>> invalid data :::" + data);
                            return;
                        }
                        break;
                    }

                    case -5: {//preview image, or take a screenshot for the report
                        if (data != null) {
                            previewImage(data, false);
                            break;
                        }
                        callCocos("webViewInterface.removeOverLay()");
                        ReportUtil.saveReport(ReportUtil.getTempCache());
                        if (SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(app,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            askForStoragePermissionAndTakeScreenshot();
                            break;
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                app.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        takeScreenshot();
                                    }
                                });
                            }
                        }, 1000L);
                        break;
                    }

                    case -4: {//join game from widget
                        removeWebViewAndReload(R.anim.push_right_out);
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> gameData;
                                try {
                                    gameData = getObjectMapper()
                                            .readValue(data, Map.class);
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                    Log.d(TAG, ">>>>>> invalid data :::" + data);
                                    return;
                                }
                                Cocos2dxJavascriptJavaBridge.evalString("MultiGameController.joinGame({\"useSdk\":true,\"variantId\":"
                                        + toJsValue(gameData.get("variantId").toString()) + ",\"entryFee\":"
                                        + toJsValue(gameData.get("entryFee").toString()) + ",\"joiningFee\":"
                                        + toJsValue(gameData.get("entryFee").toString()) + ",\"isPractice\":false},"
                                        + JSONObject.quote(gameData.get("url").toString()) + ",null,"
                                        + JSONObject.quote(gameData.get("displayName").toString()) + ",false,false);");
                            }
                        });
                        break;
                    }

                    case -3://juspay hyper sdk: initiate, terminate or process a payload
                        if ("initiate".equals(data) & !hyperInit) {
                            hyperInit = true;
                            FragmentActivity activity = (FragmentActivity) Cocos2dxHelper.getActivity();
                            ViewGroup parent = (ViewGroup) webView.getParent();
                            hyper = new HyperServices(activity, parent);
                            hyper.initiate(HypeSDKUtilis.getHyperInitPayload(Cocos2dxActivity.getContext()),
                                    new HyperPaymentsCallbackAdapter() {
                                        @Override
                                        public void onEvent(JSONObject object, JuspayResponseHandler handler) {
                                            AppActivity.this.handleHyperCallback(object, handler);
                                        }
                                    });
                            break;
                        }
                        if ("terminate".equals(data) & hyperInit) {
                            hyperInit = false;
                            hyperInitSuccess = false;
                            hyper.terminate();
                            break;
                        }
                        if (data != null & hyperInit) {
                            LinkedHashMap payload;
                            try {
                                payload = (LinkedHashMap) getObjectMapper()
                                        .readValue(data, Map.class);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                                Log.d(TAG, ">>>>>> invalid data :::" + data);
                                return;
                            }
                            if (hyperInitSuccess) {
                                hyper.process(HypeSDKUtilis.createHyperSDKRequest(Cocos2dxActivity.getContext(), payload));
                                break;
                            }
                            // kept until the sdk has been initiated
                            walletTxnData.add(data);
                        }
                        break;

                    case -2: {
                        if (data != null) {
                            Log.d(TAG, "??? data = " + data);
                            try {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String popupLocation = "";
                                if (hashMap.get("popupLocation") != null) {
                                    popupLocation = hashMap.get("popupLocation").toString();
                                }
                                if (hashMap.get("popupId") != null) {
                                    String popupId = hashMap.get("popupId").toString();
                                    String finalPopupLocation = popupLocation;
                                    app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.checkAndShowPopup("
                                                    + JSONObject.quote(popupId) + "," + JSONObject.quote(finalPopupLocation) + ")");
                                        }
                                    });
                                }
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }
                        Log.d(TAG, "@@ -2");
                        break;
                    }

                    case -1:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.checkAndShowPromotion()");
                            }
                        });
                        Log.d(TAG, "@@ -1");
                        break;

                    case 1://logout
                        logoutUser();
                        break;
                    case 2://add cash
                        closeWebViewPopup();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onAddCashSuccess()");
                            }
                        });
                        break;

                    case 3:
                        removeWebView();
                        openWebView("", toBeEvaluatedJavascript, 1);
                        break;
                    case 4:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.evaluateAddCash()");
                            }
                        });
                        break;
                    case 5:
                        onWidgetUrlFinished();
                        break;

                    case 6:
                        openWebView("", "javascript: gkShowBonusDetails();", 1);
                        break;

                    case 7:
                        openWebView("", "javascript: gkShowUserDetails();", 1);
                        break;

                    case 8:
                        openWebView("", "javascript: gkShowReferrals();", 1);
                        break;

                    case 9:
                        openWebView("", "javascript: gkShowClubDetails();", 1);
                        break;

                    case 10:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onDeepLinkData(5)");
                            }
                        });
                        closeWebViewPopup();
                        break;
                    case 11:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onDeepLinkData(7)");
                            }
                        });
                        closeWebViewPopup();
                        break;

                    case 12:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onDeepLinkData(8)");
                            }
                        });
                        closeWebViewPopup();
                        break;

                    case 13:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onVerifyMobileSuccess()");
                            }
                        });

                        break;

                    case 14:
                        if (data != null) {
                            Log.d(TAG, "DEBUGPREM : payment successfull");
                            Map<String, Object> hashMap = null;
                            try {
                                try {
                                    hashMap = getObjectMapper()
                                            .readValue(data, Map.class);
                                    Map<String, Object> paymentDataHashMap = getObjectMapper()
                                            .readValue(data, Map.class);
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                }
                                HashMap eventData = null;
                                if (hashMap.get("paymentData") != null) {
                                    Map<String, String> obj = (Map<String, String>) hashMap.get("paymentData");
                                    eventData = (HashMap) hashMap.get("paymentData");
                                }

                                Log.d(TAG, "DEBUGPREM : payment successfull. calling send Event");

                                // Without paymentData the add-cash events are skipped; the events below still go out.
                                if (eventData != null) {
                                    eventData.put("userId", SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), Constants.COOKIE_USER_ID));
                                    AppUtil.sendAppsFlyerAddCashEvent(app.getApplicationContext(), "user_add_cash", eventData);
                                    if (eventData.get("paymentStatus").toString().equals("true") && eventData.get("addCashCount").toString().equals("1")) {
                                        AppUtil.sendAppsFlyerAddCashEvent(app.getApplicationContext(), "user_first_add_cash", eventData);
                                    }
                                }
                                processFBPixelsEvents(hashMap.get("eventName").toString(), (Map<String, String>) hashMap.get("eventData"));
                                sendGAClickEvents(hashMap.get("eventName").toString(), (Map<String, String>) hashMap.get("eventData"));

                            } catch (Exception e) {
                                Log.d(TAG, "DEBUGPREM : exception = " + e.getMessage());
                                AppUtil.sendCrashlyticsException(e, null);
                            }

                        }


                        break;
                    case 15:
                        if (data != null) {
                            try {
                                Map<String, Object> hashMap = null;
                                try {
                                    hashMap = getObjectMapper()
                                            .readValue(data, Map.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                sendCleverTapEventWithData(hashMap.get("eventName").toString(),
                                        hashMap.get("eventData").toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;


                    case 18:

                        closeWebViewPopup();


                        break;
                    case 19://open verify mobile


                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openVerifyMobile()");
                            }
                        });
                        break;
                    case 20:


                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showDailyRewards()");

                            }
                        });
                        break;

                    case 21:


                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.refreshDailyRewards()");

                            }
                        });
                        break;
                    case 22:


                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openDealsVariantSelection()");

                            }
                        });
                        break;


                    case 23:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.updateTournamentStatus(" + toJsValue(data) + ")");
                            }
                        });
                        break;
                    case 24:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.createPopUpForWidget(" + toJsValue(data) + ")");
                            }
                        });
                        break;

                    case 27:

                        checkCameraPermission();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("");

                            }
                        });
                        break;
                    case 28:

                        askCameraPermission();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("");

                            }
                        });
                        break;


                    case 32:

                        app.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                removeWebViewAndReload(R.anim.push_right_out);
                            }
                        });
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance()
                                    .logInWithReadPermissions(AppActivity.this, Arrays.asList("public_profile", "pages_messaging"));
                        }
                        break;


                    case 33://share


                        try {
                            String shareData = URLDecoder.decode(data, "UTF-8");

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
                            startActivity(Intent.createChooser(intent, "Share using"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        break;


                    case 34://remove webview and reload


                        removeWebViewAndReload(R.anim.push_right_out);

                        break;


                    case 35:

                        showBackPopup = true;

                        break;


                    case 36://show dynamic widget

                        if (data != null) {
                            try {

                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);

                                String size = "", idURL = "";

                                if (hashMap.get("size") != null) {
                                    size = hashMap.get("size").toString();
                                }

                                if (hashMap.get("id") != null) {
                                    idURL = hashMap.get("id").toString();
                                }

                                if (size != null && idURL != null) {
                                    String finalIdURL = idURL;
                                    String finalSize = size;
                                    app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showDynamicWebView(" + toJsValue(finalIdURL) + "," + JSONObject.quote(finalSize) + ")");

                                        }
                                    });


                                }


                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }

                        }


                        break;

                    case 40:
                        Log.d(TAG, "DEBU1 data = ");

                        if (data != null) {
                            Uri uri = Uri.parse("tel:" + data);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            AppActivity.this.startActivity(intent);
                        }

                        break;


                    case 41:
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:support@app.example"));
                        try {
                            AppActivity.this.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                        }
                        break;

                    case 42:
                        if (data != null) {
                            openBrowser(data);
                        }
                        break;
                    case 43://widget asking for contact permission Contacts
                        try {
                            String permission = checkContactPermission();
                            Log.d(TAG, "permission = " + permission);
                            callWidgetFunction("gkGetContactPermission", permission);
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 44://contact permission prompt from widget
                        Log.d(TAG, "asking for permission ");

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                                String isFirstTime = SharedPreferenceUtil.getValueForKey(AppActivity.this.getApplicationContext(), Constants.IS_FIRST_TIME);
                                if (!shouldShowRequestPermissionRationale && isFirstTime != null) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    final String packageName = AppActivity.this.getPackageName();
                                    i.setData(Uri.fromParts("package", packageName, null));
                                    AppActivity.this.startActivity(i);
                                } else {
                                    askForContactPermission();
                                }

                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 45:
                        try {
                            getContacts();
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 46:
                        try {
                            String phNumber = "";
                            String msg = "";
                            if (data != null) {
                                try {
                                    Map<String, Object> hashMap = getObjectMapper()
                                            .readValue(data, Map.class);
                                    if (hashMap.get("phNumber") != null) {
                                        phNumber = hashMap.get("phNumber").toString();
                                    }

                                    if (hashMap.get("message") != null) {
                                        msg = hashMap.get("message").toString();
                                    }

                                    if (!phNumber.equals("") && !msg.equals("")) {
                                        openWhasapp(phNumber, msg);
                                    }
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 47:
                        try {
                            openSettingsReqFromWidget = true;
                            if (data != null) {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                if (hashMap.containsKey("message") && hashMap.get("message") != null) {
                                    alertDialogBeforeSettingsPage(hashMap.get("message").toString());
                                }
                            } else {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;

                    case 48:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPointsPracticeVariantSelection()");

                            }
                        });


                        break;

                    case 49:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPool101PracticeVariantSelection()");

                            }
                        });
                        break;

                    case 50:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openDealsPracticeVariantSelection()");

                            }
                        });
                        break;

                    case 51:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPool201PracticeVariantSelection()");

                            }
                        });
                        break;


                    case 52:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPointsVariantSelection()");

                            }
                        });
                        break;

                    case 53:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPool101VariantSelection()");

                            }
                        });
                        break;

                    case 54:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openDealsVariantSelection()");

                            }
                        });
                        break;

                    case 55:

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openPool201VariantSelection()");

                            }
                        });
                        break;

                    case 56://widget asking for permission Camera
                        Log.d(TAG, "asking for permission ");
                        try {
                            String permission = checkCameraPermissionv2();
                            callWidgetFunction("gkGetCameraPermission", permission);
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 57://for camera permission prompt from widget
                        Log.d(TAG, "asking for camera permission ");
                        try {
                            if (SDK_INT >= Build.VERSION_CODES.M) {
                                askForCameraPermission();
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;


                    case 58://native cocos callback from widget

                        String deeplinkCode = "";
                        if (data != null) {
                            try {

                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                if (hashMap.get("deeplinkCode") != null) {
                                    deeplinkCode = hashMap.get("deeplinkCode").toString();
                                }
                                if (deeplinkCode != null) {
                                    closeWebViewPopup();
                                    String finalDeeplinkCode = deeplinkCode;
                                    app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onNativeCallDeeplink(" + toJsValue(finalDeeplinkCode) + ")");

                                        }
                                    });


                                }
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }

                        }

                        break;

                    case 59://widget asking for permission for  Location
                        Log.d(TAG, "asking for loc permission ");

                        try {
                            String permission = isLocationPermissionAvailable();
                            Map<String, Object> hashMap = new HashMap<String, Object>();
                            if (permission.equals("serviceFalse")) {//try again
                                permission = "true";
                                askForLocationPermission("false");
                            }
                            hashMap.put("isLocPermAvailable", permission);
                            hashMap.put("lat", 0);
                            hashMap.put("long", 0);
                            hashMap.put("accuracy", 0);
                            String locPermData = new Gson().toJson(hashMap);
                            callWidgetFunction("gkGetLocationPermission", locPermData);
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 60://for loc permission prompt from widget
                        Log.d(TAG, "asking for camera loc permission ");
                        try {
                            if (SDK_INT >= Build.VERSION_CODES.M) {
                                askForLocationPermission("false");
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, null);
                        }
                        break;

                    case 61:
                        try {
                            if (data != null) {
                                startPerformanceTracking(data);
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "exception in start performance tracking");
                        }
                        break;

                    case 62:
                        try {
                            stopPerformanceTracking();
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "exception in stop performance tracking");
                        }
                        break;


                    case 63:
                        try {
                            if (data != null) {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String popupId = "";
                                String screenNumber = "";


                                if (hashMap.get("rc_tournament_popup_id") != null) {
                                    popupId = hashMap.get("rc_tournament_popup_id").toString();
                                }


                                if (hashMap.get("rc_screen_number") != null) {
                                    screenNumber = hashMap.get("rc_screen_number").toString();

                                }

                                if (popupId != null && screenNumber != null) {
                                    String popupIdValue = popupId;
                                    String screenNumberVal = screenNumber;
                                    closeWebViewPopup();
                                    app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.openTournamentDetailsFromWidget(" + toJsValue(popupIdValue) + "," + JSONObject.quote(screenNumberVal) + ")");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "Exception in nativecallback 63");
                        }
                        break;


                    case 64://widget asking for phone permission

                        try {

                            String phonePermissionAvailable = isPhonePermissionAvailable();
                            callWidgetFunction("gkGetPhonePermission", phonePermissionAvailable);

                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "exception in phone permission");
                        }
                        break;

                    case 65://phone permission prompt from widget

                        try {
                            if (SDK_INT >= Build.VERSION_CODES.M) {
                                askForPhonePermission("false");
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "exception in phone permission");
                        }
                        break;

                    case 66:
                        try {
                            JSONArray upiApps = new JSONArray();
                            Uri uri = new Uri.Builder().scheme("upi").authority("pay").build();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(uri);
                            List activities = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                            for (int j = 0; j < activities.size(); j++) {
                                upiApps.put(((ResolveInfo) activities.get(j)).activityInfo.packageName);
                            }
                            callWidgetFunction("onUPIApps", upiApps.toString());
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "Exception in nativeCallback 66");
                        }

                        break;

                    case 67:
                        try {
                            if (data != null) {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String packageName = "";
                                String payload = "";


                                if (hashMap.get("packageName") != null) {
                                    packageName = hashMap.get("packageName").toString();
                                }


                                if (hashMap.get("payload") != null) {
                                    payload = hashMap.get("payload").toString();

                                }

                                if (packageName != null && payload != null) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(payload));
                                    i.setPackage(packageName);
                                    startActivityForResult(i, 59);
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "Exception in nativecallback 67");
                        }
                        break;

                    case 68:
                        closeWebViewPopup();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinGameAfterSavingDisplayName()");
                            }
                        });


                        break;

                    case 69:
                        try {
                            if (data != null) {
                                closeWebViewPopup();
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String url = "";

                                if (hashMap.get("url") != null) {
                                    url = hashMap.get("url").toString();
                                }

                                if (url != null) {
                                    openWebViewActivity(url);
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "exception in nativecallback 69");
                        }
                        break;

                    case 70:
                        try {
                            Log.d(TAG, "??? data = " + data);
                            if (data != null) {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String url = "";
                                String text = "";

                                if (hashMap.get("imageUrl") != null) {
                                    url = hashMap.get("imageUrl").toString();
                                }


                                if (hashMap.get("text") != null) {
                                    text = hashMap.get("text").toString();
                                }


                                shareItem(url, text);
                            }
                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "Exception in nativecallback 70");
                        }
                        break;

                    case 71:
                        try {
                            if (data != null) {
                                Map<String, Object> hashMap = getObjectMapper()
                                        .readValue(data, Map.class);
                                String permStatus = isCalendarPermAvailable();
                                Integer permCount = Integer.parseInt(hashMap.get("permissionCount").toString());
                                if (permStatus.equals("\"true\"")) {
                                    accessCalendarFromWidget = true;
                                    String action = hashMap.get("action").toString();
                                    String tournamentID = hashMap.get("tournamentId").toString();
                                    if (action.equals("withdraw")) {
                                        removeEventFromCalendar(tournamentID);
                                        accessCalendarFromWidget = false;
                                    } else {
                                        String tournamentName = hashMap.get("tournamentName").toString();
                                        String description = hashMap.get("description").toString();
                                        String time = hashMap.get("time").toString();
                                        pushAppointmentsToCalender(tournamentName, description, time, tournamentID, action);
                                    }
                                } else if (permStatus.equals("\"false\"") && permCount < 2) {
                                    accessCalendarFromWidget = true;
                                    askForCalendarPermission();
                                } else if (permStatus.equals("\"forceFalse\"") && permCount < 1) {
                                    callWidgetFunction("gkCalendarPermissionCallback", permStatus);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    case 72:
                        try {
                            if (data != null) {
                                removeWebViewAndReload(R.anim.push_right_out);
                                callCocos("webViewInterface.showAddCashInfoOnGameTable(" + toJsValue(data) + ")");
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    case 73://Close report popup from auto side
                        shouldDrawIcons(ReportUtil.getCurrentReportId(), true);
                        removeWebViewAndReload(R.anim.dialog_out);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("cross", "Auto close");
                            obj.put("brandId", 1);
                            obj.put("gameVariant", ReportUtil.getCurrentReportVariant());
                            AppUtil.sendMixPanelEventWithData(app, obj, "ReportPopupClose");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 74:
                        Log.d(TAG, ">>>>>>URL change detected Inside nativeCallback :::" + data.toString());
                        LinkedHashMap hashMap = null;
                        try {
                            hashMap = (LinkedHashMap) getObjectMapper()
                                    .readValue(data.toString(), Map.class);
                        } catch (Exception ignored) {

                        }
                        isCardsTransaction = true;
                        juspaySafePayload = HypeSDKUtilis.getJuspaySafePayload(hashMap);
                        break;
                    case 75:
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onAddCashSuccess()");
                            }
                        });
                        break;

                    default:
                        try {
                            HashMap<String, Object> eventData = new HashMap<>();

                            eventData.put("nativeCallback", String.valueOf(callbackEnum.getValue()));
                            eventData.put("dataParam", data);
                            AppUtil.cleverTapEventWithData("AndroidNativeCallbackFromWidget", eventData, Cocos2dxHelper.getActivity());

                        } catch (Exception e) {
                            AppUtil.sendCrashlyticsException(e, "Exception in nativeCallback event");
                        }
                }
            }
        });
    }

    private static String toJsValue(String text) {
        if (text == null) {
            return "null";
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            if (tokener.nextClean() != 0) {
                return JSONObject.quote(text);
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return JSONObject.quote(text);
        }
    }

    public void sendClevertapEventForCameraPermission(String event) {
        HashMap<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidCameraPermission", propertyMap, Cocos2dxHelper.getActivity());
    }

    public void sendClevertapEventForLocationPermission(String event) {
        HashMap<String, Object> propertyMap = new HashMap<String, Object>();
        SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lat");
        SharedPreferenceUtil.getValueForKey(RummyApplication.context, "lng");
        propertyMap.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidLocationPermission", propertyMap, Cocos2dxHelper.getActivity());
    }

    public void sendClevertapEventForStoragePermission(String event) {
        HashMap<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("state", event);

        AppUtil.cleverTapEventWithData("AndroidStoragePermission", propertyMap, Cocos2dxHelper.getActivity());
    }

    public static void sendGAClickEvents(String action,String responseData) throws IOException {
        ServiceDependentUtil.sendGAClickEvents(app,action,responseData);
    }

    public static void processFBPixelsEvents(String eventName, String value) throws IOException {
        Map<String, String> productApiMap = getObjectMapper().readValue(value, Map.class);
        Bundle params = new Bundle();
        // Values may be numbers or booleans in the JSON: each is passed on as its text.
        for (Map.Entry<String, ?> entry : productApiMap.entrySet()){
            params.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        fbEventLogger.logEvent(eventName, params);
    }

    public static void sendGAClickEvents(String action,Map<String,String> responseData)  {
        ServiceDependentUtil.sendGAClickEvents(app, action, responseData);
    }

    public static void processFBPixelsEvents(String eventName, Map<String,String> productApiMap) {
        Bundle params = new Bundle();
        for (Map.Entry<String, ?> entry : productApiMap.entrySet()){
            params.putString(entry.getKey(), String.valueOf(entry.getValue()));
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
                        , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // immersive fullscreen with hidden navigation and stable layout
                getWindow().getDecorView().setSystemUiVisibility(3846);
            } catch (Exception exception) {
                AppUtil.sendCrashlyticsException(exception, null);
            }
        }

        //---upload file
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (uploadMessages != null) {
                uploadMessages.onReceiveValue(null);
            }
            uploadMessages = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Image file creation failed", ex);
                }
                if (photoFile != null) {
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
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

            startActivityForResult(chooserIntent, FCR);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            target.setType("*/*");
            startActivityForResult(Intent.createChooser(target, "File Chooser"), FCR);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FCR);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"), FCR);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            bridgePageUrl = url;
        }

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
                } else {
                    // Without the payment SDK the page loads in the web view, as for a bad payload.
                    return false;
                }
            } else {
                if (!url.equals(currentUrl)) {
                    currentUrl = url;
                    handleHeader(false);

                }
                bridgePageUrl = url;
                view.loadUrl(url);
            }
            return true;
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callback(final int callbackId) {
            for (CallbackEnums option : CallbackEnums.values())
                if (option.getValue() == callbackId)
                    app.respondOnCallback(option, null);
        }

        @JavascriptInterface
        public void callback(final int callbackId, final String data) {
            for (CallbackEnums option : CallbackEnums.values())
                if (option.getValue() == callbackId)
                    app.respondOnCallback(option, data);
        }

        @JavascriptInterface
        public String getAuthToken() {
            // Only a page from the widget's or the API's origin is given the token, not a site that
            // a link led to. Until a page has started, only the widget page can be asking.
            String page = bridgePageUrl;
            return page == null || sameOrigin(page, widgetUrl) || sameOrigin(page, apiBaseUrl) ? authToken : null;
        }

        private boolean sameOrigin(String url, String other) {
            Uri page = Uri.parse(url);
            Uri origin = other == null ? null : Uri.parse(other);
            return origin != null && page.getHost() != null && page.getHost().equalsIgnoreCase(origin.getHost())
                    && String.valueOf(page.getScheme()).equalsIgnoreCase(origin.getScheme()) && page.getPort() == origin.getPort();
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
