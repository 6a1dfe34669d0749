/*
 * Base fragment that keeps two lifecycle flags so callers can check whether the host activity is
 * still usable and whether the fragment has stopped or saved its state. The detached flag is
 * cleared in onAttach and set in onDetach. The stopped flag is set in onStop and
 * onSaveInstanceState and cleared in onStart and onResume. isAttachedAndAlive combines the
 * detached flag with the activity being present and not finishing, and getHostActivity exposes
 * that activity through ActivityHost.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import vault.videolocker.galleryvault.application.ActivityHost;

/**
 * 安全的Fragment类
 * 注意：在Activity中可以使用isAttachedAndAlive()来判断Fragment是否为Detach或者Finishing的状态
 */
public abstract class LifecycleAwareFragment extends Fragment implements ActivityHost {

    private boolean stopped = false;
    private boolean detached;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    /**
     * 未Detach、Activity不为空且未Finishing时返回true
     */
    public boolean isAttachedAndAlive() {
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set here as well as in onStop because state saving can happen before onStop, so isPaused
        // reports true from that point on.
        stopped = true;
        super.onSaveInstanceState(outState);
    }

    // true after onStop or onSaveInstanceState until the next onStart/onResume
    public boolean isPaused() {
        return stopped;
    }
}
