/*
 * A fragment that receives only the application, through the app component.
 */
package defaults.downloader;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import browser.videodownloader.app.BrowserApp;

import javax.inject.Inject;

/**
 * Fragment of the browser screen. Its field is filled through the app component (see
 * ApplicationFieldInjector) before the fragment is created.
 */
public class BrowserFragment extends Fragment {
    @Inject
    Application application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the field is already set during the framework's
        // create steps and in every later lifecycle method.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
