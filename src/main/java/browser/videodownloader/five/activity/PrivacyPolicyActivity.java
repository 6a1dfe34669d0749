/*
 * Shows the privacy policy page in an in-app WebView under a toolbar with an up button. onCreate
 * first binds the views and then configures the WebView. That order is required because
 * setupWebView uses the toolbar and WebView fields that bindViews assigns. A progress bar stays
 * visible until the page reports full progress.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import vault.videolocker.galleryvault.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        bindViews();
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar up arrow closes the screen; every other item goes to the default
        // handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    private void bindViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(getString(R.string.privacy_policy));
        this.progressBar = findViewById(R.id.progressBar);
        this.webView = findViewById(R.id.webView);
    }

    private void setupWebView() {
        setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is only ever hidden, never shown again. A later navigation inside the
                // WebView therefore loads with no progress indicator.
                if (newProgress >= 100) {
                    PrivacyPolicyActivity.this.progressBar.setVisibility(View.GONE);
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true after loading the URL keeps every followed link inside this
                // WebView instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            }
        });
        WebSettings settings = this.webView.getSettings();
        // Stops the WebView from storing passwords or form input typed into the page.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        this.webView.loadUrl("http://www.app-site.example/privacypolicy.html");
    }
}
