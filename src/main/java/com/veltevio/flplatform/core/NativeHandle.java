package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
 * created this handler.
 */
public class NativeHandle extends Handler {
    private IUserSystem s_baseActivity;

    public NativeHandle(IUserSystem userSystem) {
        s_baseActivity = userSystem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dispatch native message codes to the user system
        switch (msg.what){
            case 101:
                // Assumes the user system is a Context; any other implementation throws
                // ClassCastException here.
                Toast.makeText((Context) s_baseActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                // msg.obj must be non-null here and in the toast case, since toString() is called
                // on it.
                s_baseActivity.callJS(msg.obj.toString());
                break;
            case 200:
                s_baseActivity.onGoLogin();
                break;
            case 201:
                s_baseActivity.onGoLogout();
                break;
            case 103:
                s_baseActivity.restart();
                break;
            case 105:
                s_baseActivity.getChannelName();
                break;
            case 180:
                s_baseActivity.onExitGameDialog();
                break;
            case 220:
                // Senders must put a JSONObject in msg.obj for this case and for the purchase, cmd
                // and log cases; 104 expects a String.
                s_baseActivity.onShowTool((JSONObject)msg.obj);
                break;
            case 202:
                s_baseActivity.onGoSwitchUser();
                break;
            case 260:
                s_baseActivity.runRuntime();
                break;
            case 104:
                s_baseActivity.copyToClipBoard((String) msg.obj);
                break;
            case 210:
                try {
                    s_baseActivity.onGoPurchase((JSONObject) msg.obj);
                } catch (UnsupportedEncodingException e) {
                    // A purchase encoding failure is only printed and does not reach the caller.
                    e.printStackTrace();
                }
                break;
            case 250:
                s_baseActivity.cmd((JSONObject) msg.obj);
                break;
            case 230:
                s_baseActivity.invokeLog((JSONObject) msg.obj);
                break;
            case 190:
                s_baseActivity.onFinallyExitGame();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
