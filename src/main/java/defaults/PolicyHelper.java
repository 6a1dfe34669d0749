/*
 * Builds and shows a one-button alert dialog holding a policy address and a contact e-mail. The
 * title is wrapped in a colour span. The body is a padded TextView whose URL and e-mail are made
 * into tappable links. After show() the OK button is recoloured to match the title.
 */
package defaults;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the privacy policy as a dialog: the policy address and the privacy contact e-mail, both
 * tappable.
 */
public class PolicyHelper {

    /**
     * titleColor colours the title and the button, linkColor the links.
     */
    public static void showPolicy(Context context, String title, int titleColor, int linkColor, String email, String url) {
        SpannableString coloredTitle = new SpannableString(title);
        // The span covers the whole title, from 0 to its length; EXCLUSIVE_EXCLUSIVE means text
        // later inserted at either edge is not coloured.
        coloredTitle.setSpan(new ForegroundColorSpan(titleColor), 0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 24dp is converted to pixels and rounded; at density 2.0 this is 48px, giving 48px at the
        // sides and 24px at the top.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        TextView message = new TextView(context);
        message.setPadding(padding, padding / 2, padding, 0);
        message.setText(url + "\n\n" + email);
        // Linkify adds link spans only to the parts it recognises as web URLs or e-mail addresses;
        // any other text stays plain.
        Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        message.setLinkTextColor(linkColor);
        // Without LinkMovementMethod the link spans are drawn, but tapping them does nothing.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(coloredTitle)
                .setView(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The button exists only once the dialog has been shown, so it is looked up after show();
        // the null check covers the case where there is none.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(titleColor);
        }
    }
}
