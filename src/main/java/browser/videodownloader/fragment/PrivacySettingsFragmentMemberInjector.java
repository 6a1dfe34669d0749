/*
 * Dagger members injector for PrivacySettingsFragment: built once with a BrowserSettings provider,
 * then each injectMembers call asks that provider for a value and stores it in the fragment's
 * package-visible settings field.
 */
package browser.videodownloader.fragment;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Sets only the settings field of a PrivacySettingsFragment.
 */
public final class PrivacySettingsFragmentMemberInjector implements MembersInjector<PrivacySettingsFragment> {
    private final Provider<BrowserSettings> settingsProvider;

    public PrivacySettingsFragmentMemberInjector(Provider<BrowserSettings> settingsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Static factory with the same result as calling the constructor directly.
     */
    public static MembersInjector<PrivacySettingsFragment> create(Provider<BrowserSettings> settingsProvider) {
        return new PrivacySettingsFragmentMemberInjector(settingsProvider);
    }

    @Override
    public void injectMembers(PrivacySettingsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() on every injection, so whether fragments share one BrowserSettings is
        // decided by the provider's scope.
        instance.settings = settingsProvider.get();
    }
}
