package vault.videolocker.galleryvault.adds;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the self-listed ("house") ads of the lists (served with the ad SDK, which is not
 * here). No ad is ever made.
 */
public class StaticAppAds {

    /**
     * No ad: always null, so the list shows no ad row.
     */
    public static View create(Context context, int layoutRes) {
        return null;
    }

    /**
     * No ad view is ever made, so there is nothing to remove.
     */
    public static void removeSelfListedAD(View adView) {
    }
}
