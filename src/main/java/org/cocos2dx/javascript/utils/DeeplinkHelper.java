package org.cocos2dx.javascript.utils;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits custom deeplinks into the path the game opens and their sub fields. A link such as
 * "https://host/deeplink/tournaments?rcDeeplinkId=42&campaign=diwali" has the path parts "tournaments"
 * and the sub fields rcDeeplinkId=42 and campaign=diwali (sub fields are the key=value parts, separated
 * by '/', '?' or '&'). The sub fields of the last parsed link go out with the launch event.
 */
public class DeeplinkHelper {

    private static final String TAG = "DeeplinkHelper";
    private static final String DEEPLINK_MARKER = "deeplink";

    private static DeeplinkHelper instance;

    private final Map<String, String> subFields = new LinkedHashMap<>();

    public static synchronized DeeplinkHelper getInstance() {
        if (instance == null) {
            instance = new DeeplinkHelper();
        }
        return instance;
    }

    /**
     * The parts of the link after its last "deeplink" marker (the whole link if it has none),
     * without empty parts.
     */
    public String[] seperateDeeplinkForSubFields(String deeplink) {
        String data = deeplink;
        int markerIndex = data.lastIndexOf(DEEPLINK_MARKER);
        if (markerIndex >= 0) {
            data = data.substring(markerIndex + DEEPLINK_MARKER.length());
        }
        List<String> parts = new ArrayList<>();
        for (String part : data.split("[/?&]")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * The path parts (those without '=') joined with '/', e.g. "tournaments"; the sub fields
     * are left out.
     */
    public String formDeeplinkStringForCocos(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.contains("="))
                continue;
            if (builder.length() > 0)
                builder.append("/");
            builder.append(part);
        }
        return builder.toString();
    }

    /** Keeps the link's key=value sub fields, replacing those of an earlier link. */
    public void parseDeeplinkForSubFields(String deeplink) {
        subFields.clear();
        for (String part : seperateDeeplinkForSubFields(deeplink)) {
            int index = part.indexOf('=');
            if (index > 0) {
                subFields.put(part.substring(0, index), part.substring(index + 1));
            }
        }
        Log.d(TAG, "Deeplink sub fields : " + subFields);
    }

    /**
     * Closes a JSON object left open (as CocosUtil.getDeviceDetailsJson returns it), adding the
     * kept sub fields as string members first.
     */
    public String appendDeeplinkSubFields(String openJson) {
        StringBuilder builder = new StringBuilder(openJson);
        boolean empty = openJson.trim().endsWith("{");
        for (Map.Entry<String, String> entry : subFields.entrySet()) {
            if (!empty)
                builder.append(",");
            builder.append(JSONObject.quote(entry.getKey())).append(":").append(JSONObject.quote(entry.getValue()));
            empty = false;
        }
        return builder.append("}").toString();
    }
}
