/*
 * Identity pass-through for strings, hosts and single characters, plus a helper that shows a short
 * toast for a string resource.
 */
package defaults.downloader;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's text "decoder". It decodes nothing: every decode method returns what it is given.
 */
public class CharDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String decodeHost(String url) {
        return url;
    }

    /**
     * index is ignored; the character comes back unchanged.
     */
    public static char decodeChar(char c, int index) {
        return c;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
