/*
 * showMenu and showMenuWithTitle build list dialogs from MenuOption entries, and showInputDialog
 * builds a one-field dialog; both pass the dialog, already shown, to showDialog, which narrows its
 * window. A tap on an entry or on the action button calls back into the caller's option or
 * InputCallback on the main thread, and AlertDialog closes the dialog after the click.
 */
package defaults.filehider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Menus of actions and one-line input dialogs, sized for the screen.
 */
public class DialogHelper {

    /**
     * One menu entry. An entry built with enabled false is left out of the menu.
     */
    public abstract static class MenuOption {
        private final int titleRes;
        private final boolean enabled;

        public MenuOption(int titleRes) {
            this(titleRes, true);
        }

        public MenuOption(int titleRes, boolean enabled) {
            this.titleRes = titleRes;
            this.enabled = enabled;
        }

        public abstract void onSelected();
    }

    public interface InputCallback {
        void onInput(String text);
    }

    public static void showMenu(Activity activity, int titleRes, MenuOption... options) {
        showMenuWithTitle(activity, activity.getString(titleRes), options);
    }

    public static void showMenuWithTitle(Activity activity, String title, MenuOption... options) {
        // Only enabled entries are kept, and the list is final so the click listener can index
        // into it: which counts positions among the kept entries, so with A, a disabled B and C,
        // tapping the second row runs C.
        final List<MenuOption> shown = new ArrayList<>();
        for (MenuOption option : options) {
            if (option.enabled) {
                shown.add(option);
            }
        }
        CharSequence[] items = new CharSequence[shown.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = activity.getString(shown.get(i).titleRes);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shown.get(which).onSelected();
            }
        });
        // builder.show creates and shows the dialog first, so the window size set afterwards
        // applies to a window that already exists.
        showDialog(activity, builder.show());
    }

    /**
     * The field starts with text; the action button hands the typed text to the callback.
     */
    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String text, int actionRes, final InputCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setHint(hintRes);
        editText.setSingleLine();
        if (text != null) {
            editText.setText(text);
            // The cursor is placed at the end of the starting text, ready for editing.
            editText.setSelection(text.length());
        }
        // 20 dp in pixels: at density 3 the field gets 60 px on each side and 30 px on top.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        FrameLayout layout = new FrameLayout(activity);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setView(layout);
        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(actionRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onInput(editText.getText().toString());
            }
        });
        showDialog(activity, builder.show());
    }

    /**
     * Fits a shown dialog to the screen: at most 90% of the screen width, and no wider than
     * 500 dp on large screens.
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A 1080 px wide phone at density 2.625 gets min(972, 1312) = 972 px; a 2560 px tablet at
        // density 2 gets min(2304, 1000) = 1000 px.
        int width = Math.min((int) (metrics.widthPixels * 0.9f), (int) (500 * metrics.density));
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
