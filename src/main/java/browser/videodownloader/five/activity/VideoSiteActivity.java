/*
 * Shows a grid of preset video sites. A tap closes the page and, 800 ms later, posts the chosen
 * site's URL on the default EventBus. loadSites must fill the list before the adapter is built,
 * because the adapter and the click handler read the same list by position.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.ErrorReporter;
import defaults.downloader.ItemModel;
import defaults.downloader.SiteAdapter;
import defaults.downloader.StringWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;

public class VideoSiteActivity extends AppCompatActivity{

    /**
     * The grid and the clicks index straight into this list, so its order is the display order.
     */
    ArrayList<ItemModel> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_site);

        loadSites();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.video_sites));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GridView gridView = findViewById(R.id.grid_view);
        final SiteAdapter siteAdapter = new SiteAdapter(this, list);
        gridView.setAdapter(siteAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final ItemModel data = list.get(position);
                try {
                    // The Handler is created on the main thread, so the URL is posted there 800 ms
                    // later, after finish() below has already run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new StringWrapper(data.getUrl()));
                        }
                    }, 800);

                } catch (Exception e) {
                    ErrorReporter.getInstance().logException(VideoSiteActivity.this, e);
                    e.printStackTrace();
                }

                // Logs the tapped site's name, then closes the page; the pending post still runs
                // because the Handler holds the Runnable.
                BrowserLogEvent.downloaderLogEvent(VideoSiteActivity.this, "video site touch item", data.getName());
                finish();
            }
        });

        BrowserLogEvent.logBrowserEvent(this, "video site page");
    }

    /**
     * Field use per item: name holds the display name, url the URL to open, textColor and
     * backgroundColor two colour strings, and logoResId the mipmap resource id of the logo.
     */
    private void loadSites() {
        // Four entries, added in grid order, each with white text on its own background colour.
        ItemModel item = new ItemModel();
        item.setName("Facebook");
        item.setTextColor("#FFFFFF");
        item.setUrl("https://m.facebook.com");
        item.setBackgroundColor("#415899");
        item.setLogoResId(R.mipmap.site_facebook);
        list.add(item);

        item = new ItemModel();
        item.setName("Vine");
        item.setTextColor("#FFFFFF");
        item.setUrl("https://vine.co");
        item.setBackgroundColor("#51B28D");
        item.setLogoResId(R.mipmap.site_vine);
        list.add(item);

        item = new ItemModel();
        item.setName("LiveLeak");
        item.setTextColor("#FFFFFF");
        item.setUrl("https://m.liveleak.com");
        item.setBackgroundColor("#333333");
        item.setLogoResId(R.mipmap.site_live_leak);
        list.add(item);

        item = new ItemModel();
        item.setName("Vimeo");
        item.setTextColor("#FFFFFF");
        item.setUrl("https://vimeo.com");
        item.setBackgroundColor("#54B0E3");
        item.setLogoResId(R.mipmap.site_vimeo);
        list.add(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Up navigation closes the page without posting any URL.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
