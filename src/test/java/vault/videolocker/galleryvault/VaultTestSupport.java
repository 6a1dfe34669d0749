/*
 * Static helpers that the vault's Robolectric tests call in sequence. grantStorage runs before
 * anything touches storage, and openHome gets past the PIN screen. makeFile and hide put files
 * into a folder, and row, tab, menu and pickFolder tap the UI. waitFor awaits background work by
 * pumping the main looper and sleeping until a condition holds. rows checks results by reading the
 * gukCB database directly and read-only. Screens are laid out at 480x800 before rows are searched,
 * so only rows that fit that size can be found.
 */
package vault.videolocker.galleryvault;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import defaults.filehider.MediaStoreHelper;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.content.MediaTaskController;

/**
 * What the vault tests share: files made on the emulated storage, the vault's rows read straight
 * from SQLite, and waiting for the vault's worker threads.
 */
public final class VaultTestSupport {

    private VaultTestSupport() {
    }

    /** Grants all-files access, so the vault does not send the user to the settings screen. */
    public static void grantStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        android.app.Application app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        // The app ops mode is looked up by uid and package, so the uid must first be known to own
        // the package.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class))
                .setMode("android:manage_external_storage", uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // A worker thread's crash is printed instead of ending the test JVM (BrowserApp's exit).
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // FileProvider keeps the roots of the first test's folders; each test has new ones.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of leaving stale roots in place.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes below the external storage root, creating missing parent folders and replacing any
     * file already there. It returns the file for later path checks.
     */
    public static File makeFile(String relativePath, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock because worker threads run in real time, not on the
        // paused looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs what the workers have posted to the main looper, then sleeps 10 ms
            // so they can make progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last idle runs callbacks posted in the same round that the condition turned true.
        ShadowLooper.idleMainLooper();
    }

    /** Hides the files into the folder the way the picker does, and waits for the result. */
    public static void hide(int folderId, File... files) throws Exception {
        List<MediaFileInfo> list = new ArrayList<>();
        for (File file : files) {
            list.add(MediaStoreHelper.buildMediaFileInfo(file.getPath(), null, true));
        }
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals.
        final boolean[] done = new boolean[1];
        new MediaTaskController(folderId).hide(list, new MediaTaskController.TaskListener() {
            @Override
            public void onWriteAccessNeeded(String path) {
            }

            @Override
            public void onError(String message) {
                // Errors end the wait just as results do, and hide reports no failure, so callers
                // check the database.
                done[0] = true;
            }

            @Override
            public void onResult(Set<String> paths, int success, int failed, String reason, boolean cantDelete) {
                done[0] = true;
            }

            @Override
            public void showProgress() {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Rows of the query on the vault database, each as its column values in text. */
    public static List<List<String>> rows(String sql, String... args) {
        Context context = RuntimeEnvironment.getApplication();
        // The database is opened read-only and closed in finally on each call, so it is never held
        // open between steps.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("gukCB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<List<String>> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Every column is read as text, and a SQL NULL comes back as null in the list.
                    row[i] = cursor.getString(i);
                }
                rows.add(Arrays.asList(row));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays the screen out at 480x800, so lists make their rows. */
    public static void layout(android.app.Activity activity) {
        android.view.View view = activity.getWindow().getDecorView();
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The row of the list whose R.id.name text is the given one, or null. */
    public static android.view.View row(android.app.Activity activity, int listId, String name) {
        // The list is laid out first because a RecyclerView only creates the rows that fit, and
        // only those children are searched.
        layout(activity);
        android.view.ViewGroup list = (android.view.ViewGroup) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View child = list.getChildAt(i);
            android.widget.TextView text = (android.widget.TextView) child.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return child;
            }
        }
        // Returns null when no laid-out row has that name, which includes rows below the 800 px
        // height.
        return null;
    }

    /** Whether the laid-out text view shows its whole text, beside or under its icons. */
    public static boolean readable(android.widget.TextView view) {
        // Both checks subtract compound padding, which includes drawable space. For example, a
        // height of 60 with paddings of 10 and 10 leaves 40, enough for a line height of 38.
        return view.isShown() && view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom() >= view.getLineHeight()
                && view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight() >= view.getPaint().measureText(view.getText().toString());
    }

    /** Chooses the named folder in DialogUtils' folder picker and presses OK. */
    public static void pickFolder(String name) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        android.widget.ListView list = dialog.getListView();
        android.widget.ListAdapter adapter = list.getAdapter();
        // The loop starts at 1, so the picker's first row is never matched. Every row with the
        // name is clicked, then OK is pressed.
        for (int i = 1; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
            }
        }
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The id of the folder with that name. */
    public static int folderId(String name) {
        // Throws IndexOutOfBoundsException when no folder has that name in column a1.
        return Integer.parseInt(rows("SELECT id FROM Folders WHERE a1=?", name).get(0).get(0));
    }

    /**
     * Starts the app as a user does: the launcher activity with the intent (null: the launcher's
     * own), the PIN screen, the PIN typed, then the vault home it opens, with its folders shown.
     */
    public static vault.videolocker.galleryvault.activities.FileExplorerActivity openHome(android.content.Intent start)
            throws Exception {
        // The same PIN is saved here and typed below, so the PIN screen lets the user through.
        vault.videolocker.galleryvault.fragments.PinScreens.savePinAndEmail("1234", "me@example.org");
        android.app.Activity pin = start == null ? vault.videolocker.galleryvault.fragments.PinScreens.launch()
                : vault.videolocker.galleryvault.fragments.PinScreens.launch(start);
        vault.videolocker.galleryvault.fragments.PinScreens.type(pin, "1234");
        // The home is built from the intent the PIN screen started, as Android would do.
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(pin).getNextStartedActivity();
        vault.videolocker.galleryvault.activities.FileExplorerActivity home = org.robolectric.Robolectric
                .buildActivity(vault.videolocker.galleryvault.activities.FileExplorerActivity.class, intent).setup().get();
        String video = home.getString(R.string.video);
        // The Video folder row appearing shows that the folder list has loaded.
        waitFor(() -> row(home, R.id.recycler_view, video) != null);
        return home;
    }

    /**
     * A fresh process for ActivityLockTracker: Robolectric keeps its static instance across tests,
     * registered with an earlier test's application; this registers it with the current one.
     */
    public static void freshLockTracker() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Unregistering goes through getInstance, so it runs before the field is cleared.
        app.unregisterActivityLifecycleCallbacks(defaults.filehider.ActivityLockTracker.getInstance());
        try {
            java.lang.reflect.Field instance = defaults.filehider.ActivityLockTracker.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        defaults.filehider.ActivityLockTracker.init(app);
    }

    /** Taps the item of the screen's toolbar menu, which must be shown there. */
    public static void menu(vault.videolocker.galleryvault.application.AppActivity activity, int itemId) {
        // Idling first lets any pending menu rebuild run, so the item's visibility is current.
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = activity.getToolbar().getMenu();
        android.view.MenuItem item = menu.findItem(itemId);
        assertTrue("menu item shown", item != null && item.isVisible());
        menu.performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tab of the vault home's bottom bar. */
    public static void tab(android.app.Activity home, int itemId) {
        layout(home);
        android.view.ViewGroup bar = (android.view.ViewGroup) home.findViewById(R.id.bottom_nav_view);
        // The bar's first child holds one item view per menu item. Each is read through
        // MenuView.ItemView to match the id, and every match is clicked.
        android.view.ViewGroup items = (android.view.ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            android.view.View item = items.getChildAt(i);
            if (((androidx.appcompat.view.menu.MenuView.ItemView) item).getItemData().getItemId() == itemId) {
                item.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first text field in the view tree, or null. */
    public static android.widget.EditText findEditText(android.view.View view) {
        // The search is depth first in child order, so the first field in layout order wins;
        // hidden fields are not skipped.
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
