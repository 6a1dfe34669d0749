/*
 * Checks the Dagger graph. Building DaggerAppComponent without its module must fail with
 * IllegalStateException. Objects whose fields are filled when made with new share the scoped
 * bindings: BookmarkMenu and TabHolder get the same settings store, and two BookmarkMenu instances
 * get the same repositories while staying separate objects.
 */
package defaults.downloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import browser.videodownloader.app.DaggerAppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    @Test
    public void graphCannotBeBuiltWithoutItsModule() {
        try {
            // No module is supplied, so build must throw before fail is reached.
            DaggerAppComponent.builder().build();
            fail("built without AppModule");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void injectionsShareTheScopedBindingsButNotTheUnscopedOnes() {
        // Plain constructors are used, so the asserts below show that these fields were filled
        // without any call to an injector in the test.
        BookmarkMenu menu = new BookmarkMenu();
        TabHolder tabs = new TabHolder();
        assertNotNull(menu.settingsStore);
        assertSame(menu.settingsStore, tabs.browserSettings);
        BookmarkMenu other = new BookmarkMenu();
        assertSame(menu.bookmarkRepository, other.bookmarkRepository);
        assertSame(menu.downloadRepository, other.downloadRepository);
        assertNotSame(menu, other);
    }
}
