/*
 * Ad network and native-format kinds that AdTypeRegistry maps string keys to.
 */
package vault.videolocker.galleryvault.adds.defautadds;

public enum AdType {
    ADMOB, MOPUB, FAN, UNKNOW, ADMOB_NATIVE, FAN_NATIVE, ALTAMOB, MOBVISTA_NATIVE,ADMOB_EXPRESS_NATIVE, MOPUB_NATIVE, VK_NATIVE, BD_NATIVE
}
