package browser.videodownloader.fragment;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Sets only the settings field of a PreferenceFragment_.
 */
public final class PreferenceFragment_MemberInjector implements MembersInjector<PreferenceFragment_> {
    private final Provider<BrowserSettings> settingsProvider;

    public PreferenceFragment_MemberInjector(Provider<BrowserSettings> settingsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<PreferenceFragment_> create(Provider<BrowserSettings> settingsProvider) {
        return new PreferenceFragment_MemberInjector(settingsProvider);
    }

    @Override
    public void injectMembers(PreferenceFragment_ instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
    }
}
