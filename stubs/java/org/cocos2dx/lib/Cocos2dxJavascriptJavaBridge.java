// Stand-in for the Cocos2d-x engine's JavaScript bridge, which no registry serves: there is no
// script engine, so evalString logs each script and keeps it for a run or test to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Scripts the game would run, in the order received. Read them with {@link #evaluated()};
 * {@link #clearEvaluated()} empties the list.
 */
public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJsBridge";

    private static final List<String> scripts = new ArrayList<>();

    /** Logs and keeps the script; always returns 0. */
    public static int evalString(String script) {
        Log.i(TAG, "evalString: " + script);
        synchronized (scripts) {
            scripts.add(script);
        }
        return 0;
    }

    /** A copy of the scripts received so far. */
    public static List<String> evaluated() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }

    public static void clearEvaluated() {
        synchronized (scripts) {
            scripts.clear();
        }
    }
}
