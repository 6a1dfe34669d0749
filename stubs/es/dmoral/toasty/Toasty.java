package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served on Maven Central): builds a real
 * android.widget.Toast, with a tinted background and an icon when asked for.
 */
public class Toasty {

    private static boolean tintIcon = true;

    /**
     * With neither an icon nor a tint this is a plain text toast. Otherwise the toast shows a
     * white text on a rounded background of tintColor (when shouldTint) with the icon on its left
     * (when withIcon and icon is not null); the icon is tinted white unless Config turned that
     * off.
     */
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        boolean showIcon = withIcon && icon != null;
        // With neither an icon nor a tint this stub returns Toast.makeText's plain toast, unlike
        // Toasty, which always lays the message out in its own view.
        if (!showIcon && !shouldTint) {
            return toast;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * density);
        textView.setPadding(padding, padding, padding, padding);
        if (shouldTint) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(tintColor);
            background.setCornerRadius(24 * density);
            textView.setBackground(background);
            textView.setTextColor(Color.WHITE);
        }
        if (showIcon) {
            Drawable drawable = icon.mutate();
            if (tintIcon) {
                drawable.setTint(Color.WHITE);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            textView.setCompoundDrawablePadding(padding);
        }
        toast.setView(textView);
        return toast;
    }

    /**
     * Settings for the toasts made after apply().
     */
    public static class Config {

        private boolean tintIcon = Toasty.tintIcon;

        private Config() {
        }

        /**
         * A fresh Config holding the settings in force.
         */
        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
        }
    }
}
