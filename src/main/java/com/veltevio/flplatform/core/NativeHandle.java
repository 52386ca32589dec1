/*
 * Turns integer message codes posted to a Handler into calls on an IUserSystem, so the work runs
 * on the looper this handler was created on. A sender sets msg.what to choose the action and
 * msg.obj to carry its argument. The type msg.obj must have depends on the code, and codes with no
 * case are dropped.
 */
package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class NativeHandle extends Handler {
    private IUserSystem userSystem;

    public NativeHandle(IUserSystem userSystem) {
        this.userSystem = userSystem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dispatch native message codes to the user system
        switch (msg.what){
            case 101:
                // The user system is cast to Context to show the toast, so for code 101 it must
                // also be a Context, such as an Activity.
                Toast.makeText((Context) userSystem, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                userSystem.callJS(msg.obj.toString());
                break;
            case 200:
                userSystem.onGoLogin();
                break;
            case 201:
                userSystem.onGoLogout();
                break;
            case 103:
                userSystem.restart();
                break;
            case 105:
                userSystem.getChannelName();
                break;
            case 180:
                userSystem.onExitGameDialog();
                break;
            case 220:
                // Codes 220, 250 and 230 cast msg.obj to JSONObject, and any other type throws
                // ClassCastException here.
                userSystem.onShowTool((JSONObject)msg.obj);
                break;
            case 202:
                userSystem.onGoSwitchUser();
                break;
            case 260:
                userSystem.runRuntime();
                break;
            case 104:
                userSystem.copyToClipBoard((String) msg.obj);
                break;
            case 210:
                try {
                    userSystem.onGoPurchase((JSONObject) msg.obj);
                } catch (UnsupportedEncodingException e) {
                    // A purchase that fails with this exception is only printed, and no result is
                    // sent back to the caller.
                    e.printStackTrace();
                }
                break;
            case 250:
                userSystem.cmd((JSONObject) msg.obj);
                break;
            case 230:
                userSystem.invokeLog((JSONObject) msg.obj);
                break;
            case 190:
                userSystem.onFinallyExitGame();
                break;
            default:
                break;
        }
    }
}
