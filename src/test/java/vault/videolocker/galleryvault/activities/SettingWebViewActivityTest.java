/*
 * Opens the settings web page screen with a `content` extra and calls its WebViewClient directly
 * with three URLs. A link on the page's own host must load in the same web view, another host must
 * leave as a started activity carrying the URL, and a mailto link must show a dialog.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vault.videolocker.galleryvault.R;

/**
 * The help/policy/legal page: which language variant of the page loads, and where links go.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The content extra picks the page; setup runs the screen through resume.
     */
    private SettingWebViewActivity open(String content) {
        return Robolectric.buildActivity(SettingWebViewActivity.class,
                new Intent(app, SettingWebViewActivity.class).putExtra("content", content)).setup().get();
    }

    /**
     * Returns the URL the web view's shadow last recorded as loaded.
     */
    private static String loaded(SettingWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void ownLinksStayAndOthersLeave() {
        SettingWebViewActivity activity = open("Help");
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Same host as the page: expected to load in place.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://xplayer.example/faq");
        assertEquals("https://xplayer.example/faq", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        // Any other host goes out as an intent whose data is the URL.
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.test");
        // A mailto link neither loads nor leaves here; a dialog must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
