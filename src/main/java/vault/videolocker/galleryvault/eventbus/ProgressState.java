/*
 * Pairs an enabled flag with a long timestamp; the no-argument constructor gives disabled with
 * timestamp zero, and the other constructor sets both fields.
 */
package vault.videolocker.galleryvault.eventbus;

public class ProgressState {
    public boolean enabled;
    public long timestamp = 0;

    public ProgressState() {
        this.enabled = false;
    }

    public ProgressState(long timestamp, boolean enabled) {
        this.timestamp = timestamp;
        this.enabled = enabled;
    }
}
