package com.rateus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the rate-us helper library (not served on Maven Central): a plain dialog whose
 * "Rate" button opens the app's page in the store.
 */
public class RateUsHelper {

    /**
     * Shows the dialog in a dark or light theme. Does nothing without a live activity.
     */
    public static void show(final Activity activity, boolean darkTheme) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int theme = darkTheme
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        new AlertDialog.Builder(activity, theme)
                .setTitle("Rate us")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Opens the store app on this package's page, or the store's web page when no store app is
     * installed.
     */
    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // no store and no browser: nothing to open
            }
        }
    }
}
