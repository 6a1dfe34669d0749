/*
 * Gives subclasses a common set-up: onCreate sets the layout, installs the toolbar and then calls
 * initViews. Every resume logs the screen under getScreenName, a registered BackPressInterceptor
 * sees back presses before the default handling, and replaceFragment swaps fragments into
 * R.id.body.
 */
package vault.videolocker.galleryvault.application;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import defaults.LogEvents;

import vault.videolocker.galleryvault.R;

/**
 * Activity with a layout of its own (getLayoutResId) whose R.id.toolbar is the support action
 * bar, and whose fragments are swapped in R.id.body. The action bar is set before subclasses'
 * onCreate goes on, so they and their fragments can use getSupportActionBar() at once.
 */
public abstract class AppActivity extends BaseActivity {

    /**
     * Lets the shown fragment handle the back key first.
     */
    public interface BackPressInterceptor {
        /**
         * Returns true when the back press was handled.
         */
        boolean interceptBackPress();
    }

    private Toolbar toolbar;
    private BackPressInterceptor backPressListener;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before R.id.toolbar and the subclass's views can be found.
        setContentView(getLayoutResId());
        toolbar = findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar get no support action bar here, and getToolbar then returns
        // null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initViews();
    }

    /**
     * Called once the layout is set; subclasses find their views here.
     */
    public void initViews() {
    }

    /**
     * The name this screen is logged under.
     */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, also when returning from another activity, so a screen is logged
        // each time it comes back.
        LogEvents.logScreenEvent(getScreenName(), "Show");
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * null removes the interceptor.
     */
    public void setBackPressListener(BackPressInterceptor listener) {
        backPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        // An interceptor that returns false lets the press fall through to the default, which pops
        // the back stack or finishes the activity.
        if (backPressListener != null && backPressListener.interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Replaces current, in the fragment manager that holds it, by next in R.id.body. With
     * addToBackStack, back brings current again.
     */
    public static void replaceFragment(Fragment current, Fragment next, boolean addToBackStack) {
        // current must be attached: getParentFragmentManager throws for a detached fragment.
        FragmentTransaction transaction = current.getParentFragmentManager().beginTransaction()
                .replace(R.id.body, next);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Commits even after the state is saved, when the change may be lost on recreation.
        transaction.commitAllowingStateLoss();
    }
}
