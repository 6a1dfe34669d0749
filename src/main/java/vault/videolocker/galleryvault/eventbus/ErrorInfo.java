/*
 * Pairs an int error code with a message in two public mutable fields set by the constructor.
 */
package vault.videolocker.galleryvault.eventbus;

public class ErrorInfo {
    public int errorCode;
    public String errorMessage;

    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
