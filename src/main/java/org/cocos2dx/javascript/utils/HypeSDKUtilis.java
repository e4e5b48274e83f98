package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the JSON payloads handed to Juspay's HyperServices: the initiate payload, process
 * requests from the payment widget's data, and the "juspaySafe" payload for card transactions.
 */
public class HypeSDKUtilis {

    private static final String TAG = "HypeSDKUtilis";
    // Same service as the pre-fetch in AppActivity.onCreate.
    private static final String SERVICE = "in.juspay.ec";

    /** {"requestId":..,"service":..,"payload":{"action":"initiate","clientId":..}} */
    public static JSONObject getHyperInitPayload(Context context) {
        JSONObject initiatePayload = new JSONObject();
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "initiate");
            payload.put("clientId", Constants.HYPER_CLIENTID);
            payload.put("customerId", SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID));
            initiatePayload.put("requestId", UUID.randomUUID().toString());
            initiatePayload.put("service", SERVICE);
            initiatePayload.put("payload", payload);
        } catch (JSONException e) {
            Log.e(TAG, "Error in building initiate payload. " + e.getMessage(), e);
        }
        return initiatePayload;
    }

    /**
     * A process request for the given data. Data that already is a whole request (it has a
     * "payload") is used as it is, with a requestId and service added when missing; other data
     * becomes the request's payload.
     */
    public static JSONObject createHyperSDKRequest(Context context, Map<String, ?> data) {
        JSONObject request;
        try {
            if (data.containsKey("payload")) {
                request = new JSONObject(data);
            } else {
                request = new JSONObject();
                request.put("payload", new JSONObject(data));
            }
            if (!request.has("requestId"))
                request.put("requestId", UUID.randomUUID().toString());
            if (!request.has("service"))
                request.put("service", SERVICE);
        } catch (JSONException e) {
            Log.e(TAG, "Error in building process request. " + e.getMessage(), e);
            request = new JSONObject();
        }
        return request;
    }

    /**
     * The payload of a card transaction's "juspaySafe" action, from the widget's data (which may
     * be null). AppActivity adds the bank page's "url" before it is processed.
     */
    public static JSONObject getJuspaySafePayload(LinkedHashMap data) {
        JSONObject payload = data == null ? new JSONObject() : new JSONObject(data);
        try {
            if (!payload.has("action"))
                payload.put("action", "juspaySafe");
        } catch (JSONException e) {
            Log.e(TAG, "Error in building juspaySafe payload. " + e.getMessage(), e);
        }
        return payload;
    }
}
