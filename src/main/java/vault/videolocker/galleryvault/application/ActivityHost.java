/*
 * Lets code that starts activities for a result work from an activity or a fragment alike.
 */
package vault.videolocker.galleryvault.application;

import android.app.Activity;
import android.content.Intent;

/**
 * Something that can start an activity for a result: an activity (BaseActivity) or a fragment
 * (LifecycleAwareFragment). The result comes back to that host's onActivityResult.
 */
public interface ActivityHost {

    /**
     * The activity behind this host; null for a fragment that is not attached.
     */
    Activity getHostActivity();

    /**
     * The requestCode comes back with the result, so the host can tell which request answered.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
