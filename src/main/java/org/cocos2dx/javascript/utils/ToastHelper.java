package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a message as a toast on the activity's UI thread.
 */
public class ToastHelper {

    /**
     * isLong picks the long duration. gravity and yOffset place the toast; null keeps the
     * default position.
     */
    public static void showMessageAsToast(final String message, final Activity activity, final boolean isLong,
                                          final Integer gravity, final Integer yOffset) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (gravity != null) {
                    toast.setGravity(gravity, 0, yOffset != null ? yOffset : 0);
                }
                toast.show();
            }
        });
    }
}
