package vault.videolocker.galleryvault.adds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
     * Takes an ad view out of its parent; with no ad (null) there is nothing to do.
     */
    public static void removeSelfListedAD(View adView) {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
