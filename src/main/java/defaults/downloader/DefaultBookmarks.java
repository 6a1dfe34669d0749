/*
 * Builds the starting bookmark list from a fixed table of title and URL pairs.
 */
package defaults.downloader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks a new install starts with.
 */
public final class DefaultBookmarks {
    /**
     * Each row is {title, url}; the row order becomes the bookmarks' position.
     */
    private static final String[][] DEFAULTS = {
            {"Google", "https://www.google.com"},
            {"Facebook", "https://m.facebook.com"},
            {"Vimeo", "https://vimeo.com"},
    };

    private DefaultBookmarks() {
    }

    /**
     * Returns a new list on each call, with positions 0, 1 and 2 in table order, all at the top
     * level since folderName keeps its "" default; context is not used.
     */
    public static List<Bookmark> create(Context context) {
        List<Bookmark> bookmarks = new ArrayList<>();
        for (int i = 0; i < DEFAULTS.length; i++) {
            Bookmark bookmark = new Bookmark();
            bookmark.setTitle(DEFAULTS[i][0]);
            bookmark.setUrl(DEFAULTS[i][1]);
            bookmark.setPosition(i);
            bookmarks.add(bookmark);
        }
        return bookmarks;
    }
}
