/*
 * Builds and shows alert, message and update dialogs for an activity, and records every dialog it
 * shows in a list so that one dismissDialogs call closes any still open. Toasts are shown directly
 * and not tracked.
 */
package belrano.computer_keybord_shortcut.state;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.ShareHelper;

/**
 * The dialogs and short messages a screen shows; it keeps its dialogs so they can be closed with
 * the screen.
 */
public class ActivityState {
    /**
     * Grows with each dialog shown and is emptied only by dismissDialogs, which also drops the
     * references to the dialogs and their activity.
     */
    private final ArrayList<Dialog> dialogs = new ArrayList<>();

    /**
     * With finishOnClose true, closing the dialog also finishes the activity.
     */
    public void showAlertDialog(Activity activity, String title, String message, boolean finishOnClose) {
        // A dialog that finishes the activity cannot be cancelled by back or an outside tap, so OK
        // is the only way out.
        show(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finishOnClose)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The flag is captured by the lambda; when it is false the button only
                    // dismisses.
                    if (finishOnClose) {
                        activity.finish();
                    }
                }).create());
    }

    public void showMessageDialog(Activity activity, String message) {
        show(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create());
    }

    public void showUpdateDialog(Activity activity) {
        show(new AlertDialog.Builder(activity)
                .setTitle(R.string.title_update)
                .setMessage(R.string.msg_update)
                .setPositiveButton(R.string.label_update, (dialog, which) -> {
                    dialog.dismiss();
                    // Dismisses first, then opens the store page for this app's own package.
                    ShareHelper.openPlayStore(activity, activity.getPackageName());
                })
                .setNegativeButton(R.string.label_remind_later, (dialog, which) -> dialog.dismiss())
                .create());
    }

    public void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void dismissDialogs() {
        for (Dialog dialog : dialogs) {
            // Dialogs already closed by their buttons are skipped, but they stay in the list until
            // it is cleared here.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    private void show(Dialog dialog) {
        // Every dialog is recorded before it is shown; closing it by hand does not remove it from
        // the list.
        dialogs.add(dialog);
        dialog.show();
    }
}
