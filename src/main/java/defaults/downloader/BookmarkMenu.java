/*
 * Builds the long-press menus for bookmarks, bookmark folders, downloads, history entries, links
 * and images, plus the edit and rename dialogs they open. Each option either calls the host
 * straight through BrowserWebViewCallbacks or runs a repository call on the io scheduler and
 * handles its result on the main scheduler, where it notifies the host and sometimes refreshes a
 * BrowserActivity's bookmark list. openBookmark is the entry point that picks the folder menu or
 * the bookmark menu for a URL. The repository fields are set by the application component in the
 * constructor, and the menus depend on them being set by then.
 */
package defaults.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.download.DownloadQueue;
import defaults.downloader.tabs.CompletionCallback;
import defaults.downloader.tabs.RxSchedulers;
import defaults.downloader.tabs.ResultCallback;
import defaults.filehider.DialogHelper;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

public class BookmarkMenu {
    @Inject
    BookmarkRepository bookmarkRepository;
    @Inject
    DownloadRepository downloadRepository;
    @Inject
    BrowserSettings settingsStore;

    @Inject
    public BookmarkMenu() {
        // Fills the @Inject fields from the application component; every repository call below
        // reads those fields, so they must be set before any menu is shown.
        BrowserApp.getAppComponent().inject(this);
    }

