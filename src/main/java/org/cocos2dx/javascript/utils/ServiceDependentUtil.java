package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.NewRelic;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.sentry.Sentry;

/**
 * Work AppActivity hands to services: location (through LocationManager), the advertising id,
 * and the analytics, New Relic and Sentry calls the game makes.
 */
public class ServiceDependentUtil {

    private static final String TAG = "ServiceDependentUtil";
    /** Custom event type of the game's New Relic events. */
    private static final String NEW_RELIC_EVENT_TYPE = "CocosEvent";
    /** Google Analytics property and category of the game's click events. */
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    private static final String GA_CLICK_CATEGORY = "click";

    private static LocationListener locationListener;
    /** Set while the location settings are open, so a refusal asks only once. */
    private static boolean locationSettingsAsked = false;
    private static String performanceInteractionId;

    /**
     * Starts location updates when location is on. Otherwise opens the location settings once;
     * their result comes back to AppActivity.onActivityResult (REQUEST_CHECK_SETTINGS), which
     * starts the updates or calls this again.
     */
    public static void createLocationRequest(AppActivity app) {
        if (isLocationEnabled(app)) {
            locationSettingsAsked = false;
            startLocationUpdates(app);
            return;
        }
        if (locationSettingsAsked) {
            Log.d(TAG, "Location is still off after the settings were shown");
            locationSettingsAsked = false;
            return;
        }
        locationSettingsAsked = true;
        try {
            app.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppActivity.REQUEST_CHECK_SETTINGS);
        } catch (Exception e) {
            locationSettingsAsked = false;
            AppUtil.sendCrashlyticsException(e, "Exception in opening location settings");
        }
    }

    /**
     * Gets a fix after the location permission was granted: the last known one at once if there
     * is one, else from location updates. With location off the settings are asked for first.
     */
    public static void fetchLocationFromGps(AppActivity app) {
        if (!isLocationEnabled(app)) {
            createLocationRequest(app);
            return;
        }
        if (!hasLocationPermission(app))
            return;
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.e(TAG, "Exception in reading the last location. " + e.getMessage(), e);
        }
        if (lastLocation != null) {
            onLocation(app, lastLocation);
        } else {
            startLocationUpdates(app);
        }
    }

    /** Listens on the enabled providers until the first fix, which is stored and sent on. */
    public static void startLocationUpdates(final AppActivity app) {
        if (!hasLocationPermission(app))
            return;
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        stopLocationUpdates(app);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stopLocationUpdates(app);
                onLocation(app, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException e) {
            Log.e(TAG, "Exception in requesting location updates. " + e.getMessage(), e);
        }
    }

    public static void stopLocationUpdates(AppActivity app) {
        if (locationListener == null)
            return;
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
        locationListener = null;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Reads the advertising id on a background thread and stores it under HEADER_ADVERTISING_ID.
     * This ends the phone-permission grant, so the "true" answer then goes to whoever asked: the
     * game when isPhonePermAskedFromApp is "true", else the widget.
     */
    public static void fetchGaId(final AppActivity app, final String isPhonePermAskedFromApp) {
        final Context context = app.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = null;
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.e(TAG, "Error in fetching advertising Id. " + e.getMessage(), e);
                }
                Log.d(TAG, "Advertising Id : " + advertisingId);
                if (advertisingId != null)
                    SharedPreferenceUtil.addNewKey(context, Constants.HEADER_ADVERTISING_ID, advertisingId);

                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("true".equals(isPhonePermAskedFromApp)) {
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForPhonePerm(\"true\")");
                                }
                            });
                        } else {
                            AppActivity.callWidgetFunction("gkGetPhonePermission", "\"true\"");
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends a Google Analytics click event: category "click", the screen or action, and its data. */
    private static void sendGAClickEvent(AppActivity app, String action, String label) {
        GoogleAnalytics.getInstance(app.getApplicationContext()).newTracker(GA_TRACKING_ID)
                .send(new HitBuilders.EventBuilder().setCategory(GA_CLICK_CATEGORY).setAction(action).setLabel(label).build());
    }

    public static void sendGAClickEvents(AppActivity app, String screenName) {
        sendGAClickEvent(app, screenName, null);
    }

    public static void sendGAClickEvents(AppActivity app, String action, String data) {
        sendGAClickEvent(app, action, data);
    }

    public static void sendGAClickEvents(AppActivity app, String action, Map<String, String> data) {
        sendGAClickEvent(app, action, data == null ? null : new JSONObject(data).toString());
    }

    /** Records a New Relic custom event with the attributes of the JSON object jsonString. */
    public static void sendNewRelicEventWithData(String eventName, String jsonString) {
        Map<String, Object> attributes = null;
        try {
            attributes = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, Object>>() {}.getType());
        } catch (Exception e) {
            Log.e(TAG, "Invalid New Relic event data : " + jsonString, e);
        }
        NewRelic.recordCustomEvent(NEW_RELIC_EVENT_TYPE, eventName, attributes == null ? new HashMap<String, Object>() : attributes);
    }

    public static void sendSentryEvents(String message) {
        Sentry.capture(message);
    }

    public static void startPerformanceTracking(String propertiesName) {
        performanceInteractionId = NewRelic.startInteraction(propertiesName);
    }

    public static void stopPerformanceTracking() {
        if (performanceInteractionId != null) {
            NewRelic.endInteraction(performanceInteractionId);
            performanceInteractionId = null;
        }
    }

    private static boolean hasLocationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the fix as AppActivity does ("lat", "lng", "accuracy" and the LOCATION_* keys),
     * answers the pending location-permission request (the game when islocPermAskedFromApp is
     * "true", else the widget) and sends the fix to the game.
     */
    private static void onLocation(final AppActivity app, final Location location) {
        Context context = app.getApplicationContext();
        AppUtil.addLocationInSharedPreference(location, context);
        app.setLocationInSharedPreference(location);
        final boolean isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());

        if ("true".equals(AppActivity.islocPermAskedFromApp)) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.valueForLocPerm(\"true\")");
                }
            });
        } else {
            Map<String, Object> dataHashMap = new HashMap<>();
            dataHashMap.put("isLocPermAvailable", "true");
            dataHashMap.put("lat", location.getLatitude());
            dataHashMap.put("long", location.getLongitude());
            dataHashMap.put("accuracy", location.getAccuracy());
            AppActivity.callWidgetFunction("gkGetLocationPermission", new Gson().toJson(dataHashMap));
        }
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(new CocosUtil().sendFineLocation(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()), String.valueOf(isGps), "\"\""));
            }
        });
    }
}
