/*
 * Parses campaign or referral parameters out of an APK file name. getParamsFromAppName picks the
 * type by substring, checking campaigns before referrals. getCampaignParams takes the text after
 * the type and delimiter, up to the APK extension. It splits that text into pairs and each pair
 * into a key and a value. A name with neither type, or a pair with no value, gives null.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

import java.util.HashMap;

public class CampaignUtil {

    private String DOWNLOAD_TYPE_CAMPAIGN = "campaigns";
    private String DOWNLOAD_TYPE_REFERRAL = "referrals";

    /**
     * Reads the campaign or referral parameters encoded in the apk name.
     *
     * @param apkName name of the downloaded apk
     * @return the key/value parameters, or null if the name carries none
     */
    public HashMap<String, String> getParamsFromAppName(String apkName) {
        if (apkName.contains(DOWNLOAD_TYPE_CAMPAIGN)) {
            return getCampaignParams(apkName, DOWNLOAD_TYPE_CAMPAIGN);
        }
        else if (apkName.contains(DOWNLOAD_TYPE_REFERRAL)) {
            return getCampaignParams(apkName, DOWNLOAD_TYPE_REFERRAL);
        }
        else {
            return null;
        }
    }

    private HashMap<String, String> getCampaignParams(String apkName, String type) {
        int index;
        String args;
        // Returns null when the type is not directly followed by the name delimiter.
        if ((index = apkName.indexOf(type + Constants.APP_NAME_DELIMITER)) == -1) {
            return null;
        }
        try {
            // The start skips past the type and its delimiter; the end is the first occurrence of
            // the APK extension in the name.
            args = apkName.substring(index + (type.length() + Constants.APP_NAME_DELIMITER.length()), apkName.indexOf(Constants.APK_EXTENSION));
            String[] params = args.split(Constants.APP_NAME_DELIMITER);
            HashMap<String, String> argsMap = new HashMap<String, String>();
            for (String keyValuePair : params) {
                // Each pair is split twice with split, which reads the delimiter as a regular
                // expression. Only the first two pieces are kept, so text after a second separator
                // is dropped. A repeated key keeps its last value, and a pair without a separator
                // throws into the catch below.
                argsMap.put(keyValuePair.split(Constants.PARAMETER_DELIMITER)[0], keyValuePair.split(Constants.PARAMETER_DELIMITER)[1]);
            }
            return argsMap;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("CAMPAIGN_UTIL", "Error in parsing apk name", e);
            return null;
        }
    }
}