    /**
     * A local file URL ending in bookmarks.html stands for a folder page; any other URL is looked
     * up as a stored bookmark.
     */
    public void openBookmark(Activity activity, BrowserWebViewCallbacks webViewCallbacks, String url) {
        if (url.startsWith("file://") && url.endsWith("bookmarks.html")) {
            String folderName = Uri.parse(url).getLastPathSegment();
            // Cuts the suffix plus one separator character from the last path segment, e.g.
            // "Work-bookmarks.html" (19 chars) minus 14 minus 1 leaves "Work".
            folderName = folderName.substring(0, folderName.length() - "bookmarks.html".length() - 1);
            Bookmark folder = new Bookmark();
            folder.setFolder(true);
            folder.setTitle(folderName);
            folder.setImageId(R.drawable.ic_downloader_folder);
            folder.setUrl("folder://" + folderName);
            showFolderMenu(activity, webViewCallbacks, folder);
        } else {
            // The lookup runs on the io scheduler and the result is handled on the main scheduler,
            // so the dialog is created on the UI thread.
            bookmarkRepository.findBookmarkForUrl(url).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new ResultCallback<Bookmark>() {
                @Override
                public void onResult(Bookmark data) {
                    // No stored bookmark for the URL means no menu is shown and nothing else
                    // happens.
                    if (data != null) {
                        showBookmarkMenu(activity, webViewCallbacks, data);
                    }
                }
            });
        }
    }

    /**
     * Offers, for one stored bookmark, opening its URL in a foreground or background tab, sharing
     * it, copying it, removing it, or editing it.
     */
    public void showBookmarkMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final Bookmark bookmark) {
        DialogHelper.showMenu(activity, R.string.action_bookmarks, new DialogHelper.MenuOption(R.string.dialog_open_new_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.FOREGROUND, bookmark.getUrl());
            }
        }, new DialogHelper.MenuOption(R.string.dialog_open_background_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.BACKGROUND, bookmark.getUrl());
            }
        }, new DialogHelper.MenuOption(R.string.action_share) {
            @Override
            public void onSelected() {
                // Only this menu passes the bookmark title to the share; the history, link and
                // image menus pass null.
                new ShareHelper(activity).shareUrl(bookmark.getUrl(), bookmark.getTitle());
            }
        }, new DialogHelper.MenuOption(R.string.dialog_copy_link) {
            @Override
            public void onSelected() {
                BrowserApp.copyToClipboard(activity, bookmark.getUrl());
            }
        }, new DialogHelper.MenuOption(R.string.dialog_remove_bookmark) {
            @Override
            public void onSelected() {
                // The host is told and the list refreshed only when the repository reports true.
                bookmarkRepository.deleteBookmark(bookmark).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        ComponentGuard.checkNonNull(result);
                        if (result) {
                            webViewCallbacks.onBookmarkRemoved(bookmark);
                            // Any host gets onBookmarkRemoved, but only a BrowserActivity also has
                            // its bookmark list refreshed.
                            if (activity instanceof BrowserActivity) {
                                ((BrowserActivity) activity).refreshBookmarks(true);
                            }
                        }
                    }
                });
            }
        }, new DialogHelper.MenuOption(R.string.dialog_edit_bookmark) {
            @Override
            public void onSelected() {
                showEditBookmarkDialog(activity, webViewCallbacks, bookmark);
            }
        });
    }

    /**
     * The only option deletes every download, then tells the host once that completes.
     */
    public void showDownloadMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final String url) {
        DialogHelper.showMenu(activity, R.string.action_download, new DialogHelper.MenuOption(R.string.dialog_delete_all_downloads) {
            @Override
            public void onSelected() {
                // The deletion runs on the io scheduler, and the host is notified on the main
                // scheduler only after it completes.
                downloadRepository.deleteAll().subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        webViewCallbacks.onDownloadsDeleted();
                    }
                });
            }
        });
    }

    /**
     * Shows a dialog with the bookmark's current title and URL filled in; on OK the typed values
     * replace the old bookmark through the repository, then the host is told and a BrowserActivity
     * refreshes its list.
     */
    public void showEditBookmarkDialog(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final Bookmark bookmark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_edit_bookmark);
        View dialogView = View.inflate(activity, R.layout.dialog_edit_bookmark, null);
        final EditText dialogTitle = (EditText) dialogView.findViewById(R.id.bookmark_title);
        dialogTitle.setText(bookmark.getTitle());
        final EditText dialogAddress = (EditText) dialogView.findViewById(R.id.bookmark_url);
        dialogAddress.setText(bookmark.getUrl());
        builder.setView(dialogView);
        builder.setPositiveButton(activity.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The replacement holds only the typed title and URL, taken as typed with no empty
                // check, unlike the folder rename dialog.
                Bookmark newBookmark = new Bookmark();
                newBookmark.setTitle(dialogTitle.getText().toString());
                newBookmark.setUrl(dialogAddress.getText().toString());
                bookmarkRepository.editBookmark(bookmark, newBookmark).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        webViewCallbacks.onBookmarkEdited();
                        if (activity instanceof BrowserActivity) {
                            ((BrowserActivity) activity).refreshBookmarks(true);
                        }
                    }
                });
            }
        });
        builder.show();
    }

    public void showFolderMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final Bookmark bookmark) {
        DialogHelper.showMenu(activity, R.string.action_folder, new DialogHelper.MenuOption(R.string.dialog_rename_folder) {
            @Override
            public void onSelected() {
                showRenameFolderDialog(activity, webViewCallbacks, bookmark);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_remove_folder) {
            @Override
            public void onSelected() {
                // The folder is deleted by its title, and the host is told after completion.
                bookmarkRepository.deleteFolder(bookmark.getTitle()).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        webViewCallbacks.onBookmarkRemoved(bookmark);
                    }
                });
            }
        });
    }

    public void showRenameFolderDialog(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final Bookmark bookmark) {
        // The input box starts with the current folder title.
        DialogHelper.showInputDialog(activity, R.string.title_rename_folder, R.string.hint_title, bookmark.getTitle(), R.string.action_ok, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String text) {
                // Empty input renames nothing and sends no callback.
                if (!TextUtils.isEmpty(text)) {
                    String oldTitle = bookmark.getTitle();
                    Bookmark newFolder = new Bookmark();
                    newFolder.setTitle(text);
                    newFolder.setUrl("folder://" + text);
                    newFolder.setPosition(newFolder.getPosition());
                    newFolder.setFolder(true);
                    // The repository receives only the old and new titles, and the host is told
                    // once the rename completes.
                    bookmarkRepository.renameFolder(oldTitle, text).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            webViewCallbacks.onBookmarkEdited();
                        }
                    });
                }
            }
        });
    }

    /**
     * Gives a history entry the same open, share and copy options as a link, plus removal from
     * history.
     */
    public void showHistoryMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final String url) {
        DialogHelper.showMenu(activity, R.string.action_history, new DialogHelper.MenuOption(R.string.dialog_open_new_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.FOREGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_open_background_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.BACKGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.action_share) {
            @Override
            public void onSelected() {
                new ShareHelper(activity).shareUrl(url, null);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_copy_link) {
            @Override
            public void onSelected() {
                BrowserApp.copyToClipboard(activity, url);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_remove_from_history) {
            @Override
            public void onSelected() {
                HistoryStore.deleteHistoryItem(url).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // After removal the host is asked to show history again.
                        webViewCallbacks.showHistory();
                    }
                });
            }
        });
    }

    /**
     * Menu for a long-pressed link or image inside a page; besides the usual link options it can
     * download the URL as an image.
     */
    public void showWebViewMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final String url, final String title, final WebView webView) {
        final String trimmedUrl = url.replace("http://", "");
        DialogHelper.showMenuWithTitle(activity, trimmedUrl, new DialogHelper.MenuOption(R.string.dialog_open_new_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.FOREGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_open_background_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.BACKGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.action_share) {
            @Override
            public void onSelected() {
                new ShareHelper(activity).shareUrl(url, null);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_copy_link) {
            @Override
            public void onSelected() {
                BrowserApp.copyToClipboard(activity, url);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_download_image, TextUtils.isEmpty(RemoteConfig.getBlockedSite(activity)) || !webView.getUrl().contains(RemoteConfig.getBlockedSite(activity))) {
            @Override
            public void onSelected() {
                // The page URL and title are read from the WebView when the option is picked, not
                // when the menu was built.
                DownloadQueue.getInstance().downloadImage(activity, url, webView.getUrl(), webView.getTitle());
            }
        });
    }

    /**
     * Plain link menu with the full URL as its title, offering open, share and copy only.
     */
    public void showUrlMenu(final Activity activity, final BrowserWebViewCallbacks webViewCallbacks, final String url) {
        DialogHelper.showMenuWithTitle(activity, url, new DialogHelper.MenuOption(R.string.dialog_open_new_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.FOREGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_open_background_tab) {
            @Override
            public void onSelected() {
                webViewCallbacks.openInNewTab(TabOpenMode.BACKGROUND, url);
            }
        }, new DialogHelper.MenuOption(R.string.action_share) {
            @Override
            public void onSelected() {
                new ShareHelper(activity).shareUrl(url, null);
            }
        }, new DialogHelper.MenuOption(R.string.dialog_copy_link) {
            @Override
            public void onSelected() {
                BrowserApp.copyToClipboard(activity, url);
            }
        });
    }

    /**
     * How openInNewTab should show the new tab; these menus pass only FOREGROUND or BACKGROUND.
     */
    public enum TabOpenMode {
        FOREGROUND,
        BACKGROUND,
        INCOGNITO
    }
}
