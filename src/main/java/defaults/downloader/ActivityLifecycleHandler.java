/*
 * Clears, only on devices before Android 10, the InputMethodManager fields that still hold a view
 * of a given activity. It also supplies an adapter with empty lifecycle callbacks. cleanUp reads
 * each named field by reflection and nulls it only when that view's context is the very activity
 * passed in, so views of other activities stay in place.
 */
package defaults.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Cleans up framework references that would keep a destroyed activity alive.
 */
public final class ActivityLifecycleHandler {
    // The InputMethodManager fields that can still point at a view of a destroyed activity.
    private static final String[] INPUT_METHOD_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    /**
     * Private constructor: the class is used only through its static members.
     */
    private ActivityLifecycleHandler() {
    }

    /**
     * Before Android 10 the process-wide InputMethodManager keeps the last focused views, and with
     * them their activity. Those references to the destroyed activity are cleared.
     */
    public static void cleanUp(Activity activity, Application application) {
        // On Q (API 29) and later the method returns at once without touching the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        // The manager is fetched from the application, not the activity, so the process-wide
        // instance is the one examined.
        InputMethodManager manager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : INPUT_METHOD_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                // The fields are private, so access checks are switched off before reading.
                field.setAccessible(true);
                Object value = field.get(manager);
                // This is an identity comparison: a view whose context is a wrapper around the
                // activity, or belongs to another activity, is left alone, and a null field fails
                // instanceof and is skipped.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(manager, null);
                }
            } catch (ReflectiveOperationException e) {
                // The field is not there on this Android version; nothing to clear.
            }
        }
    }

    /**
     * ActivityLifecycleCallbacks with empty methods, so callers override only what they need.
     */
    public abstract static class LifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        /**
         * Each override is empty, so a subclass that leaves one alone simply ignores that event.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
