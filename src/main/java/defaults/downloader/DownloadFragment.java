/*
 * A fragment that receives the application and the bookmark repository from the app component.
 */
package defaults.downloader;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import browser.videodownloader.app.BrowserApp;

import javax.inject.Inject;

/**
 * Fragment of the browser's download list. Its fields are filled through the app component (see
 * ApplicationInjector) before the fragment is created.
 */
public class DownloadFragment extends Fragment {
    @Inject
    Application application;
    @Inject
    BookmarkRepository bookmarkRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection before super.onCreate means both fields are set before any later lifecycle
        // method uses them.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
