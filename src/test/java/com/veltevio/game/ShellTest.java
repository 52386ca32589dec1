/*
 * Tests the game shell around the engine: the splash screen, the routing of JS messages to native
 * actions, restart, the update prompt and the permissions the game asks for. Messages go through
 * send, and their effects are read from toasts, the clipboard, the JS scripts and the intents
 * started on the application. nextStarted pops one start at a time, so every call uses up what it
 * returns.
 */
package com.veltevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.veltevio.flplatform.view.LoadActivity;
import com.veltevio.flplatform.view.RestartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ShellTest extends GameTestBase {
    private static Intent nextStarted() {
        // Pops the oldest queued start, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashFadesInTheLogoThenStartsTheGameAndFinishes() {
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // The logo id is looked up by name in the package, so a renamed view fails here.
        ImageView logo = splash.findViewById(splash.getResources().getIdentifier("img_load", "id", splash.getPackageName()));
        assertNotNull(logo);
        // The host runs the fade-in's frames while the splash starts; its end starts the game.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The splash finishes after the game start, on the looper, so the test waits for it.
        waitFor(splash::isFinishing);
    }

    @Test
    public void jsMessagesReachTheirMethodsThroughTheHandlerOrTheUiThread() {
        send("{\"method\":\"toast\",\"data\":\"hello\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The data holds an apostrophe and two backslashes. The script escapes the apostrophe and
        // doubles each backslash, so it's \\ ok becomes it\'s \\\\ ok inside the quoted JS string.
        send("{\"method\":\"callJS\",\"data\":\"{\\\"say\\\":\\\"it's \\\\\\\\ ok\\\"}\"}");
        assertEquals("g_nativeCaller.callback('{\"say\":\"it\\'s \\\\\\\\ ok\"}');", js());
        // Real newline and carriage return characters become \n and \r escapes, so each script
        // stays on one line of js(); the leading newline is the separator js() adds.
        send("{\"method\":\"callJS\",\"data\":\"two\\nlines\\r\"}");
        assertTrue(js().endsWith("\ng_nativeCaller.callback('two\\nlines\\r');"));

        send("{\"method\":\"copyToClipBoard\",\"data\":\"GIFT-2024\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send("{\"method\":\"onOpenURL\",\"data\":\"https://example.org/news\"}");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        // The rating command answers with a toast.
        send("{\"method\":\"cmd\",\"type\":\"GooglePingfen\"}");
        assertEquals("感謝您的支持！", ShadowToast.getTextOfLatestToast());

        send("{\"method\":\"onGoInit\"}");
        assertTrue(js().endsWith("g_nativeCaller.callback('{\"method\":\"initCB\"}');"));

        // Baselines: the bad inputs below must change none of these.
        int toasts = ShadowToast.shownToastCount();
        String scripts = js();
        // An unknown method, text that isn't JSON, and null are each ignored with no toast, script
        // or started activity.
        send("{\"method\":\"noSuchMethod\",\"data\":\"x\"}");
        send("not json");
        send(null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(scripts, js());
        assertNull(nextStarted());
    }

    @Test
    public void restartShowsRestartActivityWhichRelaunchesTheGame() {
        send("{\"method\":\"restart\"}");
        Intent restart = nextStarted();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
        // The game finishes itself as it starts the restart screen.
        assertTrue(main.isFinishing());

        // Built with the same intent the game started it with.
        RestartActivity restartActivity = Robolectric.buildActivity(RestartActivity.class, restart).setup().get();
        // It finishes by itself after starting the game again.
        waitFor(restartActivity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void runRuntimeStartsTheGame() {
        send("{\"method\":\"runRuntime\"}");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEmptyUrlOpensNothing() {
        send("{\"method\":\"onOpenURL\",\"data\":\"\"}");
        // An empty address starts nothing, not even a view intent with no data.
        assertNull(nextStarted());
    }

    @Test
    public void needUpdateShowsTheDialogWhoseButtonOpensTheDownload() {
        send("{\"method\":\"onNeedUpdateNativeRuntime\",\"data\":\"https://example.org/apk\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        assertEquals("包版本过低，请重新下载", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the download button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The button opens the address given in data.
        assertEquals("https://example.org/apk", nextStarted().getDataString());
    }

    @Test
    public void theGameRequestsItsPermissionsAndTheThreeItAdds() {
        // containsAll lets the request hold more than these five permissions, but every one of
        // them must be there.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE")));
    }
}
