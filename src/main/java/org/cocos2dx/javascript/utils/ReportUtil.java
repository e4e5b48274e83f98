package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.cocos2dx.javascript.RummyApplication;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * Store of the "report a problem" flow. Each report is a JSON object from the game, keyed by its
 * "tableId"; all reports are kept in preferences. The current report is the one being filled in:
 * the screenshot's "filePath" and "thumbnail", "appVersion", "network" and "deviceName" are put
 * into it, then synced into the store and shown in the report popup. submitReport uploads the
 * screenshot for the ticket the popup created.
 */
public class ReportUtil {

    private static final String TAG = "ReportUtil";
    private static final String PREFS_NAME = "report_problem";
    private static final String KEY_REPORTS = "reports";
    private static final String REPORT_PATH = "/api/report";
    /** Width of the thumbnail put into the report, in pixels. */
    private static final int THUMBNAIL_WIDTH = 240;

    private static JSONObject currentReport;
    private static String tempCache;

    public static boolean isReportPresent(String tableId) {
        return tableId != null && getAllReports().has(tableId);
    }

    /** Keeps report data while the user is asked whether to continue an existing report. */
    public static void tempCache(String reportData) {
        tempCache = reportData;
    }

    public static String getTempCache() {
        return tempCache;
    }

    /**
     * Makes the report the current one and stores it under its tableId. The data may also come
     * as a JSON string holding the object (as the page's store returns it).
     */
    public static void saveReport(String reportData) {
        try {
            Object value = new JSONTokener(reportData).nextValue();
            if (value instanceof String) {
                value = new JSONTokener((String) value).nextValue();
            }
            currentReport = (JSONObject) value;
            syncCurrentWithAllReports();
        } catch (Exception e) {
            Log.e(TAG, "Invalid report data : " + reportData, e);
        }
    }

    public static void putItem(String key, Object value) {
        if (currentReport == null)
            currentReport = new JSONObject();
        try {
            currentReport.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Error in putting " + key + " into the report. " + e.getMessage(), e);
        }
    }

    /** Writes the current report into the stored reports. */
    public static void syncCurrentWithAllReports() {
        String tableId = getCurrentReportId();
        if (tableId == null)
            return;
        JSONObject reports = getAllReports();
        try {
            reports.put(tableId, currentReport);
        } catch (JSONException e) {
            Log.e(TAG, "Error in storing the report. " + e.getMessage(), e);
        }
        saveAllReports(reports);
    }

    public static String getCurrentReport() {
        return currentReport == null ? "{}" : currentReport.toString();
    }

    /** The current report's tableId, or null without one. */
    public static String getCurrentReportId() {
        if (currentReport == null || !currentReport.has("tableId"))
            return null;
        return currentReport.optString("tableId");
    }

    public static Object getCurrentReportVariant() {
        return currentReport == null ? null : currentReport.opt("gameVariant");
    }

    public static void deleteReport(String tableId, boolean isCurrent) {
        JSONObject reports = getAllReports();
        reports.remove(tableId);
        saveAllReports(reports);
        if (isCurrent)
            currentReport = null;
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (unknown kind) or "NONE". */
    public static String getNetworkClass(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return info.getTypeName();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /** The bitmap scaled to a small width, as Base64 (no line breaks) of a JPEG of that quality. */
    public static String getThumbnail(Bitmap bitmap, int quality) {
        int height = Math.max(1, bitmap.getHeight() * THUMBNAIL_WIDTH / Math.max(1, bitmap.getWidth()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, height, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Uploads the screenshot for the ticket: POST multipart to the server's report path with
     * "ticketId" and the "screenshot" file.
     */
    public static void submitReport(Activity activity, File screenshot, String ticketId) {
        RequestParams params = new RequestParams();
        params.put("ticketId", ticketId);
        try {
            params.put("screenshot", screenshot, "image/png");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Screenshot not found : " + screenshot, e);
        }
        String url = System.getProperty("rummy.server", "http://localhost:8765") + REPORT_PATH;
        new AsyncHttpClient().post(activity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "Report submitted for ticket " + ticketId + " : " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "Report submit failed for ticket " + ticketId + " : " + statusCode, error);
            }
        });
    }

    private static JSONObject getAllReports() {
        String stored = getPreferences().getString(KEY_REPORTS, null);
        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException e) {
                Log.e(TAG, "Stored reports unreadable. " + e.getMessage(), e);
            }
        }
        return new JSONObject();
    }

    private static void saveAllReports(JSONObject reports) {
        getPreferences().edit().putString(KEY_REPORTS, reports.toString()).apply();
    }

    private static SharedPreferences getPreferences() {
        return RummyApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
