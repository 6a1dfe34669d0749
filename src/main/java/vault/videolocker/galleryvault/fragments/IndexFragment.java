/*
 * Shows the app's start screen: it logs a visit on each start, marks the current page for
 * FileExplorerActivity on resume, and its single button replaces it with a PasswordFragment.
 */
package vault.videolocker.galleryvault.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import defaults.LogEvents;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.application.AppActivity;

public class IndexFragment extends LifecycleAwareFragment implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so coming back here logs the event
        // again.
        LogEvents.logNormalEvent("IndexPage");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_index, container, false);
        rootView.findViewById(R.id.btn_set_pin).setOnClickListener(this);

        //init actionbar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Turns off the back arrow, which a screen such as EmailFragment may have left enabled.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.app_name);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume(){
        // Sets the same static page marker as EmailFragment, before super.onResume runs.
        FileExplorerActivity.currentPage = "IndexPage";
        super.onResume();
    }


    //click to open the pin setup page
    @Override
    public void onClick(View v) {
        if (!isAttachedAndAlive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_set_pin:
                // PasswordFragment receives 2 as its argument; the guard above stops a click from
                // acting after the fragment is detached.
                AppActivity.replaceFragment(this, PasswordFragment.newInstance(2),
                        true);
                break;

        }
    }
}
