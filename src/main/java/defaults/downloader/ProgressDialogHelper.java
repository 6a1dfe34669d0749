/*
 * Keeps the single current ProgressDialog in a static field. showProgress first hides any previous
 * dialog, then builds and shows a new one. hideProgress dismisses it and forgets it. Calls belong
 * on the main thread, as dialogs require.
 */
package defaults.downloader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal "working..." dialog at a time, shown while a list is changed in the background.
 */
public class ProgressDialogHelper {

    private static ProgressDialog dialog;

    public static void showProgress(Context context, String message, boolean cancelable) {
        hideProgress(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The same flag governs the back key and a touch outside, so a cancelable dialog can be
        // closed either way.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * Dismisses the dialog if one is showing; the context is not needed to find it.
     */
    public static void hideProgress(Context context) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when a cancel has already dismissed the dialog, so the next call starts
            // fresh.
            dialog = null;
        }
    }
}
