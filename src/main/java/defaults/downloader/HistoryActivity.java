package defaults.downloader;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import browser.videodownloader.app.BrowserApp;

import javax.inject.Inject;

/**
 * The browser's history screen. Its fields are filled through the app component (see
 * ApplicationServiceInjector) before the activity is created.
 */
public class HistoryActivity extends AppCompatActivity {
    @Inject
    Application application;
    @Inject
    BrowserSettings browserSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
