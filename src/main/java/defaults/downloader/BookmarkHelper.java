package defaults.downloader;

import android.app.Application;

/**
 * Bookmark helper whose fields BookmarkHelperMembersInjector fills.
 */
public class BookmarkHelper {
    BookmarkRepository bookmarkRepository;
    BrowserSettings browserSettings;
    Application application;
}
