package browser.videodownloader.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.AppBootstrap;
import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * The browser's bookmark list. Its fields are filled through the app component (see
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
