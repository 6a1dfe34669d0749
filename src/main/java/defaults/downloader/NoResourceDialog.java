/*
 * Shows a dialog saying no video resource was found, with the app name filled into the tip text.
 * Got-it only dismisses it. The underlined report link dismisses it and opens a second dialog,
 * which shows siteName after CharDecoder.decode and logs that same value through BrowserLogEvent.
 * Both dialogs are AlertDialogs that hold a custom inflated layout.
 */
package defaults.downloader;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import vault.videolocker.galleryvault.R;

public class NoResourceDialog {

    /**
     * Any exception from alertDialog.show() is printed and passed to ErrorReporter instead of
     * being rethrown. One case is a context whose activity can no longer host a window.
     */
    public void show(final Context context, final String siteName) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_res, null);
        TextView tipText = (TextView) view.findViewById(R.id.no_res_tip);
        tipText.setText(context.getString(R.string.no_video_resource, context.getString(R.string.app_name)));
        view.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        //Report to Us
        TextView reportText = (TextView) view.findViewById(R.id.report_to_us);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        reportText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                showReportDialog(context, siteName);
            }
        });

        alertDialog.setView(view);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(context, e);
        }
    }

    /**
     * The decoded siteName is logged under no_support_website, then shown underlined in the url
     * field; OK only dismisses the dialog.
     */
    public void showReportDialog(final Context context, final String siteName) {

        BrowserLogEvent.downloaderLogEvent(context, "no_support_website", CharDecoder.decode(siteName));

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report_to_us, null);

        TextView urlText = (TextView) view.findViewById(R.id.url);
        urlText.setText(CharDecoder.decode(siteName));
        urlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }

}
