/*
 * A lazily created singleton compares two links by parsing each with Uri and testing host and path
 * for equality, so the query and fragment never affect the answer.
 */
package defaults.downloader.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells whether two download links point at the same file: the same host and path, whatever
 * their query strings and fragments.
 */
public class UrlComparator {

    private static UrlComparator instance;

    private UrlComparator() {
    }

    public static synchronized UrlComparator getInstance() {
        if (instance == null) {
            instance = new UrlComparator();
        }
        return instance;
    }

    public boolean matches(Context context, String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        return TextUtils.equals(uri1.getHost(), uri2.getHost()) && TextUtils.equals(uri1.getPath(), uri2.getPath());
    }
}
