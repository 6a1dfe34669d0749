/*
 * Identity pass-through: decode returns its argument unchanged, null included.
 */
package defaults.downloader;

/**
 * Decodes nothing: decode returns what it is given.
 */
public class StringCodec {

    public static String decode(String text) {
        return text;
    }
}
