/*
 * Shows a zoomable preview of a downloaded image passed as the "record" extra. If the record's
 * local file exists, Glide loads that path into the PhotoView. Otherwise it loads the record's
 * title as the image source. With no record the screen closes without logging. The up arrow closes
 * it, and onDestroy drops the view and clears Glide's memory cache.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.download.DownloadInfo;

import java.io.File;

import vault.videolocker.galleryvault.R;

public class ImagePreActivity extends AppCompatActivity {

    private PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pre);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        photoView = findViewById(R.id.iv_zoom);
        DownloadInfo downloadInfo = (DownloadInfo) getIntent().getSerializableExtra("record");
        if (downloadInfo != null) {
            File file = downloadInfo.getFile(this);
            if (file.exists()) {
                Glide.with(this).load(file.getAbsolutePath()).into(photoView);
            } else {
                // The title is used as the load source when the local file is missing.
                Glide.with(this).load(downloadInfo.getTitle()).into(photoView);
            }
        } else {
            finish();
            return;
        }
        // Reached only when a record was supplied, since the other branch returns first.
        BrowserLogEvent.logBrowserEvent(ImagePreActivity.this, "view image");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the preview.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView = null;
        // Clears Glide's in-memory image cache and then requests a garbage collection, releasing
        // memory held for the preview.
        Glide.get(this).clearMemory();
        System.gc();
    }
}
