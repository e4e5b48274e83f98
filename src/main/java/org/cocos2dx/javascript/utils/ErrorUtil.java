package org.cocos2dx.javascript.utils;

import android.content.res.Resources;

/**
 * Maps an error code to the text shown to the user. Unknown codes get the default text.
 */
public class ErrorUtil {

    private static final String DEFAULT_ERROR_TEXT = "Something went wrong. Please try again.";

    public static String getErrorString(Resources resources, Integer code) {
        if (code == null) {
            return DEFAULT_ERROR_TEXT;
        }
        if (code == Constants.NOT_REACHABLE_ERROR_CODE) {
            return "Unable to reach the server. Please check your internet connection.";
        }
        if (Constants.EMAIL_NOT_FOUND.equals(code)) {
            return "No e-mail address was found for this account.";
        }
        return DEFAULT_ERROR_TEXT;
    }
}
