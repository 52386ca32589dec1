/*
 * Builds and shows a one-button dialog on an activity.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtil {
    /**
     * Shows a dialog with one button, which runs listener and closes the dialog.
     */
    public static AlertDialog popTipsDialog(Activity activity, String title, String message, String button,
                                            boolean cancelable, DialogInterface.OnClickListener listener) {
        // show() creates, displays and returns the dialog so the caller can dismiss it later; call
        // it on the UI thread. With cancelable false, back and outside taps do not close it.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, listener)
                .show();
    }
}
