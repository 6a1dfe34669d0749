package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Downloader screen for one url, opened by WebViewDownloadListener with the "url" extra when
 * FeatureFlags.useDownloaderActivity is on. Without a url there is nothing to show, so it closes.
 */
public class BrowserDownloaderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        }
    }
}
