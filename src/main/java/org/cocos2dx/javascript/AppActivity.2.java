package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

@Instrumented
public class AppActivity extends Cocos2dxActivity {
    static String currentUrl;
    static AppActivity app;
    static WebView webView;
    static RelativeLayout m_webLayout;
    static int webViewType;
    static String toBeEvaluatedJavascript;
    static boolean isWebViewShown = false;

    public static String webViewUrlLoading;
    static String widgetUrl;
    private static int endXOfClosePopUp = 0;
    private static int endYOfClosePopUp = 0;

    static String TAG;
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
            // When permission is already granted, only "joinNewGame" reaches the script. Other
            // actions return without effect.
            if (action != null && action.equals("joinNewGame")) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("HomeScreen.joinSavedGame(\"true\",\"true\")");
                    }
                });
            }

        }

    }

    public static void cleverTapProfileUpdate(String jsonProfile) {
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        HashMap<String,Object> profile = (HashMap<String, Object>) GsonInstrumentation.fromJson(new Gson(), jsonProfile, type);
        Log.d(TAG,"<< clever appactivity init = "+profile.toString());
        AppUtil.cleverTapProfileUpdate(profile,app);
    }

    /**
     * Shrinks the layout toward its centre, slides it by the stored end offsets and fades it out
     * over 500 ms. The "true" argument makes the three animations share one interpolator.
     */
    public static void closeWebViewAnimation() {

        AnimationSet s = new AnimationSet(true);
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

        s.addAnimation(scale);
        s.addAnimation(translate);
        s.addAnimation(fadeScale);

        // Set duration to 500 milliseconds
        s.setDuration(500);

        // startAnimation returns at once, so the layout is marked hidden before the animation
        // ends.
        m_webLayout.startAnimation(s);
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
}
