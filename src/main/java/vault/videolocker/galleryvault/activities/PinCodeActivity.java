/*
 * Hosts the PIN screen. The launch helpers pick mode 4 or 2 depending on whether a PIN already
 * exists, and onCreate shows IndexFragment for mode 2 and a PasswordFragment for any other mode.
 * Extras passed at launch travel in the intent, and openTargetActivity forwards them all to the
 * class named in the intent, falling back to FileExplorerActivity, while finishWithSuccess just
 * returns RESULT_OK.
 */
package vault.videolocker.galleryvault.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.fragments.LifecycleAwareFragment;
import vault.videolocker.galleryvault.fragments.IndexFragment;
import vault.videolocker.galleryvault.fragments.PasswordFragment;

public class PinCodeActivity extends AppActivity {

    public static void start(Context context) {
        startWithBundleAndTarget(context, null, null);
    }

    public static void startWithBundle(Context context, Bundle args) {
        startWithBundleAndTarget(context, args, null);
    }

    public static void startWithBundleAndTarget(Context context, Bundle args, String targetClassName) {
        // Mode 4 when a PIN is set, otherwise 2, which onCreate maps to IndexFragment.
        final boolean hasPin = PasswordFragment.hasPin();
        final Intent intent = new Intent(context, PinCodeActivity.class)
                .putExtra("_mode", hasPin ? 4 : 2);
        if (args != null) {
            intent.putExtras(args);
        }
        if (targetClassName != null) {
            intent.putExtra("r6hXyxYb", targetClassName);
        }
        // A context that is not an Activity, such as an Application or Service, can only start an
        // activity in a new task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            return;
        }
        int mode = getIntent().getIntExtra("_mode", 0);

        final LifecycleAwareFragment fragment;
        if (mode == 2) {
            fragment = new IndexFragment();
        } else {
            fragment = PasswordFragment.newInstance(mode);
        }

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.body, fragment);
        // Allowing state loss lets the fragment be attached even if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
    }

    public void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void openTargetActivity() {
        Intent intent = new Intent();
        final String targetClassName = getIntent() != null ? getIntent().getStringExtra("r6hXyxYb") : null;
        // Without a named target, control goes to FileExplorerActivity.
        intent.setClassName(this, targetClassName != null ? targetClassName : FileExplorerActivity.class.getName());

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }

        startActivity(intent);
        finish();
        // Called after finish so the fade animations apply to this switch of screens.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simple;
    }
}
