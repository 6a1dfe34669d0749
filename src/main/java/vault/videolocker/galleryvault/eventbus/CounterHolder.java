/*
 * Mutable holder whose public int count starts at zero and is read or written directly.
 */
package vault.videolocker.galleryvault.eventbus;

public class CounterHolder {
    public int count;
}
