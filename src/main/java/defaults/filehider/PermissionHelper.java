/*
 * Checks runtime permissions, reads the results of a permission request, and opens the app's
 * settings page once Android no longer shows the request dialog.
 */
package defaults.filehider;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission helpers for the recovery e-mail screen.
 */
public class PermissionHelper {

    /**
     * Needed below Android 8.0 to list the device's accounts for the e-mail field.
     */
    public static final String[] ACCOUNT_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS
    };

    public static boolean checkPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; every other result is false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system screen of this app, where the user can grant a permission that Android no
     * longer asks for.
     */
    public static void openAppDetailsSettings(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data uri has the form "package:<this app's package>", which tells the settings
        // screen which app to show.
        intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        // requireContext throws when the fragment is not attached, so this must be called only
        // while it is.
        fragment.startActivity(intent);
    }

    /**
     * True when every result is PERMISSION_GRANTED. An empty array (a cancelled request) is false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One denied entry is enough for false, even when all the others were granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
