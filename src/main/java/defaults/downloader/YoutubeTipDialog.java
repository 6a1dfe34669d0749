/*
 * Shows a tip dialog saying something cannot be downloaded, with a logo and text chosen by the
 * type given to the constructor. The static showing flag is set once show() succeeds and cleared
 * on close, got-it, cancel or dismiss. While it is set, any later show call on any instance
 * returns at once. An exception while building or showing the dialog is printed, reported to
 * ErrorReporter, and clears the flag.
 */
package defaults.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import vault.videolocker.galleryvault.R;

public class YoutubeTipDialog {
    /**
     * Static, so it is shared by every instance, and one open dialog blocks all others.
     */
    public static boolean showing = false;

    private int tipType;

    public YoutubeTipDialog(int type) {
        this.tipType = type;
    }

    public void show(Context context) {

        if (showing) {
            return;
        }

        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_youtube_tip, null);
            alertDialog.setView(view);

            ImageView logoView = (ImageView) view.findViewById(R.id.iv_logo);
            TextView tipView = (TextView) view.findViewById(R.id.tv_cannot_download);
            // Type 0 uses the youtube_tip image and the cannot_download_tip text. Type 1 uses
            // soundcloud_tip and the same text with one service name swapped for the other. Any
            // other type keeps the logo and text from the layout.
            if (tipType == 0) {
                Glide.with(context).load(R.mipmap.youtube_tip).dontAnimate().into(logoView);
                tipView.setText(context.getString(R.string.cannot_download_tip));
            } else if (tipType == 1) {
                Glide.with(context).load(R.mipmap.soundcloud_tip).dontAnimate().into(logoView);
                tipView.setText(context.getString(R.string.cannot_download_tip).replace("YouTube", "SoundCloud"));
            }

            ImageView closeImage = (ImageView) view.findViewById(R.id.close);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() also triggers the cancel and dismiss listeners below, and both
                    // clear the flag again.
                    alertDialog.cancel();
                    showing = false;
                }
            });

            Button gotIt = (Button) view.findViewById(R.id.got_it);
            gotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                    showing = false;
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    showing = false;
                }
            });

            // Clears the flag no matter how the dialog closes, including paths that skip cancel.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showing = false;
                }
            });

            alertDialog.show();
            // Set only after show() returns normally. If show() throws, the catch block clears the
            // flag instead.
            showing = true;
        } catch (Exception e){
            e.printStackTrace();
            ErrorReporter.getInstance().logException(context, e);
            showing = false;
        }
    }

}
