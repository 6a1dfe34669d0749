/*
 * Constant tables for the UI. The sort arrays share one order (name, date, size), and the rotation
 * arrays share another (auto, landscape, portrait), so the same index picks matching entries.
 */
package defaults.filehider;

import android.content.pm.ActivityInfo;

import vault.videolocker.galleryvault.R;

public class UiConstants {

    /**
     * Thirty language names, each shown as a display string.
     */
    public static final String[] LANGUAGE_NAMES = new String[]{
            "English",
            "Deutsch",
            "Español",
            "Français",
            "Indonesia",
            "Português",
            "Русский",
            "العربية",
            "Čeština",
            "Italiano",
            "日本語",
            "한국어",
            "Polski",
            "简体中文",
            "繁體中文",
            "\u0388\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
            "\u0641\u0627\u0631\u0633\u06cc",
            "हिन्दी",
            "Magyar",
            "Nederlands",
            "ไทย",
            "Türkçe",
            "Українська",
            "Svenska",
            "Bahasa Melayu",
            "Tiếng Việt",
            "Dansk",
            "Română",
            "Slovenčina",
            "Suomi",
    };
    /**
     * Menu ids for sorting by name, date and size.
     */
    public static final int[] SORT_OPTION_IDS = new int[]{
            R.id.sort_by_name,
            R.id.sort_by_date,
            R.id.sort_by_size,
    };
    /**
     * One pair of string ids per sort option, in the same order as SORT_OPTION_IDS.
     */
    public static final int[][] SORT_TOAST_STRINGS = new int[][] {
            {R.string.sort_by_name_toast, R.string.sort_by_name_toast_desc},
            {R.string.sort_by_date_toast, R.string.sort_by_date_toast_desc},
            {R.string.sort_by_size_toast, R.string.sort_by_size_toast_desc},};
    /**
     * Four consecutive values starting at 0.
     */
    public static final int[] INDEX_VALUES = new int[] {0, 1, 2, 3};
    /**
     * Screen orientations for auto, landscape and portrait, in the order the other rotation arrays
     * use.
     */
    public static final int[] ROTATION_ORIENTATIONS = new int[] {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
    };
    public static final int[] ROTATION_ICONS = new int[]{
            R.drawable.ic_rotation,
            R.drawable.ic_rotation_landscape,
            R.drawable.ic_rotation_portrait,
    };

    public static final int[] ROTATION_TITLES = new int[]{
            R.string.auto_rotate,
            R.string.landscape,
            R.string.portrait,
    };

    /**
     * Same first entry as ROTATION_TITLES; the landscape and portrait entries use locked variants.
     */
    public static final int[] ROTATION_LOCKED_TITLES = new int[]{
            R.string.auto_rotate,
            R.string.landscape_locked,
            R.string.portrait_locked,
    };

    /**
     * Six aspect-ratio icons.
     */
    public static final int[] RATIO_ICONS = new int[]{
            R.drawable.ic_ratio_fit,
            R.drawable.ic_ratio_fill,
            R.drawable.ic_ratio_original,
            R.drawable.ic_ratio_stretch,
            R.drawable.ic_ratio_16_9,
            R.drawable.ic_ratio_4_3,
    };
}
