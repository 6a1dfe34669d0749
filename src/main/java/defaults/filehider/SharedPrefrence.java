/*
 * Stores the chosen language as an index into a fixed code table in the default preferences file
 * and turns it back into a code. setLanguageIndex writes the index, getLanguageIndex reads it with
 * -1 as the default, and getLanguage maps it through LANGUAGE_CODES. Because saved values are
 * indexes, reordering the table changes what every stored index means, and
 * UiConstants.LANGUAGE_NAMES has to change with it.
 */
package defaults.filehider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The vault's settings (fingerprint unlock, theme, language, the player's options), kept in the
 * app's default preferences file.
 */
public class SharedPrefrence {

    private static final String KEY_LANGUAGE_INDEX = "languageIndex";

    /**
     * Language codes, index-aligned with UiConstants.LANGUAGE_NAMES: "language" or
     * "language_COUNTRY".
     */
    private static final String[] LANGUAGE_CODES = new String[]{
            "en", "de", "es", "fr", "in", "pt", "ru", "ar", "cs", "it",
            "ja", "ko", "pl", "zh_CN", "zh_TW", "el", "fa", "hi", "hu", "nl",
            "th", "tr", "uk", "sv", "ms", "vi", "da", "ro", "sk", "fi",
    };

    public static SharedPreferences getSharedPrefrence(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Index into UiConstants.LANGUAGE_NAMES, or -1 for the device language (the default).
     */
    public static int getLanguageIndex(Context context) {
        return getSharedPrefrence(context).getInt(KEY_LANGUAGE_INDEX, -1);
    }

    public static void setLanguageIndex(Context context, int index) {
        // apply writes to disk in the background, but a read right after already sees the new
        // index.
        getSharedPrefrence(context).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }

    /**
     * The chosen language's code (e.g. "fr", "zh_TW"), or null for the device language.
     */
    public static String getLanguage(Context context) {
        int index = getLanguageIndex(context);
        // Any index outside the table, not only -1, falls back to the device language.
        return index >= 0 && index < LANGUAGE_CODES.length ? LANGUAGE_CODES[index] : null;
    }
}
