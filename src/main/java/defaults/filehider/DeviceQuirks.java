/*
 * Two static checks read device facts each time they are called; nothing is cached, so every call
 * asks the platform again.
 */
package defaults.filehider;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Device differences that FullscreenController works around.
 */
class DeviceQuirks {

    /**
     * True before KitKat. Without immersive mode, a hidden navigation bar comes back on the first
     * touch and that touch is lost, so the navigation and fullscreen bits are left out there.
     */
    static boolean needsCombinedFlags() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * True when the device draws its navigation bar on screen (no hardware menu or back key), so
     * the layout must be told to hide it as well.
     */
    static boolean hasNavigationBugs() {
        boolean hasMenuKey = ViewConfiguration.get(MyApplication.getApplicationContext_()).hasPermanentMenuKey();
        // KeyCharacterMap.deviceHasKey looks across every attached keyboard, so a phone with a
        // hardware back key answers true here.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // For example, a phone with only on-screen buttons has neither key and gets true.
        return !hasMenuKey && !hasBackKey;
    }
}
