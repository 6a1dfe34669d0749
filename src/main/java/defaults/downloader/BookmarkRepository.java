/*
 * Contract for the bookmark store. Every lookup and change returns a task that does nothing until
 * subscribed, except count, which answers at once. URL is the identity for adding, finding and
 * deleting. A folder exists only as the shared folderName of its bookmarks, so deleting a folder
 * acts on those bookmarks.
 */
package defaults.downloader;

import defaults.downloader.tabs.InitTask;
import defaults.downloader.tabs.ResultTask;

import java.util.List;

/**
 * The bookmark store. Bookmarks are keyed by URL; folders by the folder name their bookmarks carry.
 * The tasks do their work only when subscribed.
 */
public interface BookmarkRepository {
    /**
     * Gives the bookmark stored for url, or null when there is none.
     */
    ResultTask<Bookmark> findBookmarkForUrl(String url);

    /**
     * Gives true when a bookmark with that URL was removed.
     */
    ResultTask<Boolean> deleteBookmark(Bookmark bookmark);

    /**
     * Replaces the title and URL of oldBookmark with those of newBookmark.
     */
    InitTask editBookmark(Bookmark oldBookmark, Bookmark newBookmark);

    /**
     * Removes every bookmark filed under the folder.
     */
    InitTask deleteFolder(String folderName);

    InitTask renameFolder(String oldName, String newName);

    /**
     * Adds the bookmarks; a URL that is already stored is skipped.
     */
    InitTask addAll(List<Bookmark> bookmarks);

    /**
     * Number of stored bookmarks, read on the calling thread.
     */
    long count();

    /**
     * The bookmarks filed under folder, by position; for the top level ("") the folders come
     * first, each as a folder entry.
     */
    ResultTask<List<Bookmark>> getBookmarksFromFolder(String folder);

    /**
     * Gives false when a bookmark with that URL is already stored.
     */
    ResultTask<Boolean> addBookmark(Bookmark bookmark);
}
