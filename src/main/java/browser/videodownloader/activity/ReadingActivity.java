/*
 * Activity that injects BrowserSettings into itself and then runs the normal AppCompat creation.
 * It sets no layout of its own.
 */
package browser.videodownloader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * The browser's reading-mode screen. Its settings field is filled through the app component (see
 * ReadingActivityMembersInjector) before the activity is created.
 */
public class ReadingActivity extends AppCompatActivity {
    @Inject
    BrowserSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so settings is already set when the framework's
        // creation steps run.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
