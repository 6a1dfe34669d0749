/*
 * Carries one long length in a public mutable field set at construction.
 */
package vault.videolocker.galleryvault.eventbus;

public class LengthHolder {
    public long length;

    public LengthHolder(long length) {
        this.length = length;
    }
}
