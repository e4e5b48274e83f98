// Stand-in for Fabric, which no registry serves: it logs the kits it is given and starts none.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        Log.d(TAG, "with " + kits.length + " kit(s)");
    }
}
