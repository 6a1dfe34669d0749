/*
 * Abstract activity base whose only work is injecting BrowserSettings before normal creation.
 * Subclasses find the settings field already filled when their own onCreate continues past super.
 */
package browser.videodownloader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * Base for browser screens that follow the browser settings. The settings field is filled through
 * the app component (see ThemableBrowserActivityMembersInjector) before the activity is created.
 */
public abstract class ThemableBrowserActivity extends AppCompatActivity {
    @Inject
    BrowserSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so subclass code that follows sees settings set.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
