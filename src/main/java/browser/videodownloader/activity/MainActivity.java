/*
 * Serves as the non-incognito browser screen built on BrowserActivity, customising it at lifecycle
 * and menu points. On creation it tries to show an interstitial ad from one of two sources and
 * logs an event if one appears. Its options menu reflects the stored user-agent choice and strips
 * icons under right-to-left locales. Cookie acceptance is applied through an InitTask that reads
 * the injected settings, state is saved on pause, and closing runs cleanup, resource release and
 * finish in one deferred step.
 */
package browser.videodownloader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.view.menu.MenuBuilder;

import defaults.LogEvents;
import defaults.downloader.ErrorReporter;
import defaults.downloader.tabs.InitEmitter;
import defaults.downloader.tabs.InitListener;
import defaults.downloader.tabs.InitTask;

import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.adds.AdmobIntertitialAds;
import vault.videolocker.galleryvault.adds.MopubIntertitialAd;

public class MainActivity extends BrowserActivity {

    @Override
    public InitTask updateCookiePreference() {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                // Below API level 21 a CookieSyncManager is created for this activity; newer
                // levels skip that step. The task completes only after the accept flag from
                // settings has been applied.
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(MainActivity.this);
                }
                cookieManager.setAcceptCookie(settings.getCookiesEnabled());
                emitter.onComplete();
            }
        });

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The || short-circuits, so the second source is asked only when the first shows nothing.
        // The event is logged once if either source shows an ad.
        if ( MopubIntertitialAd.createInstance2().showIfLoaded() ||  AdmobIntertitialAds.create().showIfLoaded()) {
            LogEvents.logEventWithValue("SplashAd","Show","Downloader");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Casting to MenuBuilder lets icons appear in the overflow list; other Menu types keep
        // their default.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        MenuItem desktopItem = menu.findItem(R.id.agent_desktop);
        if (desktopItem != null) {
            // The desktop item is checked only when the stored choice equals 2.
            desktopItem.setChecked(this.settings.getUserAgentChoice() == 2);
        }
        try {
            // Right-to-left layouts drop the menu icons
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                // Each lookup is null-checked, so a menu resource without that item is simply
                // skipped.
                MenuItem newTabItem = menu.findItem(R.id.action_new_tab);
                if (newTabItem != null) {
                    newTabItem.setIcon(null);
                }
                MenuItem shareItem = menu.findItem(R.id.action_share);
                if (shareItem != null) {
                    shareItem.setIcon(null);
                }
                MenuItem historyItem = menu.findItem(R.id.action_history);
                if (historyItem != null) {
                    historyItem.setIcon(null);
                }
                MenuItem copyItem = menu.findItem(R.id.action_copy);
                if (copyItem != null) {
                    copyItem.setIcon(null);
                }
                MenuItem bookmarksItem = menu.findItem(R.id.action_bookmarks);
                if (bookmarksItem != null) {
                    bookmarksItem.setIcon(null);
                }
                MenuItem addBookmarkItem = menu.findItem(R.id.action_add_bookmark);
                if (addBookmarkItem != null) {
                    addBookmarkItem.setIcon(null);
                }
                MenuItem agentDesktopItem = menu.findItem(R.id.agent_desktop);
                if (agentDesktopItem != null) {
                    agentDesktopItem.setIcon(null);
                }
                MenuItem settingsItem = menu.findItem(R.id.action_settings);
                if (settingsItem != null) {
                    settingsItem.setIcon(null);
                }

            }
        } catch (Exception e) {
            // Any failure here is printed and reported, and the menu is still passed to the
            // superclass below.
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An exit intent returns early, so neither handleNewIntent nor super.onNewIntent runs for
        // it.
        if (isExitIntent(intent)) {
            handleExitIntent();
            return;
        }
        handleNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // State is saved after the superclass has paused.
        saveState();
    }

    @Override
    public void updateHistory(String title, String url) {
        addToHistory( title,url);
    }

    @Override
    public void closeActivity() {
        runDeferred(new Runnable() {
            @Override
            public void run() {
                // Cleanup and release run before finish inside the same deferred runnable, so the
                // activity finishes only after both have run.
                performExitCleanUp();
                releaseResources();
                finish();
            }
        });
    }

    @Override
    public boolean isIncognito() {
        return false;
    }
}
