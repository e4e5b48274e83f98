package org.cocos2dx.javascript;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.HashMap;
import java.util.Map;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of every runtime permission request this activity makes, told apart by
 * request code, and reports each outcome to the script layer as "true", "false" or "forceFalse".
 * "forceFalse" means the permission was denied and no rationale can be shown, so the system will
 * not prompt again.
 */
@Instrumented
public class AppActivity extends Cocos2dxActivity {

    static String TAG;
    static AppActivity app;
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
    /**
     * One-shot flag for calendar results: when true, the result goes to the widget and the flag is
     * cleared, so the next request goes to the script layer unless the flag is set again.
     */
    private static Boolean accessCalendarFromWidget;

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
                    boolean isFirstTime = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The name here reverses the sense: true means a rationale can still be
                        // shown, which leads to "false"; false leads to "forceFalse".
                        isFirstTime = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!isFirstTime) {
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
}
