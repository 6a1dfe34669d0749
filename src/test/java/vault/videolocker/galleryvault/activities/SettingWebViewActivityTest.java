package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import defaults.filehider.SharedPrefrence;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.RemoteCloudConfig;

/**
 * The help/policy/legal page: which language variant of the page loads, and where links go.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noRemoteValues() {
        RemoteCloudConfig.setConfigValue("lang_Help", null);
        RemoteCloudConfig.setConfigValue("lang_Legal", null);
    }

    private SettingWebViewActivity open(String content) {
        return Robolectric.buildActivity(SettingWebViewActivity.class,
                new Intent(app, SettingWebViewActivity.class).putExtra("content", content)).setup().get();
    }

    private static String loaded(SettingWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pageLanguageGoesIntoThePathAndOnlyWhenListed() {
        RemoteCloudConfig.setConfigValue("lang_Help", "de,FR");
        RemoteCloudConfig.setConfigValue("lang_Legal", "zh_TW");
        SharedPrefrence.setLanguageIndex(app, 3); // Français
        assertEquals("https://pages.example/help/home_FR", loaded(open("Help")));
        assertEquals("https://pages.example/privacy-policy/home", loaded(open("Policy")));
        assertEquals("https://pages.example/legal/home", loaded(open("Legal")));
        SharedPrefrence.setLanguageIndex(app, 14); // 繁體中文
        assertEquals("https://pages.example/legal/home_zh_TW", loaded(open("Legal")));
    }

    @Test
    public void ownLinksStayAndOthersLeave() {
        SettingWebViewActivity activity = open("Help");
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://xplayer.example/faq");
        assertEquals("https://xplayer.example/faq", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.test");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
