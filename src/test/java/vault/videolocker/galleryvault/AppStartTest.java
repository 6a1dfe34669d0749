/*
 * Runs the app's start paths under Robolectric. The first test takes the launcher intent from the
 * package manager and runs that activity. It idles the main looper so the activity's pending start
 * fires, then builds the single activity that was started. It expects IndexFragment in R.id.body
 * and the set_pin text on screen. The second test sends an ACTION_SEND share of an existing file
 * and of a missing one to SplashActivity2. It checks the extras of the started intent or the
 * import_failed toast. Two helpers collect the visible texts and render the decor view to a PNG.
 */
package vault.videolocker.galleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vault.videolocker.galleryvault.activities.SplashActivity2;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.fragments.IndexFragment;

/**
 * Starts the app as Android does: the manifest's application, then the launcher activity and the
 * activity it opens. Prints the activity that shows and its visible texts, and saves the screen
 * to target/start-screen.png (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensFirstRunPinScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Resolving the launcher through the package manager follows the manifest instead of
        // naming an activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // One second of looper time lets delayed work posted by the splash run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The finished splash is paused, stopped and destroyed; the PIN screen is started once.
        splash.pause().stop().destroy();
        Intent next = shadowOf(app).getNextStartedActivity();
        // A second poll that returns null shows exactly one activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.body) instanceof IndexFragment);

        View screen = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Showing " + shown.getClass().getName() + ": " + texts);
        assertTrue(texts.contains(shown.getString(R.string.set_pin)));
        // The file is written under target/ relative to the working directory; that folder must
        // exist or FileOutputStream throws.
        saveScreen(screen, new File("target/start-screen.png"));
    }

    @Test
    public void sharedFileGoesToThePinScreenAndAMissingOneIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file is enough, because only the path given in EXTRA_STREAM has to exist.
        File photo = new File(app.getFilesDir(), "shared.png");
        new FileOutputStream(photo).close();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Robolectric.buildActivity(SplashActivity2.class, share).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(photo.getPath(), next.getStringExtra("aNQ8uc8v"));
        assertEquals("image/png", next.getStringExtra("7GbFHtJB"));
        assertEquals(2, next.getIntExtra("_mode", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clearing the queue keeps the first run's intent from being read in the second half.
        shadowOf(app).clearNextStartedActivities();
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getFilesDir(), "gone.png")));
        Robolectric.buildActivity(SplashActivity2.class, share).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
        // An activity is still started for the missing file, but without the aNQ8uc8v extra.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("aNQ8uc8v"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels do not pad the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreen(View view, File file) throws Exception {
        // The decor view is measured and laid out at exactly 480x800 first, so drawing does not
        // depend on a window size. NATIVE graphics mode lets the canvas draw real pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
