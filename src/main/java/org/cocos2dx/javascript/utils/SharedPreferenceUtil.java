package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Strings, booleans and longs share the same
 * store, so contains and removeKey work for every type.
 */
public class SharedPreferenceUtil {

    private static final String PREFS_NAME = "rummy-prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void addNewKey(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void addNewKey(Context context, String key, Boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void addNewKey(Context context, String key, Long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns null when the key is absent. A value stored as another type is returned as its
     * text, e.g. a user id stored as a Long.
     */
    public static String getValueForKey(Context context, String key) {
        Object value = getPreferences(context).getAll().get(key);
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * A missing key reads false.
     */
    public static boolean getBooleanValueForKey(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanValueForKeyWithDefault(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads 0, never null.
     */
    public static Long getLongValueForKey(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void removeLongKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
