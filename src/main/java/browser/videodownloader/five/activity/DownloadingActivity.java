/*
 * Shows download progress by hosting a DownloadingFragment, and asks for the PIN first when it is
 * opened with no other tracked activity. In that case it starts PinCodeActivity with this class as
 * the target and closes itself. Otherwise it passes the optional record id to a new fragment, or
 * reuses the restored one. The back key first leaves the fragment's select mode. After that it
 * opens the file explorer if this screen was alone, then finishes.
 */
package browser.videodownloader.five.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import defaults.LogEvents;
import defaults.downloader.DownloadingFragment;
import defaults.filehider.ActivityLockTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.PinCodeActivity;
import vault.videolocker.galleryvault.activities.SimpleFragmentActivity;
import vault.videolocker.galleryvault.eventbus.DownloadTasksChangedEvent;

public class DownloadingActivity extends BaseDownloaderActivity implements View.OnClickListener {
    public Toolbar toolbar;
    private DownloadingFragment finishedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At most one tracked activity means this screen was opened directly, so the PIN screen is
        // shown with this class as the target before any layout is set.
        if (ActivityLockTracker.getInstance().getActivityCount() <= 1) {
            PinCodeActivity.startWithBundleAndTarget(this, null, getClass().getName());
            finish();
            return;
        }
        this.setContentView(R.layout.activity_downloading);
        findViewById(R.id.finished_tips).setOnClickListener(this);
        EventBus.getDefault().register(this);
        // -1 is passed on when the intent carries no record id.
        long curRecordId = -1;
        if (getIntent().hasExtra("curRecordId")) {
            curRecordId = getIntent().getLongExtra("curRecordId", -1);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.progress));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // After a restore the fragment manager has already re-added the fragment; adding another
        // would stack a second copy.
        if (savedInstanceState != null) {
            // The fragment manager has restored the fragment already.
            finishedFragment = (DownloadingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            return;
        }
        finishedFragment = DownloadingFragment.newInstance(1, curRecordId);
        // Committing now attaches the fragment at once, so finishedFragment is usable when
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, finishedFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onStart() {
        LogEvents.logNormalEvent("DownloadingPage");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTasksChangedEvent event) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In select mode, back only leaves select mode and consumes the key.
            if (finishedFragment != null && (finishedFragment.mode == finishedFragment.selectMode)) {
                finishedFragment.exitSelectMode();
                return true;
            }
            // When this screen is alone, the file explorer is opened so that leaving does not
            // close the app's task.
            if (ActivityLockTracker.getInstance().getActivityCount() <= 1) {
                Intent intent = new Intent(this, FileExplorerActivity.class);
                startActivity(intent);
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is finishing.
        if (!isFinishing()) {
            switch (view.getId()) {
                case R.id.finished_tips:
                    SimpleFragmentActivity.startFragment(this, 1542, true);
                    break;
            }
        }
    }
}
