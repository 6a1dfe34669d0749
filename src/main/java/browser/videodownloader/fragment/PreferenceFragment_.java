package browser.videodownloader.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * A page of the browser settings. Its settings field is filled through the app component (see
 * PreferenceFragment_MemberInjector) before the fragment is created.
 */
public class PreferenceFragment_ extends PreferenceFragment {
    @Inject
    BrowserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
