/*
 * Mutable holder of one public int value, zero until assigned.
 */
package vault.videolocker.galleryvault.eventbus;

public class ValueHolder {
    public int value;
}
