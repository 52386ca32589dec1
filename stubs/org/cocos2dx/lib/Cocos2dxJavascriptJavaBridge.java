package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's JS bridge: logs each script and keeps them in order, so a run or a
 * test can read what reached JS.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        Log.d("Cocos2dxJS", script);
        scripts.add(script);
        return 0;
    }
}
