/*
 * Covers the SDK side of the game. This includes module init from the packaged config, AppsFlyer
 * setup, Facebook sign-in followed by the server account, switching and logout, and role reports
 * with tracked events. It also covers the exit dialogs, phone binding, the float-ball account
 * window, the service page, rewarded ads and sharing. Each test talks to MainActivity the way JS
 * does, through send. It then checks the scripts sent back, the state of the SDK singletons,
 * dialogs, toasts and started intents, or the requests the SDK server recorded. ROLE is spliced
 * into invokeLog commands so every role-bearing call carries the same server and role.
 */
package com.veltevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Profile;
import com.ironsource.RewardedVideoAds;
import com.solrotra.sdk.oversea.appsflyer.core.AppsFlyerManager;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.veltevio.start.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class SdkTest extends GameTestBase {
    /**
     * The data object for invokeLog. extra is a JSON string inside a string, so its quotes are
     * escaped twice: the parsed value of extra is {"event":"open_chest"}.
     */
    private static final String ROLE = "\"data\":{\"sid\":\"7\",\"s_name\":\"S7\",\"role_id\":\"r-1\",\"role_name\":\"Hero\","
            + "\"role_level\":\"12\",\"money\":\"5\",\"roleCreateDt\":\"1700000000\",\"extra\":\"{\\\"event\\\":\\\"open_chest\\\"}\"}";

    private boolean floatBallShown() {
        // The ball is looked up through Launcher; null means it is not on screen.
        return Launcher.floatBall(main) != null;
    }

    /** A main activity whose assets lack the SDK config. */
    public static class NoConfigActivity extends Activity {
        /**
         * Returns the system asset manager instead of the app's, so reading the SDK config from
         * assets fails.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initStartsTheModulesAndAnswersInitCB() {
        init();
        assertTrue(js().endsWith("g_nativeCaller.callback('{\"method\":\"initCB\"}');"));
        // Init keeps the activity it was given as the main activity.
        assertEquals(main, InternalAPI.getMainActivity());
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals("af_dev_key_ztk", appsFlyer.devKey);
        assertTrue(appsFlyer.started && appsFlyer.debugLog && AppsFlyerManager.getInstance().isEnabled());
        assertNotNull(appsFlyer.deepLinkListener);
        assertEquals("1024", appsFlyer.additionalData.get("app_id"));
        // uid is empty before login; the login test shows it set to the account uid.
        assertEquals("", appsFlyer.additionalData.get("uid"));
        assertTrue(RastarSDKProxy.getInstance().isRewardedVideoAvailable());
    }

    @Test
    public void initWithoutAConfigIsRefused() {
        List<RastarResult> results = new ArrayList<>();
        // The result is read straight after the call with no wait, so this refusal is answered at
        // once.
        RastarSDKProxy.getInstance().init(Robolectric.buildActivity(NoConfigActivity.class).create().get(), results::add);
        assertEquals(1002, results.get(0).code);
    }

    /** The app, seen with other resources. */
    private static Application appWith(final Resources resources) {
        // Serves the given resources while keeping the real package name, so lookups by package
        // still resolve against the values supplied.
        return new Application() {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public String getPackageName() {
                return RuntimeEnvironment.getApplication().getPackageName();
            }
        };
    }

    @Test
    public void appsFlyerKeyFromResourcesWinsOverTheConfigs() {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // getIdentifier answers only for the dev key name and returns 0, meaning not found, for
        // every other name; getString always gives the resource key.
        AppsFlyerManager.getInstance().init(appWith(new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // A real string id is borrowed so the lookup reports the key as present.
                return "rastar_appsflyer_dev_key".equals(name) ? app.getIdentifier("app_name", "string", defPackage) : 0;
            }

            @Override
            public String getString(int id) {
                return "resource_dev_key";
            }
        }));
        assertEquals("resource_dev_key", AppsFlyerLib.getInstance().devKey);
    }

    @Test
    public void appsFlyerStaysDisabledWithoutAReadableConfigAndTracksNothing() {
        init();
        // System resources hold no readable config, so this second init disables AppsFlyer even
        // though the normal init before it had enabled it.
        AppsFlyerManager.getInstance().init(appWith(Resources.getSystem()));
        assertFalse(AppsFlyerManager.getInstance().isEnabled());
        send("{\"method\":\"invokeLog\",\"type\":\"FinishGuide\"," + ROLE + "}");
        // FinishGuide, which the tracking test sees recorded, is dropped while AppsFlyer is
        // disabled.
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
    }

    @Test
    public void loginSignsInWithFacebookThenTheServerAccountAndShowsTheFloatBall() {
        init();
        send("{\"method\":\"onGoLogin\"}");
        signIn(Activity.RESULT_OK, facebookUser("fb-1"));
        waitForJs("onFetchBindPhone");

        // Read after the bind-phone prompt, when the server account is in place.
        String token = InternalAPI.getCurrentAccountInfo().getAccess_token();
        String uid = InternalAPI.getCurrentAccountInfo().getUserDetail().getUid();
        assertTrue(js().contains("\"verify_token\":\"" + token + "\""));
        // The ext fields are matched as one substring, so their order in the script matters.
        assertTrue(js().contains("\"ext\":{\"app_id\":\"1024\",\"cch_id\":\"18\",\"channelType\":4,\"package_id\":\"com.veltevio.ztk\""));
        assertTrue(js().indexOf("loginCB") < js().indexOf("onFetchBindPhone"));
        // The Facebook user id reaches the server as open_id.
        assertTrue(String.valueOf(SdkServer.requests).contains("open_id=fb-1"));
        assertEquals(uid, AppsFlyerLib.getInstance().customerUserId);
        assertEquals(uid, AppsFlyerLib.getInstance().additionalData.get("uid"));
        assertEquals("Player fb-1", Profile.getCurrentProfile().getName());
        assertTrue(floatBallShown());

        // A null account leaves the customer user id already set unchanged.
        AppsFlyerManager.getInstance().setUserAccount(null);
        assertEquals(uid, AppsFlyerLib.getInstance().customerUserId);
    }

    @Test
    public void cancelledSignInSendsNothingAndFailedSignInAnswersLoginCBWithoutToken() {
        init();
        send("{\"method\":\"onGoLogin\"}");
        // A cancelled sign-in sends nothing to JS.
        signIn(Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(js().contains("loginCB"));

        send("{\"method\":\"onGoLogin\"}");
        // A result with an error extra counts as a failed sign-in. loginCB goes out with no token,
        // no account or float ball is kept, and the error is shown in a dialog and reported to the
        // server.
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        idle();
        assertTrue(js().endsWith("g_nativeCaller.callback('{\"method\":\"loginCB\"}');"));
        assertNull(InternalAPI.getCurrentAccountInfo());
        assertFalse(floatBallShown());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("network down"));
        // The failure report reaches the server on another thread, so the test waits for it.
        waitForServer("error_share");
    }

    @Test
    public void switchUserSignsOutAndInAnewAndLogoutDropsTheAccount() {
        String firstUid = login("fb-2");
        send("{\"method\":\"onGoSwitchUser\"}");
        // Switching signs the player out at once, before the new sign-in screen is answered.
        assertNull(InternalAPI.getCurrentAccountInfo());
        assertNull(Profile.getCurrentProfile());
        signIn(Activity.RESULT_OK, facebookUser("fb-3"));
        waitForJs("loginCB");
        String secondUid = InternalAPI.getCurrentAccountInfo().getUserDetail().getUid();
        // A different Facebook id gives a different server uid.
        assertFalse(firstUid.equals(secondUid));

        send("{\"method\":\"onGoLogout\"}");
        assertNull(InternalAPI.getCurrentAccountInfo());
        assertNull(Profile.getCurrentProfile());
        // Logout also takes the float ball off the screen.
        assertFalse(floatBallShown());
    }

    @Test
    public void invokeLogKeepsAndReportsTheRoleAndTracksEvents() {
        login("fb-4");
        send("{\"method\":\"invokeLog\",\"type\":\"CreateRole\"," + ROLE + "}");
        // CreateRole keeps the role locally right away, while the report reaches the server later
        // on another thread.
        assertEquals("r-1", InternalAPI.getCurrentRoleInfo().getRoleId());
        assertEquals("7", InternalAPI.getCurrentRoleInfo().getServerId());
        waitForServer("roleId=r-1");

        send("{\"method\":\"invokeLog\",\"type\":\"CustomEvent\"," + ROLE + "}");
        send("{\"method\":\"invokeLog\",\"type\":\"FinishGuide\"," + ROLE + "}");
        // CustomEvent tracks the event name from extra together with the rest of extra's fields,
        // which are empty here, giving open_chest{}; FinishGuide is tracked as tutorial_complete.
        assertEquals("[open_chest{}, tutorial_complete]", AppsFlyerLib.getInstance().events.toString());
    }

    @Test
    public void exitDialogConfirmClosesTheGameAndCancelKeepsPlaying() {
        init();
        // The back key opens the exit dialog; its negative button keeps the game running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        // JS can open the same dialog; its positive button finishes the activity.
        send("{\"method\":\"onExitGameDialog\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void finallyExitClosesTheGameAtOnce() {
        // No init is needed: this command finishes the activity at once, with no dialog.
        send("{\"method\":\"onFinallyExitGame\"}");
        assertTrue(main.isFinishing());
    }

    @Test
    public void bindPhoneRefusesAnEmptyNumberAndBindsAGivenOne() {
        login("fb-5");
        send("{\"method\":\"cmd\",\"type\":\"BindPhone\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no number shows a toast and keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The dialog's text field is found through Launcher.
        Launcher.findEditText(dialog.getWindow().getDecorView()).setText("0912345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The number goes to the server; after success reaches JS the dialog is closed.
        waitForJs("BindPhoneSuccessCB");
        assertFalse(dialog.isShowing());
        assertTrue(String.valueOf(SdkServer.requests).contains("phone=0912345678"));
    }

    @Test
    public void floatBallOpensTheAccountWindowToBindPhoneOrSwitchAccount() {
        login("fb-6");
        // Clicking the ball opens the account window; its positive button leads on to the
        // bind-phone dialog.
        Launcher.floatBall(main).performClick();
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account", shadowOf(account).getTitle().toString());
        account.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bind phone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Launcher.floatBall(main).performClick();
        // The negative button switches account. Account, profile and ball are gone, and because
        // login cleared the scripts, logoutCB with code 8 is the only script.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(InternalAPI.getCurrentAccountInfo());
        assertNull(Profile.getCurrentProfile());
        assertFalse(floatBallShown());
        assertEquals("g_nativeCaller.callback('{\"method\":\"logoutCB\",\"code\":8}');", js());
    }

    @Test
    public void afterLogoutTheNextLoginIsASwitchThenAPlainLoginAgain() {
        login("fb-7");
        // After a logout the next login acts as a switch, so a failed sign-in sends no loginCB.
        send("{\"method\":\"onGoLogout\"}");
        send("{\"method\":\"onGoLogin\"}");
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        idle();
        assertFalse(js().contains("loginCB"));

        // The login after that is plain again and answers loginCB even on failure; since nothing
        // else was sent, it is the only script.
        send("{\"method\":\"onGoLogin\"}");
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        idle();
        assertEquals("g_nativeCaller.callback('{\"method\":\"loginCB\"}');", js());
    }

    @Test
    public void kefuOpensTheConfiguredServicePage() {
        init();
        send("{\"method\":\"cmd\",\"type\":\"ShowKefuImage\"}");
        // The page address comes from the config, not from the command.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18095/kefu", view.getDataString());
    }

    @Test
    public void rewardedAdsRewardOrFailAndRefuseWhenUnavailableOrCapped() {
        init();
        send("{\"method\":\"onShowAds\",\"data\":{\"id\":2201}}");
        // Id 2201 is shown and rewarded at once.
        assertTrue(js().endsWith("{\"method\":\"onShowAdsResultCB\",\"status\":\"success\"}');"));

        // Capping this placement makes the id 1 request refuse with a toast, so id 1 uses that
        // placement.
        RewardedVideoAds.capTestPlacement("huodongmianfeijiangli");
        send("{\"method\":\"onShowAds\",\"data\":{\"id\":1}}");
        assertEquals("激勵視頻請求超過上限和頻次!", ShadowToast.getTextOfLatestToast());

        // Called directly, the capped placement answers JS with fail instead of showing a toast.
        RastarSDKProxy.getInstance().showRewardedVideo(main, "huodongmianfeijiangli");
        idle();
        assertTrue(js().endsWith("{\"method\":\"onShowAdsResultCB\",\"status\":\"fail\"}');"));

        // With ads unavailable, even id 2201 is refused with a toast.
        RewardedVideoAds.setTestUnavailable(true);
        send("{\"method\":\"onShowAds\",\"data\":{\"id\":2201}}");
        assertEquals("視頻激勵廣告不可用!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheShareSheetAndAnswersDoneOrCancelled() {
        init();
        // The share text is the content from shareCfg after a tag line, and the share image is
        // attached as a stream.
        send("{\"method\":\"onGoShare\",\"shareChannel\":\"line\",\"shareCfg\":{\"shareContent\":\"Join me\"}}");
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("#三國屍心瘋\nJoin me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("img_sns_share.jpg"));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertTrue(js().endsWith("{\"method\":\"ShareSuccessCB\"}');"));

        // Without shareCfg the sheet still opens; a cancelled result shows a toast and no JS
        // answer is checked.
        send("{\"method\":\"onGoShare\",\"shareChannel\":\"line\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }
}
