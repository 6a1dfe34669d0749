/*
 * Re-sends each media-button broadcast as a local broadcast under an app-internal action, so that
 * only a receiver registered in this process hears it.
 */
package vault.videolocker.galleryvault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The media-button component named to the session below API 21: it hands each button press on,
 * with its key event, to MediaSessionManager's local receiver.
 */
public class XMediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            Intent local = new Intent("lqeuoilkljvvoaso");
            // Copies every extra of the incoming intent, so the key event travels with it.
            local.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        }
    }
}
