/*
 * Base game activity that turns JSON messages from the JS side into calls. handleMsg looks up a
 * same-named IUserSystem method to choose the argument form, then routes by name. Names in the
 * static table go to the NativeHandle made in onCreate; other IUserSystem methods are invoked by
 * reflection on the UI thread. onCreate must run before handleMsg.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.core.NativeHandle;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.RestartActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The game activity's base: serves the JS bridge messages {"method": NAME, ...}. NAME is an
 * IUserSystem method, or "toast". A JSONObject parameter receives the whole message, a String
 * parameter the message's "data" string. Methods with a NativeHandle code go through that handler;
 * the others run on the UI thread. Unknown methods and unparsable text are logged and ignored.
 */
public abstract class AppActivity extends Cocos2dxActivity implements IUserSystem {
    private static final String TAG = "AppActivity";
    private static final int PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * The loop pairs the two arrays by index, so they must keep the same length and order; e.g.
     * "onGoPurchase" is the eleventh name and gets 210.
     */
    private static final Map<String, Integer> handleCodes = new HashMap<>();

    static {
        String[] names = {"toast", "callJS", "restart", "copyToClipBoard", "getChannelName", "onExitGameDialog",
                "onFinallyExitGame", "onGoLogin", "onGoLogout", "onGoSwitchUser", "onGoPurchase", "onShowTool",
                "invokeLog", "cmd", "runRuntime"};
        int[] codes = {101, 102, 103, 104, 105, 180, 190, 200, 201, 202, 210, 220, 230, 250, 260};
        for (int i = 0; i < names.length; i++) {
            handleCodes.put(names[i], codes[i]);
        }
    }

    /**
     * Protected so subclasses can change the list before onCreate requests it.
     */
    protected String[] mRequestPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private NativeHandle nativeHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeHandle = new NativeHandle(this);
        requestPermissions(mRequestPermissions, PERMISSIONS_REQUEST_CODE);
    }

    public void handleMsg(String msg) {
        final JSONObject json;
        try {
            json = new JSONObject(msg);
        } catch (JSONException | NullPointerException e) {
            LogUtil.log(TAG, "unparsable message: " + msg);
            return;
        }
        String name = json.optString("method");
        Method method = null;
        // With overloads the last one listed wins, and getMethods gives no fixed order, so
        // IUserSystem must keep one method per name.
        for (Method m : IUserSystem.class.getMethods()) {
            if (m.getName().equals(name)) {
                method = m;
            }
        }
        // An unknown name defaults to one String parameter, so it gets the "data" string.
        Class<?>[] types = method == null ? new Class<?>[]{String.class} : method.getParameterTypes();
        // Example: {"method":"copyToClipBoard","data":"abc"} with a String parameter gives "abc";
        // a JSONObject parameter gets the whole message; no parameters gives null; a missing
        // "data" gives "".
        final Object arg = types.length == 0 ? null : types[0] == JSONObject.class ? json : json.optString("data");
        Integer code = handleCodes.get(name);
        if (code != null) {
            // The table is checked first, so a name with a code never reaches the reflective call,
            // even when IUserSystem declares it.
            nativeHandle.obtainMessage(code, arg).sendToTarget();
        } else if (method != null) {
            final Method target = method;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The argument array depends on the parameter count; a method with two or
                        // more parameters fails here and is only logged.
                        target.invoke(AppActivity.this, target.getParameterTypes().length == 0 ? new Object[0] : new Object[]{arg});
                    } catch (Exception e) {
                        // When the method itself throws, getCause gives that exception; other
                        // invoke errors log null.
                        LogUtil.log(TAG, target.getName() + " failed: " + e.getCause());
                    }
                }
            });
        } else {
            LogUtil.log(TAG, "unknown method: " + name);
        }
    }

    /**
     * The name of this process, or the package name when the system does not list it.
     */
    public String getAppProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name, which is also the default name of the main process.
        return context.getPackageName();
    }

    @Override
    public void restart() {
        startActivity(new Intent(this, RestartActivity.class));
        // finish keeps this activity out of the back stack once RestartActivity starts.
        finish();
    }

    @Override
    public void runRuntime() {
        startActivity(new Intent(this, com.veltevio.game.MainActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void copyToClipBoard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
    }
}
