/*
 * Derives the relock decision on every call from PasswordFragment.hasPin, so nothing is cached
 * here and setting or removing a PIN takes effect on the next check.
 */
package defaults.filehider;

import android.content.Context;

import vault.videolocker.galleryvault.fragments.PasswordFragment;

/**
 * Whether the app is locked with a PIN, for ActivityLockTracker's relock.
 */
public class AppLockState {

    /**
     * True while no PIN is set: there is nothing to unlock, so leaving the app does not bring up
     * the PIN screen.
     */
    public static boolean shouldSkipLock(Context context) {
        return !PasswordFragment.hasPin();
    }
}
