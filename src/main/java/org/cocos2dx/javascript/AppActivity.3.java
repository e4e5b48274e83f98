package org.cocos2dx.javascript;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.appevents.AppEventsLogger;
import com.fenvorio.rummyculture.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.HashMap;

import org.cocos2dx.javascript.activities.LogoActivity;
import org.cocos2dx.javascript.network.GkEncoding;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.javascript.utils.TransparentProgressDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    JavaScriptInterface JSInterface;
    static String TAG;
    static AppActivity app;
    static RelativeLayout m_webLayout;
    static RelativeLayout m_internetStatusLayout;

    static ImageView m_imageView;
    static ImageView m_internetStatusStripGreen;
    static ImageView m_internetStatusStripGrey;
    static TextView m_internetStatusText;
    static WebView webView;
    private static ImageView backGroundImage;
    private static LinearLayout backgroundLayout;
    private static TransparentProgressDialog loader_dialog;
    private static AppEventsLogger fbEventLogger;
    public static final int headerHeight;
    private static Button imageButton, closePopupButton, closePopupButton2;
    private static Button whiteClosePopupButton;
    static String toBeEvaluatedJavascript;
    private static WebView _reportWebView;
    private static Button _closeButton;
    private static Button backButton;
    static TextView backButtonText;
    private static Boolean showBackPopup;

    static ImageView tickImage;
    static ImageView errorImage;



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
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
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
}
