/*
 * Static bridge between the script engine and the activity given to setContext: call hands a
 * message to MainActivity.handleMsg, and callBack runs g_nativeCaller.callback in the JavaScript
 * engine with the message. Both only log when no activity has been set, and both log rather than
 * throw on failure.
 */
package com.veltevio.game;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeCaller {
    private static MainActivity _activity = null;
    public static void setContext(MainActivity _mainActivity) {
        _activity = _mainActivity;
    }

    public static void call(String msg) {
        if (_activity != null) {
            try {
                _activity.handleMsg(msg);
            } catch(Exception e) {
                Log.e("cocos", "caller exception " + e.toString());
            }
        } else {
            Log.e("cocos", "caller not init");
        }
    }

    public static void callBack(String msg) {
        if (_activity != null) {
            try {
                // Escape for a single-quoted JS string literal, which may not hold a raw line break
                String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // For the message it's, this builds g_nativeCaller.callback('it\'s'); a null msg
                // is formatted as the text null.
                String jsCallStr = String.format("g_nativeCaller.callback('%s');", escaped);
                Log.d("cocos", "调用了 ： " + jsCallStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            } catch(Exception e) {
                Log.e("cocos", "caller exception " + e.toString());
            }
        } else {
            Log.e("cocos", "caller not init");
        }
    }
}
