/*
 * Declares the actions a host must provide so that native message codes and script requests can
 * reach login, logout, user switching, purchases, ads, sharing, clipboard, URL opening, restart
 * and exit handling. NativeHandle calls an implementation of it by message code.
 */
package com.veltevio.flplatform.core;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public interface IUserSystem {
    public void callJS(String jsonString);
    public void onGoLogin();
    public void onGoLogout();
    public void onGoSwitchUser();
    public void onExitGameDialog();
    public void invokeLog(JSONObject args);
    public void onFinallyExitGame();
    public void cmd(JSONObject args);
    /**
     * Only purchase declares a checked exception, and NativeHandle catches it.
     */
    public void onGoPurchase(JSONObject json) throws UnsupportedEncodingException;
    public void restart();
    public void onShowTool(JSONObject args);
    public void getChannelName();
    public void runRuntime();
    public void onOpenKefu();
    public void onShowAds(JSONObject args);
    public void saveImage(String args);
    public void onOpenURL(String url);
    public void onGoShare(JSONObject json);
    public void onNeedUpdateNativeRuntime(String url);
    public void copyToClipBoard(String content);
    public void onGoInit();
}
