/*
 * Makes every activity an ActivityHost that returns itself, and adds fragment-style getContext and
 * getActivity that return the same object.
 */
package vault.videolocker.galleryvault.application;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. It is its own ActivityHost, and getContext()/getActivity() let
 * code written for fragments run unchanged inside an activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityHost {

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Both getters return this, never null, unlike their fragment counterparts.
     */
    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
