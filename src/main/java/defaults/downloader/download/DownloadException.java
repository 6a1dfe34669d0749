/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package defaults.downloader.download;

public class DownloadException extends RuntimeException {
    public DownloadException(String msg) {
        super(msg);
    }
}
