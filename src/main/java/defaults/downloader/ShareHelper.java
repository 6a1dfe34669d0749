/*
 * Sends a text/plain ACTION_SEND from the activity it was built with, through a chooser titled
 * with action_share, so the user picks the target app each time.
 */
package defaults.downloader;

import android.app.Activity;
import android.content.Intent;

import vault.videolocker.galleryvault.R;

/**
 * Shares a page address as plain text through the system chooser.
 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The title, when not null, goes along as the subject.
     */
    public void shareUrl(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // The URL travels as EXTRA_TEXT, so receivers that read only the text still get the
        // address when there is no subject.
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }
}
