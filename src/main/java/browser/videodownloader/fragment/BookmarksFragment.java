/*
 * Keeps two parallel lists: bookmarks holds the items of the current folder and labels holds their
 * display text, in the same order, so one list position indexes both. The folder field selects
 * what refresh loads. refresh reads the repository on the io scheduler and rebuilds both lists on
 * the main scheduler. Opening a bookmark and both long-press menus go through the hosting
 * activity, so the fragment must be shown inside a BrowserActivity.
 */
package browser.videodownloader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.AppBootstrap;
import defaults.downloader.Bookmark;
import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;
import defaults.downloader.tabs.ResultCallback;
import defaults.downloader.tabs.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The browser's bookmark list: folders first, then the bookmarks of the folder shown. Tap opens a
 * bookmark or a folder, long-press gives BookmarkMenu's bookmark or folder menu, the header goes
 * back to the top level. Its fields are filled through the app component (see
 * BookmarksFragmentMemberInjector) before the fragment is created.
 */
public class BookmarksFragment extends Fragment {
    @Inject
    BookmarkRepository bookmarkRepository;
    @Inject
    BookmarkMenu bookmarkMenu;
    @Inject
    BrowserSettings settings;
    @Inject
    AppBootstrap appBootstrap;

    private final List<Bookmark> bookmarks = new ArrayList<>();
    /**
     * Backs the ArrayAdapter directly, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView folderTitle;
    /**
     * An empty string means the top level. Otherwise it holds the title of the open folder, which
     * is also the key passed to the repository.
     */
    private String folder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so the fields are set before onCreateView can call
        // refresh.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        folderTitle = view.findViewById(R.id.bookmark_folder_title);
        folderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();
            }
        });
        ListView list = view.findViewById(R.id.bookmark_list);
        // The adapter wraps labels itself, so later clearing and refilling of labels changes what
        // the list shows.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bookmark bookmark = bookmarks.get(position);
                if (bookmark.isFolder()) {
                    // Folders are addressed by title, so the tapped folder's title becomes the key
                    // refresh loads with.
                    folder = bookmark.getTitle();
                    refresh();
                } else {
                    host().loadUrl(bookmark.getUrl(), false);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Bookmark bookmark = bookmarks.get(position);
                if (bookmark.isFolder()) {
                    bookmarkMenu.showFolderMenu(host(), host(), bookmark);
                } else {
                    bookmarkMenu.showBookmarkMenu(host(), host(), bookmark);
                }
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        refresh();
        return view;
    }

    private BrowserActivity host() {
        // requireActivity throws when the fragment is not attached, and the cast throws if the
        // host is not a BrowserActivity.
        return (BrowserActivity) requireActivity();
    }

    /**
     * Back from a folder to the top level; false when already there.
     */
    public boolean goUp() {
        // For example, inside folder Work it returns true and shows the top level, and a second
        // call then returns false.
        if (folder.isEmpty()) {
            return false;
        }
        folder = "";
        refresh();
        return true;
    }

    public void refresh() {
        // adapter is set in onCreateView, so calls made before the view exists do nothing.
        if (adapter == null) {
            return;
        }
        // The header shows the open folder's name, or the bookmarks label at the top level.
        folderTitle.setText(folder.isEmpty() ? getString(R.string.action_bookmarks) : folder);
        // Delivered on the main scheduler, so the lists and the adapter change only on the main
        // thread.
        bookmarkRepository.getBookmarksFromFolder(folder).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new ResultCallback<List<Bookmark>>() {
            @Override
            public void onResult(List<Bookmark> data) {
                // A folder emptied by a change shows the top level again.
                if (data.isEmpty() && !folder.isEmpty()) {
                    // goUp clears folder and calls refresh again, so this result is dropped and
                    // the second request loads the top level.
                    goUp();
                    return;
                }
                bookmarks.clear();
                bookmarks.addAll(data);
                labels.clear();
                for (Bookmark bookmark : data) {
                    // For example, a folder News shows as [News], and a bookmark shows its title
                    // and url on two lines.
                    labels.add(bookmark.isFolder() ? "[" + bookmark.getTitle() + "]" : bookmark.getTitle() + "\n" + bookmark.getUrl());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
