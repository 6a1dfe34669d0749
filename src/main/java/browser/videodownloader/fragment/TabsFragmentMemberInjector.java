/*
 * Dagger members injector for TabsFragment: holds a BrowserSettings provider and, on each
 * injectMembers call, stores one value from it in the fragment's package-visible settings field; a
 * null fragment throws NullPointerException.
 */
package browser.videodownloader.fragment;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Sets only the settings field of a TabsFragment.
 */
public final class TabsFragmentMemberInjector implements MembersInjector<TabsFragment> {
    private final Provider<BrowserSettings> settingsProvider;

    public TabsFragmentMemberInjector(Provider<BrowserSettings> settingsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<TabsFragment> create(Provider<BrowserSettings> settingsProvider) {
        return new TabsFragmentMemberInjector(settingsProvider);
    }

    @Override
    public void injectMembers(TabsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // One get() per call; injecting the same fragment again overwrites the field.
        instance.settings = settingsProvider.get();
    }
}
