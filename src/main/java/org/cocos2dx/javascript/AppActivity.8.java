package org.cocos2dx.javascript;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLES31;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.fenvorio.rummyculture.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Calendar;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.ReportUtil;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    static AppActivity app;

    private static int endXOfClosePopUp = 0;
    private static int endYOfClosePopUp = 0;

    static String TAG;

    static RelativeLayout m_webLayout;

    static ImageView m_imageView;

    static LinearLayout m_topLayout;

    private static Button closePopupButton;

    private static Button closePopupButton2;

    private static Button whiteClosePopupButton;

    private static Button imageButton;

    private static Button backButton;

    /**
     * Shared by all popup variants; holds the script most recently shown.
     */
    static String toBeEvaluatedJavascript = null;

    static WebView webView;

    static int webViewType; // 2 normal popup, 3 large popup, 4 full screen popup, 5 display name popup

    public static boolean toggleHeaderCalled = false;

    private static String popupLocation;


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
            // Written in the platform default charset.
            myOutWriter.append(data);
            myOutWriter.close();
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
                Boolean option1 = true;
                Boolean option2 = true;

                if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    option1 = shouldShowRequestPermissionRationale(
                            CAMERA);
                }

                if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    option2 = shouldShowRequestPermissionRationale(
                            WRITE_EXTERNAL_STORAGE);
                }

                // Rationale is false both when the user blocked future prompts and before the
                // first prompt. That is why this reading is used only once the
                // camera_permission_first_time key exists; without the key the result stays
                // "false".
                if (option2 == true && option1 == true) {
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
                Boolean option1 = shouldShowRequestPermissionRationale(
                        READ_CONTACTS);
                if (option1 == true) {
                    return "\"false\"";
                } else {
                    return "\"forceFalse\"";
                }
            }
        } else {
            return "true";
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
        int b[] = new int[width * (height + 0)];
        int bt[] = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(b);
        ((Buffer) ib).position(0);
        // Reads from whatever GL context is current, so this has to run on the GL thread after the
        // frame has been drawn.
        GLES31.glReadPixels(0, 0, width, height,
                GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, ib);

        // flip vertically and swap red/blue channels
        for (int i = 0, k = 0; i < height; i++, k++) {
            for (int j = 0; j < width; j++) {
                // glReadPixels with GL_RGBA and GL_UNSIGNED_BYTE stores bytes R,G,B,A, so a
                // little-endian int reads 0xAABBGGRR. Bitmap ARGB_8888 expects 0xAARRGGBB. For
                // example, R=0x11, G=0x22, B=0x33, A=0xFF reads as 0xFF332211 and must become
                // 0xFF112233.
                int pix = b[i * width + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                // Alpha and green keep their place under the 0xff00ff00 mask, and only the low and
                // third bytes trade places, so the swap cannot disturb the other two channels.
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // GL rows start at the bottom of the screen, so source row i goes to row
                // height-1-i. With height 1080, row 0 lands at row 1079.
                bt[(height - k - 1) * width + j] = pix1;
            }
        }
        Bitmap sb = Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
        String filePath = saveImage(sb);
        ReportUtil.putItem("filePath", filePath);
        ReportUtil.putItem("thumbnail", ReportUtil.getThumbnail(sb, 40));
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
        ScaleAnimation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The from values are pixel offsets from the layout's final position, taken from the last
        // show call. The popup slides from there into place while it scales from its centre and
        // fades in.
        TranslateAnimation slide = new TranslateAnimation(endXOfClosePopUp, 0, endYOfClosePopUp, 0);
        AlphaAnimation animation2 = new AlphaAnimation(0, 1);
        animation.addAnimation(animation1);
        animation.addAnimation(slide);
        animation.addAnimation(animation2);

        animation.setDuration(500);
        m_webLayout.startAnimation(animation);
        addListenerToAnimation(animation, true);


    }
}
