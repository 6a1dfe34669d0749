/*
 * Shows a warning dialog built from the sdcard_warn layout, with the app name in its text. Close
 * and cancel only dismiss it. Confirm dismisses it and then calls onConfirm on the listener, if
 * one is set. The listener is read at the moment confirm is tapped, so setListener works whether
 * it is called before or after show.
 */
package defaults.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vault.videolocker.galleryvault.R;

public class SdcardWarnDialog {

    /**
     * Can be null, and confirm then just closes the dialog.
     */
    public Listener listener;

    public void show(final Context context) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.sdcard_warn, null);

        TextView contentText = (TextView) view.findViewById(R.id.tv_warn_content);
        contentText.setText(context.getString(R.string.warning_content, context.getString(R.string.app_name)));

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });


        alertDialog.setView(view);
        alertDialog.show();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callback run after the dialog has been dismissed by the confirm button.
     */
    public static interface Listener {
        void onConfirm();
    }


}
