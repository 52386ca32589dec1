/*
 * Connects the JavaScript game running in the inherited AppActivity to a native SDK for init,
 * login, account switching, payment, rewarded ads, sharing and role tracking. Requests from the
 * script side arrive through the overridden on... hooks and through cmd and invokeLog. These read
 * JSON fields and call the SDK proxy singleton. Results come back through customCallback, which
 * maps each handled numeric result code to a JSON message with a "method" field and passes it to
 * callJS. callJS posts every message to the GL thread for NativeCaller.callBack. Login does
 * nothing until onGoInit has run and the SDK has reported init success, because onGoLogin is gated
 * on the _isInit flag set by that result.
 */
package com.veltevio.game;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.AlertDialogUtil;
import com.veltevio.ztk.R;
import com.solrotra.sdk.oversea.na.ad.RSRewardedVideoAdListener;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set by result codes 2010 and 2004. onGoLogin reads it once, resets it to false and calls
     * userSwitchAccount instead of userLogin, so the switch applies to a single login attempt.
     */
    private boolean switchLogin = false;
    /**
     * Only the init-success result 1001 sets this flag. onGoLogin does nothing while it is false.
     */
    private boolean _isInit = false;
    /**
     * Also set only in result 1001, together with _isInit. _checkInitCB sends initCB only when
     * both flags are true.
     */
    private boolean _isJSReady = false;

    /**
     * Holds the most recently created instance, assigned in onCreate. The anonymous callbacks use
     * it as the Toast context and callJS uses it to reach the GL thread, so both rely on onCreate
     * having run first.
     */
    private static MainActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any SDK result arrives, since customCallback writes
        // app.switchLogin and callJS calls app.runOnGLThread.
        app = this;
        // Hands this activity to NativeCaller. That is the same class whose callBack later
        // receives every message in callJS.
        NativeCaller.setContext(app);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override calls the base class first and then forwards the same event to
        // the SDK proxy, keeping the SDK in step with the activity state.
        RastarSDKProxy.getInstance().onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        RastarSDKProxy.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        RastarSDKProxy.getInstance().onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        RastarSDKProxy.getInstance().onStop();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the base class and then, unchanged, to the SDK proxy.
        RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is forwarded the same way, after the base class has handled it.
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RastarSDKProxy.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RastarSDKProxy.getInstance().onResume();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach both the base class and the SDK, so a request made by either
        // side gets its answer.
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Passed to the SDK as the init callback in onGoInit, and the SDK reports later events here by
     * numeric code. Handled codes become JSON messages sent through callJS. Codes without a case
     * reach default and are ignored.
     */
    public RastarCallback customCallback = new RastarCallback() {
        @Override
        public void onResult(RastarResult rastarResult) {
            switch (rastarResult.code) {
                // Sends nothing to the script. It only makes the next onGoLogin call
                // userSwitchAccount.
                case 2010: // 下次登录改为切换账号
                    app.switchLogin = true;
                    break;
                case 1001: //初始化成功
                    // Both flags are set together here, so the _checkInitCB call just below always
                    // finds them true and sends initCB at once.
                    _isInit = true;
                    _isJSReady = true;
                    // 如果 onGoInit 的初始化 在js加载完成后面，初始化完成就回调 JS 的 initCB
                    _checkInitCB();

                    LogUtil.log("Do sdk init success. ==> " + rastarResult.toString());
                    // The crash check runs only while external storage is mounted. The log file is
                    // deleted before the event is tracked, so each crash file leads to one report.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/crashs";
                        File file = new File(path, "error.log");
                        if(file.exists()){
                            Toast.makeText(app,"上報崩潰信息",Toast.LENGTH_LONG).show();
                            file.delete();
                            // The event map stays empty, so the tracked event carries only its
                            // name.
                            HashMap<String, Object> event = new HashMap<>();
                            //空构造
                            RastarSDKProxy.getInstance().eventTracking("Flashback",event);
                        }
                    }

                    // Rewarded ADS config callback
                    RastarSDKProxy.getInstance().setRewardedVideoAdListener(new RSRewardedVideoAdListener() {
                        // This listener is registered only after successful init. A reward sends
                        // onShowAdsResultCB with status success, and a show failure below sends
                        // the same method with status fail.
                        @Override
                        public void onAdRewarded(String placementName, String rewardName, int rewardAmount) {
                           LogUtil.log("视频广告激励\nplacementName = " + placementName + "\nrewardName = " + rewardName + "\nrewardAmount = " + rewardAmount);
                           try {
                            JSONObject json = new JSONObject();
                            json.put("method", "onShowAdsResultCB");
                            json.put("status", "success");
                            callJS(json.toString());
                           } catch (JSONException e) {
                            // A JSONException here is rethrown as unchecked. Most other branches
                            // only print the stack trace.
                            throw new RuntimeException(e);
                           }
                        }
                        @Override
                        public void onAdShowFailed(int errorCode, String errorMsg) {
                            LogUtil.log("显示视频广告出现错误：\nerrorCode = " + errorCode + "\nerrorMsg = " + errorMsg);
                            try {
                                JSONObject json = new JSONObject();
                                json.put("method","onShowAdsResultCB");
                                json.put("status","fail");
                                callJS(json.toString());
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    break;
                case 1002: // 初始化错误
                    LogUtil.log("Do sdk init fail. ==> " + rastarResult.toString());
                    break;
                // On exit success, finishAffinity closes this activity and those below it in the
                // same task.
                case 1003: //退出游戏成功
                    LogUtil.log("Do sdk exit game success. ==> " + rastarResult.toString());

                    // 游戏退出 结束游戏
                    finishAffinity();
                    break;
                case 2001: // 登陆成功
                    LogUtil.log("SDK登录成功：" + rastarResult.toString());

                    // The process name is sent as package_id. The token is read from the
                    // accessToken field of the JSON in rastarResult.data, with a fallback when
                    // that field is absent.
                    String currentProcessName = getAppProcessName(app);
                    JSONObject json = new JSONObject();
                    String appID =  RastarSDKProxy.getInstance().getAppID();
                    String cchId =  RastarSDKProxy.getInstance().getCCHID();
                    try {
                        // If rastarResult.data is not valid JSON, the exception skips both
                        // messages below, so the script gets neither loginCB nor onFetchBindPhone.
                        JSONObject data = new JSONObject(rastarResult.data);
                        String token = data.optString("accessToken", "");
                        json.put("verify_token", token);

                        // One ext object is stored under both ext and getOrderExt. The script
                        // receives app_id, cch_id, channelType 4, package_id and the token in both
                        // places, and the token also at the top level as verify_token.
                        JSONObject ext = new JSONObject();
                        ext.put("app_id", appID);
                        ext.put("cch_id", cchId);
                        ext.put("channelType", 4);
                        ext.put("package_id", currentProcessName);
                        ext.put("verify_token", token);

                        json.put("ext", ext);
                        json.put("getOrderExt", ext);
                        json.put("method", "loginCB");
                        callJS(json.toString());

                        // onFetchBindPhone is queued right after loginCB. Both go through
                        // runOnGLThread in that order.
                        JSONObject json1 = new JSONObject();
                        json1.put("method", "onFetchBindPhone");
                        callJS(json1.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2002:// 登陆失败
                    // Login failure hides the floating ball and sends loginCB with only the method
                    // field. The missing verify_token is what separates it from the success
                    // message.
                    RastarSDKProxy.getInstance().hideFloatBall();
                    LogUtil.log("登录失败:\n" + rastarResult.toString());

                    JSONObject json2 = new JSONObject();
                    try {
                        json2.put("method", "loginCB");
                        callJS(json2.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2003: // 登陆取消
                    LogUtil.log("Do sdk login cancel. ==> " + rastarResult.toString());
                    break;
                case 2004: // 切换账号成功

                    // The one-second sleep blocks whichever thread delivered the callback before
                    // anything else happens. The flag then makes the next onGoLogin switch
                    // account, and the script receives logoutCB with code 8.
                    try {
                        // 等待1秒后再通知JS登出
                        Thread.sleep(1000);
                        switchLogin = true;

                        LogUtil.log("Do sdk switch account success. ==> " + rastarResult.toString());
                        final JSONObject jsonLogOutCB = new JSONObject();
                        jsonLogOutCB.put("method","logoutCB");
                        jsonLogOutCB.put("code",8);
                        callJS(jsonLogOutCB.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case 2005: // 切换账号失败
                    LogUtil.log("Do sdk switch account fail. ==> " + rastarResult.toString());
                    break;
                case 2006: // 切换账号取消
                    LogUtil.log("Do sdk switch account cancel. ==> " + rastarResult.toString());
                    break;
                case 5001: // 充值成功
                    LogUtil.log("SDK支付成功，请在游戏内发货！" + rastarResult.toString());
                    // payResult 0 is used only for success. Failure, cancel, busy and codes 5005
                    // to 5007 all send -1 with a message.
                    JSONObject paySuccess = new JSONObject();
                    try {
                        paySuccess.put("method", "buyCB");
                        paySuccess.put("payResult", 0);
                        callJS(paySuccess.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5002: // 充值失败
                    // The text embeds rastarResult.code, which in this branch is always 5002.
                    String message = "支付失敗,請聯系客服。errCode：" + rastarResult.code;
                    JSONObject payFail = new JSONObject();
                    try {
                        payFail.put("method", "buyCB");
                        payFail.put("payResult", -1);
                        payFail.put("message", message);
                        callJS(payFail.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5003: // 充值取消
                    LogUtil.log("Do sdk pay cancel. ==> " + rastarResult.toString());
                    JSONObject json3 = new JSONObject();
                    try {
                        json3.put("method", "buyCB");
                        json3.put("payResult", -1);
                        json3.put("message", "支付取消");
                        callJS(json3.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5004: // 支付繁忙
                    LogUtil.log("SDK支付繁忙. ==> " + rastarResult.toString());
                    JSONObject json4 = new JSONObject();
                    try {
                        json4.put("method", "buyCB");
                        json4.put("payResult", -1);
                        json4.put("message", "服務繁忙，請稍後再試");
                        callJS(json4.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5005:

                    // Codes 5005, 5006 and 5007 send identical buyCB messages, each with payResult
                    // -1 and the same customer-support text.
                    JSONObject json5 = new JSONObject();
                    try {
                        json5.put("method", "buyCB");
                        json5.put("payResult", -1);
                        json5.put("message", "支付成功,稍后若收不到獎勵，請聯系客服");
                        callJS(json5.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5006:

                    JSONObject json6 = new JSONObject();
                    try {
                        json6.put("method", "buyCB");
                        json6.put("payResult", -1);
                        json6.put("message", "支付成功,稍后若收不到獎勵，請聯系客服");
                        callJS(json6.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5007:

                    JSONObject json7 = new JSONObject();
                    try {
                        json7.put("method", "buyCB");
                        json7.put("payResult", -1);
                        json7.put("message", "支付成功,稍后若收不到獎勵，請聯系客服");
                        callJS(json7.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 9002 is only logged. Nothing reaches the script.
                case 9002:
                    LogUtil.log("RSDemoActivity Firebase token refreshed: " + rastarResult.toString());
                    break;
                case 2007:
                    LogUtil.log("Do sdk bind account success. ==> " + rastarResult.toString());
                    // A bind success sends BindPhoneSuccessCB, which has no payload.
                    try {
                        JSONObject json8 = new JSONObject();
                        json8.put("method", "BindPhoneSuccessCB");
                        callJS(json8.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs before onCreate. It copies the inherited mRequestPermissions, appends three network
     * permissions and stores the longer array back. The old array is always shorter than the list,
     * so toArray allocates a new one: for example, two inherited entries give a new array of five.
     */
    public MainActivity(){
        List<String> permissionsList = new ArrayList<>(Arrays.asList(mRequestPermissions));
        permissionsList.add(Manifest.permission.INTERNET);
        permissionsList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissionsList.add(Manifest.permission.ACCESS_WIFI_STATE);
        mRequestPermissions = permissionsList.toArray(mRequestPermissions);
    }

    @Override
    public void onShowAds(JSONObject data) {
        // A null argument only shows a toast. No onShowAdsResultCB is sent.
        if(data == null){
            Toast.makeText(this,"CP广告传参缺失参数",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonData = data.optJSONObject("data");
        LogUtil.log("广告data:"+jsonData);
        String id;
        // The placement depends on data.id. Only 2201 selects guajijiangli. Any other value,
        // including a missing id (which optInt reads as 0), selects huodongmianfeijiangli.
        if(jsonData.optInt("id")!=2201){
            id = "huodongmianfeijiangli";
        }else{
            id = "guajijiangli";
        }
        // A video is shown only when one is available and the placement is not capped. In the
        // other two paths the player sees a toast and the script gets no onShowAdsResultCB.
        if (RastarSDKProxy.getInstance().isRewardedVideoAvailable()) {
            // Check is RS frequence cap or not
            if (RastarSDKProxy.getInstance().isRewardedVideoPlacementCapped(id)) {
                Toast.makeText(this, "激勵視頻請求超過上限和頻次!", Toast.LENGTH_SHORT).show();
                return;
            }
            //show video ads
            RastarSDKProxy.getInstance().showRewardedVideo(this, id);
        } else {
            Toast.makeText(this, "視頻激勵廣告不可用!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGoShare(JSONObject shareData) {
        try {
            String shareChannel = shareData.optString("shareChannel");
            JSONObject shareCfg = shareData.optJSONObject("shareCfg");
            String shareContent = null;
            String shareImage = null;
            if(shareCfg != null){
                shareContent = shareCfg.optString("shareContent");
                shareImage = shareCfg.optString("shareImage");
            }

            // An absent or empty shareContent falls back to the share_content string resource. An
            // absent or empty shareImage falls back to the default asset name.
            if(shareContent == null || shareContent.isEmpty()){
                shareContent = getString(R.string.share_content);
            }
            if(shareImage == null || shareImage.isEmpty()){
                shareImage = "img_sns_share.jpg";
            }
            // 缓存文件夹
            File cacheDir = getCacheDir();
            File shareImageFile = new File(cacheDir.getPath() + shareImage);
            //资源复制
            if (!shareImageFile.exists()) {
                // The source is looked up under the assets share folder. A missing asset throws
                // IOException, which the outer catch rethrows as unchecked.
                InputStream inputStream = getAssets().open("share/" + shareImage);
                FileOutputStream fileOutputStream = new FileOutputStream(shareImageFile);
                int length;
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1, writing only the length read
                // each time, so a partial last chunk is written exactly.
                while ((length = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, length);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();

                LogUtil.log("复制分享图片" + shareImageFile.getPath());
            } else {
                LogUtil.log("存在分享图片" + shareImageFile.getPath());
            }

            Uri uri = Uri.fromFile(shareImageFile);
            // The tag is a fixed hashtag line followed by the content, while the text is the
            // content alone.
            RSSharePhotoContent content = new RSSharePhotoContent.Builder()
                    .setTag("#三國屍心瘋\n" + shareContent)
                    .setText(shareContent)
                    .setPhotoUri(uri)
                    .build();
            RastarSDKProxy.getInstance().share(this, content, shareChannel, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    // Result 3003 only shows a cancel toast. Every other result code, not just
                    // success, sends ShareSuccessCB.
                    if(rastarResult.code == 3003) {
                        Toast.makeText(app, "取消分享", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("method", "ShareSuccessCB");
                        callJS(jsonObject.toString());

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key down event is consumed here and opens the SDK exit dialog. The matching up
        // event and all other keys go to the base class.
        int keyCode = event.getKeyCode();
        // 监听返回键的点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            RastarSDKProxy.getInstance().showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Left empty, so the default back handling does not close the activity. Leaving is done
     * through the exit dialog and result 1003 or onFinallyExitGame.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void callJS(final String jsonString) {
        // Every message to the script goes through here. The string is posted to the GL thread and
        // passed to NativeCaller.callBack there, so SDK callbacks on any thread can call this. The
        // log records whether the runnable is running on the main thread.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("callJS" + (Looper.getMainLooper().getThread() == Thread.currentThread()), jsonString);
                NativeCaller.callBack(jsonString);
            }
        });
    }

    @Override
    public void onOpenKefu() {
        RastarSDKProxy.getInstance().openServiceCenter(this);

    }

    @Override
    public void onShowTool(JSONObject data) {

    }

    @Override
    public void onOpenURL(String url) {
        // A null or empty URL is ignored. Otherwise the URL is opened with an ACTION_VIEW intent.
        if (url != null && !url.isEmpty()) {
            Intent serviceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(serviceIntent);
        }
    }

    @Override
    public void saveImage(String base64) {

    }

    @Override
    public void onNeedUpdateNativeRuntime(final String downloadUrl) {
        // Shows a tip dialog whose button opens downloadUrl through onOpenURL.
        AlertDialogUtil.popTipsDialog(this, "温馨提示", "包版本过低，请重新下载", "前 往", false, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.onOpenURL(downloadUrl);
            }
        });
    }

    @Override
    public void onGoInit() {
        // SDK init is posted to the UI thread with customCallback. That callback then receives
        // init, login, switch and pay results, so it must be the one passed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarSDKProxy.getInstance().init(app, customCallback);
            }
        });
    }

    /**
     * Sends initCB only when both flags are true. It is currently called only from result 1001,
     * right after both are set.
     */
    private void _checkInitCB() {
        if (_isInit && _isJSReady) {
            JSONObject json = new JSONObject();
            try {
                json.put("method", "initCB");
                callJS(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGoLogin() {
        // Before init success this returns without any call or message, so a login request made
        // too early is dropped rather than queued.
        if (_isInit) {
            LogUtil.log("switchLogin:" + switchLogin);
            if (switchLogin) {
                switchLogin = false;
                RastarSDKProxy.getInstance().userSwitchAccount();
            } else {
                RastarSDKProxy.getInstance().userLogin();
            }
        }
    }
    @Override
    public void onGoLogout() {
        // Starts an SDK logout. This method sends no message to the script itself.
        RastarSDKProxy.getInstance().userLogout();
    }

    @Override
    public void onGoSwitchUser() {
        // Calls the switch directly, whatever the switchLogin flag holds.
        RastarSDKProxy.getInstance().userSwitchAccount();
    }

    @Override
    public void onFinallyExitGame() {
        // 游戏退出 结束游戏
        finishAffinity();
    }

    @Override
    public void onExitGameDialog() {
        // Opens the same exit dialog as the back key.
        RastarSDKProxy.getInstance().showExitDialog();
    }

    @Override
    public void onGoPurchase(JSONObject data) throws UnsupportedEncodingException {
        data.optString("uuid");
        String price = data.optString("itemPrice");
        String orderId = data.optString("orderId");
        String itemName = data.optString("itemName");
        String itemDescription = data.optString("itemDesc");
        String sdkExt = data.optString("sdkExt");
        // sdkExt is URL-decoded as UTF-8 and then Base64-encoded with NO_WRAP, giving one line.
        // For example, a%20b decodes to "a b", which encodes to YSBi.
        sdkExt = URLDecoder.decode(sdkExt, "UTF-8");
        sdkExt = Base64.encodeToString(sdkExt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        LogUtil.log("reserved" + sdkExt);

        //获取 roleId
        String roleId = data.optString("playerId");
        String roleName = data.optString("name");
        // The level is read as an int, giving 0 when missing, and is turned back into a string for
        // setRoleLevel.
        int roleLevel = data.optInt("level");
        //获取 serverId
        String serverId = data.optString("serverId");
        //获取 serverName
        String serverName = data.optString("serverName");
        PayInfo payInfo = new PayInfo();
        // 商品名称
        payInfo.setGoodsName(itemName);
        // 商品描述
        payInfo.setGoodsDesc(itemDescription);
        // 充值金额
        payInfo.setMoney(price);
        //订单 ID
        payInfo.setOrderId(orderId);
        // 订单名称（与商品名称一致）
        payInfo.setOrderName(itemName);
        // 设置扩展信息
        payInfo.setOrderExt(sdkExt);
        // 设置角色ID
        payInfo.setRoleId(roleId);
        // 设置角色名
        payInfo.setRoleName(roleName);
        // 等级
        payInfo.setRoleLevel(""+roleLevel);
        // 设置区服ID
        payInfo.setServerId(serverId);
        // 设置区服名称
        payInfo.setServerName(serverName);
        // The currency is fixed to TWD, whatever the request contains.
        payInfo.setCurrency("TWD");

        RastarSDKProxy.getInstance().userPay(payInfo);
    }

    @Override
    public void cmd(JSONObject command) {

        // A null command is ignored. Types with no case, including a missing type, fall out of the
        // switch with no action.
        if(command == null)
            return;

        String type = command.optString("type");

        switch (type) {
            case "BindPhone":
                RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeBindPhone);
                break;
            case "ShowKefuImage":
                onOpenKefu();
                break;
            case "GooglePingfen":
                // The review flow reports back through its own callback, not through
                // customCallback.
                RastarSDKProxy.getInstance().showGoogleReviewFlow(new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        // Only result 9003 shows the thank-you toast. Any other code shows an
                        // error toast with result.msg.
                        if(9003 == result.code){
                            Toast.makeText(app, "感謝您的支持！", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(app, "顯示Google評價窗口流程出現錯誤： " + result.msg, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                break;
        }
    }

    // 日志上报
    @Override
    public void invokeLog(JSONObject json) {
        // Every role field is read from data and roleInfo is built before the switch, for all
        // types, including those that never use it.
        String methodName = json.optString("type"); // 方法名

        JSONObject extra = json.optJSONObject("data"); // 参数，注意为JSON类型，可根据情况解析

        String serverId = extra.optString("sid");
        String serverName = extra.optString("s_name");
        String roleId = extra.optString("role_id");
        String roleName = extra.optString("role_name");
        String roleLevel = extra.optString("role_level");
        String partyName = extra.optString("party_name");
        String vipLevel = extra.optString("vip_level"); //vip等级
        String jsonStr = extra.optString("extra"); // 扩展字段
        String money = extra.optString("money");
        String roleCreateTime = extra.optString("roleCreateDt"); //角色创建时间
        LogUtil.log("invokeLog", methodName);

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerName(serverName);
        roleInfo.setServerId(serverId);
        roleInfo.setBalance(money);
        roleInfo.setVip(vipLevel);
        roleInfo.setPartyName(partyName);
        // Long.parseLong throws NumberFormatException when roleCreateDt is absent or not numeric,
        // which ends the call before any SDK event is sent.
        roleInfo.setTimeCreate(Long.parseLong(roleCreateTime));
        // The level-up time is stamped with the current clock on every call, not taken from the
        // request.
        roleInfo.setTimeLevelUp(System.currentTimeMillis());

        // Unknown method names build roleInfo and then do nothing.
        switch (methodName) {
            case "StartGameLogic": {

                //信息收集 - 角色进入游戏
                RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
            }
            break;
            case "CustomEvent": {

                try {
                    // The extra field is parsed as a JSON object. Its event value becomes the
                    // tracked event name, sent with an empty map, and invalid JSON is rethrown as
                    // unchecked.
                    JSONObject dataJson = new JSONObject(jsonStr);
                    String eventName = dataJson.optString("event");
                    HashMap<String, Object> event = new HashMap<>();
                   //空构造
                    RastarSDKProxy.getInstance().eventTracking(eventName,event);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            break;
            case "FinishGuide": {
                // The tutorial event is tracked with a null map, unlike the other tracked events,
                // which pass an empty map.
                RastarSDKProxy.getInstance().eventTracking("tutorial_complete",null);
            }
            break;
            case "RoleUpLevel": {

                //角色升级
                RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
            }
            break;
            case "CreateRole": {

                //创角
                RastarSDKProxy.getInstance().roleCreate(roleInfo);
            }
            break;
        }
    }

    @Override
    public void getChannelName() {

    }

}
