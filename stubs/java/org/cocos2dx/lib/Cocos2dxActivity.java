// Stand-in for the Cocos2d-x engine's activity, which no registry serves: it keeps the running
// activity, shows the view from onCreateView() in a FrameLayout and runs "GL thread" tasks at once.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * The game's activity base. There is no GL thread and no game: runOnGLThread runs the task on
 * the calling thread right away.
 */
public class Cocos2dxActivity extends FragmentActivity {

    private static Cocos2dxActivity sContext = null;

    /** The last activity created, or null before the first one. */
    public static Context getContext() {
        return sContext;
    }

    static Cocos2dxActivity getRunning() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(onCreateView());
        setContentView(frameLayout);
    }

    /** The view the game draws in; subclasses may return their own. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
