/*
 * Loads one of three fixed web pages, picked by the "content" extra, into a web view with
 * JavaScript and zoom turned on, and titles the action bar to match. A remote config entry for
 * that page may list language tags, and the first tag that matches the app's chosen locale is
 * spliced into the URL before loading. A link tapped inside the page loads in the view only if it
 * starts with http and contains one of a fixed set of substrings. Every other link goes to
 * openUrl, which shows the feedback dialog for mailto links and hands anything else to another
 * app.
 */
package vault.videolocker.galleryvault.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import defaults.LogEvents;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.DialogUtils;
import defaults.filehider.CloseUtils;

import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.RemoteCloudConfig;
import vault.videolocker.galleryvault.application.AppActivity;

/**
 * Shows the help, policy or legal page in a web view.
 */
public class SettingWebViewActivity extends AppActivity {

    private WebView webView;
    /**
     * Holds the page name from the intent, or Help when the extra is absent; onCreate and onStart
     * both read it.
     */
    private String contentKey;
    /**
     * Starts as one of the three fixed URLs and may gain a language suffix; it stays null when
     * contentKey is none of the three names.
     */
    private String pageUrl;
    public ProgressBar progressBar;
    /**
     * Static, so its value carries across instances; when true, onCreate also opens the page
     * outside the app once and then clears it.
     */
    private static boolean openExternalOnStart = false;

    /**
     * On create.
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        progressBar = findViewById(R.id.web_loading_progress);
        webView = findViewById(R.id.webview);

        contentKey = getIntent().getStringExtra("content");
        if (contentKey == null) {
            contentKey = "Help";
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        // The comparisons are exact and case-sensitive, so "help" matches none of the three pages.
        if (contentKey.equals("Help")) {
            pageUrl = "https://pages.example/help/home";
            actionBar.setTitle(R.string.help);
        } else if (contentKey.equals("Policy")) {
            pageUrl = "https://pages.example/privacy-policy/home";
            actionBar.setTitle(R.string.policy);
        } else if (contentKey.equals("Legal")) {
            pageUrl = "https://pages.example/legal/home";
            actionBar.setTitle(R.string.legal);
        }

        // The remote value is a comma-separated list looked up under "lang_" plus the page name,
        // for example lang_Policy. Null means the page has no localized versions.
        String langs = RemoteCloudConfig.getConfigValue("lang_" + contentKey, null);
        if (langs != null){
              String[] langArray = langs.split(",");
              Locale locale = CloseUtils.getLocale(this, SharedPrefrence.getLanguage(this));
              if (langArray.length > 0 && locale != null){
                  String lang = locale.getLanguage();
                  // For a French-Canada locale this gives "fr" and "fr_CA", so an entry of fr or
                  // fr_ca matches. Entries are not trimmed, so a space after a comma stops that
                  // entry from matching.
                  String langCountry = lang + '_' + locale.getCountry();
                  // The first matching entry wins, and it goes into the URL in its own casing. For
                  // example, "a/b.html" with entry "fr" becomes "a/b_fr.html", "a/b" becomes "a/b_fr".
                  for (String l : langArray) {
                      if (lang.equalsIgnoreCase(l) || langCountry.equalsIgnoreCase(l)) {
                          // insert the matching language before the file extension, or at the
                          // end of a URL whose last path segment has none
                          int pos = pageUrl.lastIndexOf('.');
                          // lastIndexOf gives -1 when there is no dot, which is below the slash
                          // index, so the suffix is appended at the end. In the fixed URLs the
                          // only dot is in the host name, so a path ending in home becomes
                          // home_fr.
                          if (pos < pageUrl.lastIndexOf('/')) {
                              pos = pageUrl.length();
                          }
                          pageUrl = pageUrl.substring(0, pos) + '_' + l + pageUrl.substring(pos);
                          break;
                      }
                  }
              }

        }

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only progress 100 is acted on, so the bar stays visible through every partial
                // update.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every link means the view never follows a link by itself;
                // in-view loading happens only through the explicit loadUrl. The http check
                // ignores case, but the substring checks do not.
                if(url != null && url.toLowerCase(Locale.ENGLISH).startsWith("http") && (url.contains("examplevendor") ||
                        url.contains("instashot") || url.contains("xhider") ||
                        url.contains("videohider") || url.contains("xplayer"))){
                    view.loadUrl(url);
                } else {
                    openUrl(url);
                }
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // JavaScript is enabled for the loaded pages. The two zoom settings allow pinch zoom and
        // show the built-in controls.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // Loading comes after both clients are set, so links on the first page already pass
        // through the filter above.
        webView.loadUrl(pageUrl);

        // The flag is cleared right after use, so only the next instance to be created opens the
        // page externally.
        if (openExternalOnStart) {
            openUrl(pageUrl);
            openExternalOnStart = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu clicks are ignored while the activity is finishing, and false tells the caller the
        // event was not handled.
        if (isFinishing()) {
            return false;
        }

        // The up arrow closes the page, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On restore instance state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing extra is restored here; after recreation, onCreate rebuilds the page from the
        // intent.
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * On save instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once, even when the web view has history, so pages opened inside the
        // view are not stepped back through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void openUrl(String url) {
        // This is a case-sensitive prefix check; mailto links never leave the app and open the
        // feedback dialog instead.
        if (url != null && url.startsWith("mailto")) {
            DialogUtils.showDefaultFeedbackDialog(this);
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        // If no app can handle the URL, the exception is swallowed and nothing visible happens.
        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * On start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Logs an event such as Setting/Policy each time the activity starts, including when the
        // user comes back from another app.
        LogEvents.logNormalEvent("Setting/" + (contentKey == null ? "Null" : contentKey));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.settings_webview;
    }

}
