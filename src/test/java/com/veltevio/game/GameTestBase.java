/*
 * Gives each game test a newly started MainActivity under Robolectric, plus helpers that drive it
 * the way a player and the JS side would. startGame resets the static state shared by the server,
 * billing, tracking, ads and account singletons before it builds the activity, so one test's
 * results do not reach the next. Tests send JSON commands through NativeCaller. They then read
 * what reached JavaScript from Cocos2dxJavascriptJavaBridge.scripts and what the server received
 * from SdkServer.requests. Server answers arrive on another thread, so the wait helpers poll while
 * idling the main looper. login chains init, the sign-in answer and the bind-phone prompt, then
 * clears the scripts.
 */
package com.veltevio.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ironsource.RewardedVideoAds;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.veltevio.start.Launcher;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the game activity with the stand-ins reset, and does the person's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Kept so tests can drive the lifecycle (pause, resume, destroy) and replace the activity with
     * a new one, as PayTest does.
     */
    protected ActivityController<MainActivity> game;
    protected MainActivity main;

    @Before
    public void startGame() throws Exception {
        Launcher.startServer();
        // Notify requests are accepted again, which undoes a refusal that PayTest turns on and
        // leaves set.
        SdkServer.refuse("api/pay/google/notify", false);
        BillingClient.resetTestStore();
        AppsFlyerLib.reset();
        RewardedVideoAds.setTestUnavailable(false);
        GoogleApiAvailability.available = true;
        // The proxy comes from getInstance, so a signed-in account would otherwise carry over from
        // the previous test.
        RastarSDKProxy.getInstance().userLogout();
        // setup runs the whole start of the activity lifecycle, so onCreate has already asked for
        // its permissions by the time this returns.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        main = game.get();
        // Drains every start queued so far, so later getNextStartedActivity calls return only
        // starts the test itself caused; ShellTest depends on this when it expects null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission request of onCreate
        }
        // Startup scripts are dropped so that js() shows only what the test triggers.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    protected void send(String json) {
        NativeCaller.call(json);
        // Runs the main-looper work the call posted, so effects that need no server answer can be
        // checked right after send.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (server answers come from another thread). */
    protected static void waitFor(BooleanSupplier done) {
        // Five-second limit, after which the test fails instead of hanging. The condition is
        // checked before each idle, so one that already holds returns after just the final idle.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass runs whatever the satisfying event posted after it.
        idle();
    }

    /** Every script that reached JS, a line each. */
    protected static String js() {
        return String.join("\n", Cocos2dxJavascriptJavaBridge.scripts);
    }

    protected static void waitForJs(String text) {
        waitFor(() -> js().contains(text));
    }

    protected static void waitForServer(String request) {
        waitFor(() -> String.valueOf(SdkServer.requests).contains(request));
    }

    /** Waits until the server requests made so far are answered (they go out one at a time). */
    protected static void answered() {
        // nanoTime makes the marker unique for each call, so a marker from an earlier call cannot
        // end this wait.
        String marker = "marker-" + System.nanoTime();
        // This log request is queued behind every earlier request, so its arrival at the server
        // proves those were handled first.
        InternalAPI.trackingErrorLog2RS("test", marker);
        waitForServer(marker);
    }

    /** How many requests the server has had that start with this API path and contain the text. */
    protected static int requests(String api, String text) {
        int count = 0;
        // Counts over a copy because the server thread may append to the list during the loop.
        for (String request : new java.util.ArrayList<>(SdkServer.requests)) {
            count += request.startsWith(api) && request.contains(text) ? 1 : 0;
        }
        return count;
    }

    protected void init() {
        send("{\"method\":\"onGoInit\"}");
        waitForJs("initCB");
    }

    /** Answers the waiting sign-in screen. */
    protected void signIn(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request;
        // Skips other activities started for a result until one carries the sign-in action; null
        // means the queue ran out.
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (request != null && !LoginManager.SIGN_IN.equals(request.intent.getAction()));
        if (request == null) {
            fail("no sign-in screen waits");
        }
        // Delivers the result the way the sign-in screen would, back into the activity.
        shadowOf(main).receiveResult(request.intent, resultCode, data);
    }

    protected static Intent facebookUser(String id) {
        // Extras shaped like a successful Facebook sign-in; the name becomes the profile name, so
        // id fb-1 gives Player fb-1.
        return new Intent().putExtra("access_token", "fb-token-" + id).putExtra("user_id", id).putExtra("name", "Player " + id);
    }

    /** Init and sign in; returns the SDK account's uid. */
    protected String login(String facebookId) {
        init();
        send("{\"method\":\"onGoLogin\"}");
        signIn(android.app.Activity.RESULT_OK, facebookUser(facebookId));
        // The bind-phone prompt comes after loginCB, so waiting for it covers the whole login
        // path.
        waitForJs("onFetchBindPhone");
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return InternalAPI.getCurrentAccountInfo().getUserDetail().getUid();
    }
}
