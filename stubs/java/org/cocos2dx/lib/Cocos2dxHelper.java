// Stand-in for the Cocos2d-x engine's helper, which no registry serves: it hands out the running
// activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    /** The last Cocos2dxActivity created, or null before the first one. */
    public static Activity getActivity() {
        return Cocos2dxActivity.getRunning();
    }
}
