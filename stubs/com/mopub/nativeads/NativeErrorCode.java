package com.mopub.nativeads;

/**
 * Stand-in for MoPub's NativeErrorCode (the MoPub SDK is not served on Maven Central). The app
 * only names the type in its ad callback; no ad ever loads here, so no error is ever reported and
 * there are no codes.
 */
public enum NativeErrorCode {
}
