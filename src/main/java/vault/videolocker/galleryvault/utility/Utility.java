/*
 * Shows a yes/no dialog with a custom layout over an activity. The message goes into the title
 * view. Yes reports the purpose string to the listener and then closes the dialog, while No only
 * closes it.
 */
package vault.videolocker.galleryvault.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.interfaces.AlertDialogListener;

public class Utility {
	public static void  showYesNoDialog(final String purpose, Activity activity, final String message, final AlertDialogListener alertDialogListener) {
		final android.app.AlertDialog alertDialog;
		alertDialog = new android.app.AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
		final RelativeLayout yesButton, noButton;
		TextView tv_title;
		View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_custom_dialog, null);
		tv_title = dialogView.findViewById(R.id.tv_title);
		yesButton = dialogView.findViewById(R.id.btn_yes);
		noButton = dialogView.findViewById(R.id.btn_no);
		alertDialog.setView(dialogView);

		tv_title.setText(message);
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener runs before the dismiss, so the dialog is still showing while
				// onYesClick executes.
				alertDialogListener.onYesClick(purpose);
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});
		// Tapping outside closes the dialog with no listener callback, so the caller sees the same
		// outcome as No.
		alertDialog.setCanceledOnTouchOutside(true);
		// The show is skipped when the activity is finishing, so no dialog is attached to a window
		// that is going away.
		if (!activity.isFinishing() && !alertDialog.isShowing()) {
			alertDialog.show();
		}

	}
}
