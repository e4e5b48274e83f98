package org.cocos2dx.javascript;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.facebook.login.LoginManager;
import com.fenvorio.rummyculture.R;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.juspay.services.HyperServices;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.HypeSDKUtilis;
import org.cocos2dx.javascript.utils.ReportUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static android.os.Build.VERSION.SDK_INT;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

    static AppActivity app;
    public static boolean isCardsTransaction;
    private static Boolean openSettingsReqFromWidget;
    static String TAG;
    private static boolean hyperInit;

    private static boolean hyperInitSuccess;
    private static HyperServices hyper;
    private static ArrayList<String> walletTxnData;
    static String toBeEvaluatedJavascript;
    private static JSONObject juspaySafePayload;
    private static Boolean accessCalendarFromWidget;
    static WebView webView;
    private static Boolean showBackPopup;

    public void respondOnCallback(CallbackEnums callbackEnum, String data) {
        Log.d(TAG, ">>>>>> Failed to handleHyperCallback");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (callbackEnum.getId()) {
                    case -6: {//submit report
                        if (data == null) {
                            showReportProblemPopup();
                            break;
                        }
                        try {
                            Map<String, Object> hashMap = getObjectMapper()
                                    .readValue(data, Map.class);
                            if (hashMap != null) {
                                String filePath = hashMap.get("filePath").toString();
                                String tableId = hashMap.get("tableId").toString();
                                String ticketId = hashMap.get("ticketId").toString();
                                if (!filePath.equals(null) && !ticketId.equals(null)) {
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
                        openWebView("", "javascript: gkShowClubDetails;", 1);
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

                                eventData.put("userId", SharedPreferenceUtil.getValueForKey(app.getApplicationContext(), Constants.COOKIE_USER_ID));
                                AppUtil.sendAppsFlyerAddCashEvent(app.getApplicationContext(), "user_add_cash", eventData);
                                if (eventData.get("paymentStatus").toString().equals("true") && eventData.get("addCashCount").toString().equals("1")) {
                                    AppUtil.sendAppsFlyerAddCashEvent(app.getApplicationContext(), "user_first_add_cash", eventData);
                                }
                                processFBPixelsEvents(hashMap.get("eventName").toString(), (Map<String, Object>) hashMap.get("eventData"));
                                sendGAClickEvents(hashMap.get("eventName").toString(), (Map<String, Object>) hashMap.get("eventData"));

                            } catch (Exception ioException) {
                                Log.d(TAG, "DEBUGPREM : exception = " + ioException.getMessage());
                                AppUtil.sendCrashlyticsException(ioException, null);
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


                            } catch (Exception ioException) {
                                ioException.printStackTrace();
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
                            String permission2 = checkCameraPermissionv2();
                            callWidgetFunction("gkGetCameraPermission", permission2);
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
                                    String finalIdURL2 = deeplinkCode;
                                    app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.onNativeCallDeeplink(" + toJsValue(finalIdURL2) + ")");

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
                                String json = data;
                                callCocos("webViewInterface.showAddCashInfoOnGameTable(" + toJsValue(json) + ")");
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

                            eventData.put("nativeCallback", String.valueOf(callbackEnum.getId()));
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
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return JSONObject.quote(text);
        }
    }

}
