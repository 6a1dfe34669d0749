/*
 * Shows short toasts and snackbars from anywhere using the application context. Plain and centered
 * toasts each keep one lazily created Toast that is reused. New text is set and shown, while
 * repeated text is shown again only when a time check passes. Both toast styles share
 * previousShowTime and currentShowTime. The snackbar helpers need only a non-null view.
 */
package defaults.filehider;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import vault.videolocker.galleryvault.application.MyApplication;

public class MessageHelper {

    /**
     * One per style, so each toast is compared with the text it last showed.
     */
    private static String lastMessage, lastCenteredMessage;
    private static Toast toast;
    private static Toast centeredToast;
    private static long previousShowTime, currentShowTime;

    /**
     * Does nothing when the application context or its resources are null.
     */
    public static void showToast(int messageResId) {
        Context context = MyApplication.getApplicationContext_();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                showToastMessage(context, resources.getString(messageResId));
            }
        }
    }

    public static void showCenteredToast(int messageResId) {
        Context context = MyApplication.getApplicationContext_();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                showCenteredToastMessage(MyApplication.getApplicationContext_(), resources.getString
                        (messageResId));
            }
        }
    }

    /**
     * The null check matters because showCenteredToastMessage calls equals on the message.
     */
    public static void showCenteredToast(String message) {
        if (message != null) {
            showCenteredToastMessage(MyApplication.getApplicationContext_(), message);
        }
    }

    private static void showToastMessage(Context context, String message) {
        // Once the toast exists the context argument is no longer used, so all later text goes
        // through the first Toast.
        if (toast != null) {
            currentShowTime = System.currentTimeMillis();
            // TextUtils.equals treats two nulls as equal and does not throw on null.
            if (!TextUtils.equals(message, lastMessage)) {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            } else {
                // previousShowTime holds the stamp set at the end of the last call by either toast
                // style. Repeated text is shown again only when the clock has moved past it.
                if (currentShowTime - previousShowTime > 0)
                    toast.show();
            }
        } else if (context != null) {
            try {
                toast = Toast.makeText(context.getApplicationContext(), message, Toast
                        .LENGTH_SHORT);
                toast.show();
                previousShowTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after every branch, so it overwrites the stamp taken just after creation with
        // currentShowTime.
        previousShowTime = currentShowTime;
    }

    private static void showCenteredToastMessage(Context context, String message) {
        if (centeredToast != null) {
            currentShowTime = System.currentTimeMillis();
            if (!message.equals(lastCenteredMessage)) {
                lastCenteredMessage = message;
                centeredToast.setText(message);
                centeredToast.setGravity(Gravity.CENTER, 0, 0);
                centeredToast.show();
            } else {
                if (currentShowTime - previousShowTime > 0) {
                    centeredToast.setGravity(Gravity.CENTER, 0, 0);
                    centeredToast.show();
                }

            }
        } else if (context != null) {
            try {
                centeredToast = Toast.makeText(context.getApplicationContext(), message, Toast
                        .LENGTH_SHORT);

                centeredToast.setGravity(Gravity.CENTER, 0, 0);
                centeredToast.show();
                previousShowTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        previousShowTime = currentShowTime;

    }

    /**
     * Snackbar.make searches up from the given view for a parent to attach to, so any view inside
     * the layout works. A null view is ignored.
     */
    public static void showSnackbar(View coordinatorLayout, String message) {
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showSnackbar(View coordinatorLayout, int messageResId) {
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, messageResId, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the same short snackbar with one action button whose click runs listener.
     */
    public static void showSnackbarWithAction(View coordinatorLayout, int messageResId, String
            actionButtonTitle, View.OnClickListener listener) {
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, messageResId, Snackbar.LENGTH_SHORT)
                    .setAction(actionButtonTitle, listener)
                    .show();
        }
    }

}
