/*
 * Dagger members injector for PreferenceFragments. The provider given at construction is asked
 * once per injectMembers call, and its value goes straight into the fragment's package-private
 * settings field. A null target throws before the provider is asked.
 */
package browser.videodownloader.fragment;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Sets only the settings field of a PreferenceFragments.
 */
public final class PreferenceFragmentMemberInjector implements MembersInjector<PreferenceFragments> {
    private final Provider<BrowserSettings> settingsProvider;

    public PreferenceFragmentMemberInjector(Provider<BrowserSettings> settingsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<PreferenceFragments> create(Provider<BrowserSettings> settingsProvider) {
        // Factory used in place of the constructor; it adds no checks of its own.
        return new PreferenceFragmentMemberInjector(settingsProvider);
    }

    @Override
    public void injectMembers(PreferenceFragments instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
    }
}
