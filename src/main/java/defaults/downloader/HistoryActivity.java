/*
 * Shows the browser history in a list and keeps two parallel lists in step: items holds the
 * Bookmark records and labels holds the strings the ArrayAdapter draws, so a row's position
 * indexes both. Every change ends in load(): the first show, one item deleted, or everything
 * cleared. load() fetches the whole history on the io scheduler and rebuilds both lists on the
 * main one. Deleting goes through HistoryStore and clearing goes through BrowsingDataCleaner;
 * neither edits the lists directly, the reload does.
 */
package defaults.downloader;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.tabs.CompletionCallback;
import defaults.downloader.tabs.ResultCallback;
import defaults.downloader.tabs.ResultTask;
import defaults.downloader.tabs.RxSchedulers;
import defaults.filehider.BrowsingDataCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The browser's history screen: visited pages, the latest first. Tap opens one in the browser,
 * long-press removes it, the menu clears all. Its fields are filled through the app component
 * (see ApplicationServiceInjector) before the activity is created.
 */
public class HistoryActivity extends AppCompatActivity {
    /**
     * Menu item id for "clear history"; it only has to differ from android.R.id.home, which
     * onOptionsItemSelected also handles.
     */
    private static final int MENU_CLEAR = 1;

    @Inject
    Application application;
    @Inject
    BrowserSettings browserSettings;

    /**
     * Same order and length as labels after each load; the click handlers read the URL from here
     * by the row position.
     */
    private final List<Bookmark> items = new ArrayList<>();
    /**
     * Backs the adapter directly, so load() refills this list in place and calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.action_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = findViewById(R.id.history_list);
        // While labels is empty, the history_empty view is shown in place of the list.
        list.setEmptyView(findViewById(R.id.history_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // REORDER_TO_FRONT brings a running MainActivity forward with the URL as its data
                // instead of stacking a new one, and finish() drops this screen so back does not
                // return to it.
                startActivity(new Intent(HistoryActivity.this, MainActivity.class)
                        .setData(Uri.parse(items.get(position).getUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete runs on io; the toast and the reload run on main once the store
                // reports completion, so the row disappears only after the delete has finished.
                HistoryStore.deleteHistoryItem(items.get(position).getUrl()).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(HistoryActivity.this, R.string.history_deleted, Toast.LENGTH_SHORT).show();
                        load();
                    }
                });
                // Returning true consumes the long press, so the item-click handler does not also
                // fire and open the page.
                return true;
            }
        });
        load();
    }

    private void load() {
        // getHistory runs on the io scheduler; only onResult, on main, touches items, labels and
        // the adapter.
        ResultTask.fromCallable(new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() {
                return BrowserApp.getAppComponent().provideService().getHistory();
            }
        }).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new ResultCallback<List<Bookmark>>() {
            @Override
            public void onResult(List<Bookmark> data) {
                items.clear();
                items.addAll(data);
                labels.clear();
                for (Bookmark item : data) {
                    labels.add(item.getTitle().isEmpty() ? item.getUrl() : item.getTitle() + "\n" + item.getUrl());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CLEAR, 0, R.string.clear_history);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLEAR) {
            // Clearing runs off the main thread, and load() is posted back to main only after
            // clearHistory returns, so the reload sees the emptied store.
            RxSchedulers.io().execute(new Runnable() {
                @Override
                public void run() {
                    BrowsingDataCleaner.clearHistory(HistoryActivity.this);
                    RxSchedulers.main().execute(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow just closes the screen, returning to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
