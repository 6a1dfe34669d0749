/*
 * A fieldless event; its class type alone is the message.
 */
package vault.videolocker.galleryvault.eventbus;

public class NetworkChangedEvent {
}
