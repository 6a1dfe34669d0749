/*
 * Empty class with no state, so only its type carries meaning and any two instances are
 * interchangeable.
 */
package vault.videolocker.galleryvault.eventbus;

public class DownloadListClearedEvent {
}
