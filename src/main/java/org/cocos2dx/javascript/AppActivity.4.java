package org.cocos2dx.javascript;
import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.fenvorio.analytics_client.SharedPrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.cocos2dx.javascript.network.Connectivity;
import org.cocos2dx.javascript.network.GkEncoding;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.CocosUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.ServiceDependentUtil;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Main Cocos2d-x activity. Most members are static and reach the live instance through app, so
 * they assume an instance has already been created.
 */
@Instrumented
public class AppActivity extends Cocos2dxActivity {


    static String TAG;
    private static String isPhonePermAskedFromApp;


    static AppActivity app;
    static WebView webView;
    private LocationManager locationManager;
    static String currentUrl;
    /**
     * Picasso holds a Target only weakly. Keeping targets here keeps them alive until their bitmap
     * arrives. The list is cleared once it reaches 100 entries.
     */
    private static ArrayList<Target> picassoTargetsList;
    private static ObjectMapper objectMapper;

    static ImageView errorImage;
    static ImageView tickImage;
    static ImageView m_internetStatusStripGrey;
    static ImageView m_internetStatusStripGreen;
    static RelativeLayout m_internetStatusLayout;
    private static Button backButton;
    private static boolean isNewWidget;
    public static final int headerHeight;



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
    /**
     * A non-null value means a page load is pending. It also holds the latest script queued by
     * evaluateOrQueueUserAction.
     */
    public static String webViewUrlLoading;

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
        String version = String.valueOf(47);
        return version;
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
                    return (int) calendarId;
                }
            } while (cursor.moveToNext());
            // The (int) cast keeps only the low 32 bits of the id.
            return (int) calendarId;
        }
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
                                                FileOutputStream outStream = new FileOutputStream(pictureFile);
                                                // PNG is lossless, so the quality value 80 has no
                                                // effect.
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
                                                outStream.flush();
                                                outStream.close();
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
        final String strModFile = filePath + "?" + param;

        if (new File(filePath).exists()) {
            if (param.equals("-1")) {
                callJSMethodForPlistDownload(filePath);
            } else {
                callJSMethod(strModFile);
            }

        } else {
            // Downloads into the same cache dir that getPhoneCachePath returns, so the later
            // lookups find the file.
            PRDownloader.download(url, Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath(), fileName)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            String strModFile = getPhoneCachePath() + "/" + fileName + "?" + param;
                            File file = new File(getPhoneCachePath() + "/" + fileName);
                            if (file.exists()) {
                            }
                            if (param.equals("-1")) {
                                callJSMethodForPlistDownload(getPhoneCachePath() + "/" + fileName);
                            } else {
                                callJSMethod(strModFile);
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
                    // With 5 levels, the RSSI maps into 0..4. Level 0 matches no branch below and
                    // keeps "Excellent".
                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

                    if (level == 4) {
                        networkSpeedLevel = "Good";
                    } else if (level == 3) {
                        networkSpeedLevel = "Average";
                    } else if (level == 2) {
                        networkSpeedLevel = "Weak";
                    } else if (level == 1) {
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



    public static void handleHeader(boolean showBackButN) {
        // Nothing happens unless isNewWidget is set. currentUrl must be non-null here.
        if (isNewWidget) {
            if (showBackButN) {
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

}
