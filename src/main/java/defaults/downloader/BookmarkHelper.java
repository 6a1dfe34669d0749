/*
 * Shows the add-bookmark dialog and stores what the user enters. The constructor pulls the
 * repository, settings and application from the app component. On OK the typed fields become a
 * Bookmark, and the repository's add task runs on the io scheduler. Its Boolean result is shown as
 * a toast on the main thread, and then the activity's bookmark list is refreshed.
 */
package defaults.downloader;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.tabs.ResultCallback;
import defaults.downloader.tabs.RxSchedulers;

import vault.videolocker.galleryvault.R;

/**
 * Adds bookmarks from the browser. A plain new fills its fields through the app component (see
 * BookmarkHelperMembersInjector).
 */
public class BookmarkHelper {
    BookmarkRepository bookmarkRepository;
    BrowserSettings browserSettings;
    Application application;

    public BookmarkHelper() {
        // Injection happens in the constructor, so the fields are set before any method can run.
        BrowserApp.getAppComponent().inject(this);
    }

    /**
     * Asks title, URL and folder (empty for the top level), prefilled with the page's, then stores
     * the bookmark and refreshes the bookmark list.
     */
    public void showAddBookmarkDialog(final BrowserActivity activity, String title, String url) {
        // Inflated with a null parent, since the dialog supplies the container.
        View view = View.inflate(activity, R.layout.dialog_add_bookmark, null);
        final EditText titleText = view.findViewById(R.id.bookmark_title);
        final EditText urlText = view.findViewById(R.id.bookmark_url);
        final EditText folderText = view.findViewById(R.id.bookmark_folder);
        // The folder field is left empty, which means the top level unless the user types a name.
        titleText.setText(title);
        urlText.setText(url);
        new AlertDialog.Builder(activity).setTitle(R.string.title_add_bookmark).setView(view)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.setTitle(titleText.getText().toString());
                        bookmark.setUrl(urlText.getText().toString());
                        // Only the folder name is trimmed; title and URL are stored as typed, so a
                        // URL with surrounding spaces keeps them.
                        bookmark.setFolderName(folderText.getText().toString().trim());
                        // subscribeOn moves the store access off the main thread; observeOn brings
                        // the result back to it, which the toast and the list refresh need because
                        // they touch the UI.
                        bookmarkRepository.addBookmark(bookmark).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean added) {
                                // false means the repository already had a bookmark with this URL,
                                // so nothing was added; the list is refreshed either way.
                                Toast.makeText(activity, added ? R.string.bookmark_added : R.string.bookmark_exists, Toast.LENGTH_SHORT).show();
                                activity.refreshBookmarks(true);
                            }
                        });
                    }
                }).setNegativeButton(R.string.action_cancel, null).show();
    }
}
