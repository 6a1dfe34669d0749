/*
 * Offers a static log call taking a tag and text; its body is empty.
 */
package defaults.downloader.inplayer;

public class Logger2 {

    public static void log(String TAG, String text) {
    }

}
