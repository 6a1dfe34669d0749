/*
 * Callback with a single method for a confirmed yes/no dialog.
 */
package vault.videolocker.galleryvault.interfaces;

/**
 * Told when the user taps yes in Utility.showYesNoDialog; purpose is the string the dialog was
 * opened with.
 */
public interface AlertDialogListener {
    void onYesClick(String purpose);
}
