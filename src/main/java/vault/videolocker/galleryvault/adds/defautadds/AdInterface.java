/*
 * Callbacks for a native ad: a MoPub error code, the finished ad view, or a logging event.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.view.View;

import com.mopub.nativeads.NativeErrorCode;

public interface AdInterface {

    void AdsError(NativeErrorCode nativeErrorCode);

    void AdLayout(View nativeAdView);

    void AdLogEvent();

}
