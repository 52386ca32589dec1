/*
 * Runs the app under Robolectric: start brings up the SDK server and the launcher activity, then
 * turns each line of the messages file into either a simulated user action or a NativeCaller.call,
 * calling settle after each one. settle alone advances time and reports effects, so every line's
 * output prints before the next line is echoed. The fields carry state across calls: current
 * receives keys, taps and results, waiting holds outside screens until a line answers them, and
 * the counters stop settle from printing anything twice.
 */
package com.veltevio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.veltevio.game.NativeCaller;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import sdkserver.SdkServer;

/**
 * Starts the program with Robolectric as its host (not a test): the SDK server stand-in, the
 * manifest's launcher activity, the splash's hand-over to MainActivity, then each line of the
 * file named by -Dmessages sent through NativeCaller.call. Prints what reaches JS, each toast,
 * dialog and started activity. Lines that do the person's part instead:
 * {"signin": {extras}} answers the waiting sign-in screen ({"signin": "cancel"} cancels it),
 * {"share": "done"} or {"share": "cancel"} the share sheet,
 * {"click": "positive"} / {"click": "negative"} presses that button of the dialog on screen,
 * after typing "text" into its field when the line has one, {"key": "back"} presses the back key
 * on the game activity, and {"tap": "float_ball"} taps the SDK's float ball. Prints CLIPBOARD and
 * the text when the system clipboard's text changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Intents the app started for other packages, held while an app activity is current so that a
     * signin or share line can answer them; answer removes the one it delivers.
     */
    private final List<Intent> waiting = new ArrayList<>();
    /**
     * Stays null for the launcher activity, since only settle sets it, when an own-package
     * activity starts; back presses, taps and answered results go to it.
     */
    private Activity current;
    private final List<Activity> running = new ArrayList<>();
    /**
     * Each counts the entries settle has already printed, so each round prints only the entries
     * past these counts.
     */
    private int scripts, toasts, dialogs;

    /** Starts the SDK server stand-in on the port of the config's Api_Base_Url. */
    public static void startServer() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            config.load(in);
        }
        // getPort gives the port written in the URL, or -1 when the URL names none.
        SdkServer.start(new URL(config.getProperty("Api_Base_Url")).getPort());
    }

    @Test
    public void start() throws Exception {
        // The server is started before any activity is built, so it already listens when they
        // start.
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Fires on each primary-clip change and prints the first item's text, or "null" when that
        // item has no text.
        clipboard.addPrimaryClipChangedListener(() -> System.out.println("CLIPBOARD " + clipboard.getPrimaryClip().getItemAt(0).getText()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("START " + launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; it goes into running but
        // not into current.
        running.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        settle();
        // The messages property must be set; without it Paths.get receives null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject json;
            try {
                json = new JSONObject(line);
            } catch (JSONException e) {
                // A line that is not a JSON object gets an empty one, so no key matches and the
                // raw line goes to NativeCaller.call.
                json = new JSONObject();
            }
            if (json.has("signin")) {
                // This is null when the value is not an object, as with "cancel": then no extras
                // go back and the result is RESULT_CANCELED, while {"signin": {"token": "t"}}
                // returns extra token=t with RESULT_OK.
                JSONObject extras = json.optJSONObject("signin");
                Intent data = new Intent();
                for (Iterator<String> keys = extras == null ? new ArrayList<String>().iterator() : extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.putExtra(key, extras.getString(key));
                }
                answer(LoginManager.SIGN_IN, extras == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            } else if (json.has("share")) {
                // Any value other than "done" cancels.
                answer(Intent.ACTION_CHOOSER, "done".equals(json.optString("share")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            } else if (json.has("click")) {
                // Without a "text" key the dialog's field is left as it is.
                click(json.getString("click"), json.optString("text", null));
            } else if (json.has("key")) {
                press(json.getString("key"));
            } else if (json.has("tap")) {
                tap(json.getString("tap"));
            } else {
                NativeCaller.call(line);
            }
            settle();
        }
    }

    private void answer(String action, int resultCode, Intent data) {
        // The first held intent with this action is answered, and the result is delivered through
        // current's shadow.
        for (Intent intent : waiting) {
            if (action.equals(intent.getAction())) {
                // The return right after the removal ends the loop before the iterator is used
                // again.
                waiting.remove(intent);
                shadowOf(current).receiveResult(intent, resultCode, data);
                return;
            }
        }
        System.out.println("(no screen waits for " + action + ")");
    }

    private void click(String which, String text) {
        // Only the latest dialog counts; a plain Dialog, or one already dismissed, gives the
        // message instead, and any which other than "negative" presses the positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            System.out.println("(no dialog on screen)");
            return;
        }
        if (text != null) {
            EditText field = findEditText(dialog.getWindow().getDecorView());
            if (field != null) {
                field.setText(text);
            }
        }
        ((AlertDialog) dialog).getButton("negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Presses the key on the game activity, down and up, as a device does. */
    private void press(String key) {
        // Only back is known; both events are sent because Activity's default handling starts
        // tracking back on down and calls onBackPressed on the matching up, so down alone does
        // nothing.
        if (!"back".equals(key) || current == null) {
            System.out.println("(no key " + key + " to press)");
            return;
        }
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void tap(String name) {
        // Only the name float_ball is known, and it needs a current activity.
        View view = "float_ball".equals(name) && current != null ? floatBall(current) : null;
        if (view == null) {
            System.out.println("(no " + name + " on screen)");
            return;
        }
        view.performClick();
    }

    /** The SDK's float ball: the activity's last content view when it is an image, else null. */
    public static View floatBall(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the last child of the content frame is looked at; an image anywhere earlier still
        // gives null.
        View last = content.getChildCount() > 0 ? content.getChildAt(content.getChildCount() - 1) : null;
        return last instanceof ImageView ? last : null;
    }

    /** The first text field in the view's tree. */
    public static EditText findEditText(View view) {
        // The search is depth first with children in order, so the first field in layout order
        // wins; it gives null when the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until nothing has happened for 1.5 s, printing what happened. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each round moves the looper clock 100 ms and sleeps 100 ms of real time so other threads
        // can answer. An event sets quiet to 0 and the loop's increment then makes it 1, so 14
        // more quiet rounds (1.4 s) end the loop after the last event, while with no event at all
        // it runs 15.
        for (int quiet = 0; quiet < 15; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            boolean happened = false;
            // happened turns true only when a loop body runs, since the update part runs only
            // after a body.
            for (; scripts < Cocos2dxJavascriptJavaBridge.scripts.size(); scripts++, happened = true) {
                System.out.println("JS       " + Cocos2dxJavascriptJavaBridge.scripts.get(scripts));
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++, happened = true) {
                System.out.println("TOAST    " + ShadowToast.getTextOfLatestToast());
            }
            // Dialogs other than AlertDialog are counted but not printed.
            for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++, happened = true) {
                if (shown.get(dialogs) instanceof AlertDialog) {
                    AlertDialog dialog = (AlertDialog) shown.get(dialogs);
                    System.out.println("DIALOG   " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                            + " | " + buttons(dialog));
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; happened = true) {
                System.out.println("ACTIVITY " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                // An own-package intent is built as the new current activity. Any other, such as
                // an implicit chooser, is held for a line to answer, but is only printed when no
                // app activity is current yet.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                    running.add(current);
                } else if (current != null) {
                    waiting.add(intent);
                }
            }
            // Iterating over a copy lets finished activities be removed from running in the same
            // loop.
            for (Activity activity : new ArrayList<>(running)) {
                if (activity.isFinishing()) {
                    running.remove(activity);
                    happened = true;
                    System.out.println("FINISHED " + activity.getClass().getName());
                }
            }
            if (happened) {
                quiet = 0;
            }
        }
    }

    private static String buttons(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        // Only the positive and negative buttons, and only visible ones, are listed, as "[OK]
        // [Cancel]" when both show.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
                text.append('[').append(dialog.getButton(which).getText()).append("] ");
            }
        }
        return text.toString().trim();
    }
}
