/*
 * Hosts one of two fragments in a plain activity, chosen by an int code in the launch intent: 1541
 * shows the settings fragment, and 1542 shows the download-folder fragment for a default folder.
 * The static helpers build that intent. The default folder is the first entry of type 4 in the
 * session's folder list, or else the one from the media manager. Any other code, including the
 * default of 0, leaves the body empty.
 */
package vault.videolocker.galleryvault.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.content.SessionDataHolder;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.fragments.DownloadFolderFragment;
import vault.videolocker.galleryvault.fragments.SettingFragment;
import vault.videolocker.galleryvault.purchase.PremiumUpgradeActivitys;

/**
 * 简单的fragment activity
 */
public class SimpleFragmentActivity extends AppActivity implements PremiumUpgradeActivitys.AdLoadListener {

    /**
     * Always passes false for the finish flag.
     */
    public static void start(Activity activity, int fgmFGMVal) {
        startFragment(activity,fgmFGMVal,false);
    }

    public static void startFragment(Activity activity, int fgmFGMVal, boolean finish){
        // Puts the screen code under "fgmFGM" and the boolean under its own key; onCreate here
        // reads only the code.
        activity.startActivity(new Intent(activity, SimpleFragmentActivity.class).putExtra("fgmFGM", fgmFGMVal).putExtra("adc3s82x",finish));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            int fgmType = getIntent().getIntExtra("fgmFGM", 0);
            // setting
            if (fgmType == 1541) {
                SettingFragment fgm = new SettingFragment();
                // replace swaps out whatever is already in the body, and commitAllowingStateLoss
                // lets the change go through even after state has been saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.body, fgm).commitAllowingStateLoss();
            } else if(fgmType == 1542){
                // default folder
                FolderInfo folder = getDefaultFolder();
                // With no folder from either source, the activity stays open with an empty body.
                if(folder != null) {
                    DownloadFolderFragment fgm = DownloadFolderFragment.newInstance(folder);
                    getSupportFragmentManager().beginTransaction().replace(R.id.body, fgm).commitAllowingStateLoss();
                }
            }
        } else
            finish();
    }

    /**
     * 返回资源ID
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_simple;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {

    }

    /**
     * Gets screen name.
     *
     * 获取屏幕名称
     */
    @Override
    public String getScreenName() {
        return "PrivateList";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private static FolderInfo getDefaultFolder(){
        // The session list is checked first, and the first folder of type 4 wins; a null list or
        // no match falls back to the media manager.
        List<FolderInfo> list = SessionDataHolder.getFolders();
        if (list != null) {
            for (FolderInfo folder : list) {
                if (folder.type == 4) {
                    return folder;
                }
            }
        }
        return MediaFileManager.loadDownloadFolder();
    }
}
