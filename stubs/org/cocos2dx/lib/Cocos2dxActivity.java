package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity: no GL view; runOnGLThread queues the runnable on
 * the main looper.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
