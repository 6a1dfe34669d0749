/*
 * Holds an int index that is -1 when built without arguments and the given value otherwise.
 */
package vault.videolocker.galleryvault.eventbus;

public class SelectionHolder {
    public int index = -1;

    public SelectionHolder() {
    }

    public SelectionHolder(int index) {
        this.index = index;
    }
}
