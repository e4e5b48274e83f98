/*
 * Keeps one interaction id per 30-minute idle window in private SharedPreferences. Each call
 * either reuses the stored UUID and refreshes its timestamp, or stores a new UUID when none is
 * stored or the last use is too old.
 */
package in.fenvorio.analytics_client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SharedPrefUtil {


    public static final String GK_INTERACTION_ID = "gk-interaction-id";

    /**
     * This key holds the time of last use in epoch milliseconds, not a future expiry time.
     */
    private static final String GK_INTERACTION_ID_EXPIRY = "gk-interaction-id-expiry";

    private static final String PREF_NAME = "gk-analytics-pref";

    private static final Long EXPIRY_LIMIT = 30L; //In Minutes


    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
    }

    public static String getAndUpdateInteractionId(Context context){
        String interactionId = getSharedPreferences(context).getString(GK_INTERACTION_ID,null);
        Long expiryTime = getSharedPreferences(context).getLong(GK_INTERACTION_ID_EXPIRY,0L);
        if(interactionId == null || isExpired(expiryTime))
            return setInteractionIdAndExpiry(context);
        updateExpiry(context);
        return interactionId;
    }

    private static String setInteractionIdAndExpiry(Context context)
    {
        String interactionId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(GK_INTERACTION_ID,interactionId);
        editor.putLong(GK_INTERACTION_ID_EXPIRY,System.currentTimeMillis());
        editor.apply();
        return interactionId;
    }

    private static void updateExpiry(Context context){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(GK_INTERACTION_ID_EXPIRY,System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Expired once more than 30 × 60 × 1000 = 1,800,000 ms have passed since the stored time: last
     * use 29 min ago keeps the id, 31 min ago replaces it. A missing timestamp reads as 0 and
     * counts as expired.
     */
    private static boolean isExpired(Long expiryTime){
        Long expiryLimit = EXPIRY_LIMIT * 60L * 1000L;
        return (System.currentTimeMillis() - expiryTime) > expiryLimit;
    }
}
