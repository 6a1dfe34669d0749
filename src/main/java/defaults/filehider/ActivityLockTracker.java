/*
 * Locks the app when it leaves the foreground, using activity lifecycle callbacks registered once
 * by init; getInstance returns null until init has run. App activities are tracked from creation
 * to destruction, and each resume records the class name of the foreground activity. When that
 * same app activity stops without finishing, all tracked activities are finished and a PIN-screen
 * check is posted with a one-second delay. Any resume inside that second cancels the check.
 * ignoreActivity exempts one class name from locking, and the exemption lasts until the next stop
 * of an activity other than PinCodeActivity.
 */
package defaults.filehider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import vault.videolocker.galleryvault.activities.PinCodeActivity;
import vault.videolocker.galleryvault.application.MyApplication;

public class ActivityLockTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityLockTracker instance;

    /**
     * Class name of the most recently resumed activity. onActivityStopped compares it with the
     * stopping activity to tell the foreground screen leaving apart from a background screen
     * stopping.
     */
    private String resumedActivityName;
    /**
     * A single exempted class name: stopping this activity does not start a lock. It is cleared
     * after the next stop that is not PinCodeActivity, so the exemption covers one stop.
     */
    private String ignoredActivityName;
    /**
     * Holds only activities whose class names pass isAppActivity; onActivityDestroyed removes
     * them, and finishActivities and onlyPinCodeRemaining iterate over them.
     */
    private Set<Activity> activities = new HashSet<>();

    /**
     * Runs after the delay posted in onActivityStopped. It opens the PIN screen with the
     * application context unless AppLockState.shouldSkipLock says to skip it.
     */
    private Runnable lockCheckTask= new Runnable() {
        @Override
        public void run() {
            if(!AppLockState.shouldSkipLock(MyApplication.getApplicationContext_())){
                showPinCode(MyApplication.getApplicationContext_());
            }
        }
    };

    private ActivityLockTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application application) {
        if (instance == null) instance = new ActivityLockTracker(application);
    }

    public static ActivityLockTracker getInstance() {
        return instance;
    }

    public void ignoreActivity(Activity activity) {
        ignoredActivityName = getActivityClassName(activity);
    }

    public void unignoreActivity(Activity activity) {
        if (ignoredActivityName != null && ignoredActivityName.equals(getActivityClassName(activity)))
            ignoredActivityName = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (isAppActivity(getActivityClassName(activity))) activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming any activity cancels a pending lock check, so coming back within the delay does
        // not show the PIN screen.
        MyApplication.myApplication().removeRunnable(lockCheckTask);
        resumedActivityName = getActivityClassName(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != null) {
            String activityName = getActivityClassName(activity);
            // Stops of the PIN screen itself are skipped entirely, so they neither start a lock
            // nor clear the exemption.
            if(!PinCodeActivity.class.getName().equals(activityName)) {
                if (isAppActivity(activityName)) {
                    // Check if current resumed activity is stopped
                    if (!activity.isFinishing() && activityName.equals(resumedActivityName) && !(activityName.equals(ignoredActivityName)))
                    {
                        // When moving from A to B inside the app, B resumes before A stops, so the
                        // names differ and nothing happens here. A match means no other activity
                        // took the foreground. Removing the task before posting it keeps at most
                        // one check pending.
                        finishActivities();
                        MyApplication.myApplication().removeRunnable(lockCheckTask);
                        MyApplication.myApplication().runnableDelay(lockCheckTask,1000L);
                    }
                }
                // A foreign activity that was resumed is stopping
                else if (activityName.equals(resumedActivityName)) {
                    // A foreign activity opened on top of the app that stops while in front also
                    // finishes the app's activities, but no PIN check is posted here.
                    finishActivities();
                }
                ignoredActivityName = null;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    public void showPinCode(Context context) {
        PinCodeActivity.start(context);
    }

    public void finishActivities() {
        for (Activity a : activities)
            if (!a.isFinishing()) a.finish();
    }

    /**
     * Returns true if only PinCodeActivity instances are left.
     */
    public boolean onlyPinCodeRemaining() {
        // An empty set counts as true.
        if (activities.isEmpty()) return true;
        boolean onlyPinCodes = true;
        for (Activity a : activities)
            if (!a.isFinishing()) {
                // Activities that are already finishing are skipped, so they don't count as
                // non-PIN screens.
                String className = a.getClass().getSimpleName();
                if (!className.equals("PinCodeActivity"))
                    onlyPinCodes = false;
            }
        return onlyPinCodes;
    }

    public int getActivityCount() {
        return activities.size();
    }

    private static boolean isAppActivity(String activityName) {
        // Matches by prefix of the fully qualified class name.
        return activityName != null && (
                activityName.startsWith("vault.videolocker")
                        || activityName.startsWith("browser.videodownloader")
        );
    }

    private static String getActivityClassName(Activity a) {
        if (a != null) return a.getClass().getName();
        else return null;
    }
}
