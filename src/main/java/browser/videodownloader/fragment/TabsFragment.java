package browser.videodownloader.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * The browser's tab list. Its settings field is filled through the app component (see
 * TabsFragmentMemberInjector) before the fragment is created.
 */
public class TabsFragment extends Fragment {
    @Inject
    BrowserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
