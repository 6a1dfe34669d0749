/*
 * Lets the user turn the app's device administrator component on or off, and swaps two buttons to
 * match its current state. onCreate builds the component for DeviceAdminResultReceiver and fetches
 * DevicePolicyManager. refreshAdminState compares isAdminActive with the cached adminActive flag
 * and changes the buttons only when the state differs. Activation opens the system add-admin
 * screen for a result; refreshAdminState runs again when that result arrives and on every resume.
 * Deactivation removes the admin and refreshes after a delay.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import defaults.LogEvents;
import defaults.filehider.ActivityLockTracker;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.receiver.DeviceAdminResultReceiver;

public class PreventLostFragment extends LifecycleAwareFragment implements View.OnClickListener {

    /**
     * Request code that ties the add-admin result back to onActivityResult.
     */
    private static final int RC_ADMIN_PERMISSION = 2439;

    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    /**
     * Cached admin state, starting false. If admin is inactive on the first refresh, the state is
     * unchanged, so the buttons keep the visibility set in the layout.
     */
    private boolean adminActive;
    private View uninstallButton;
    private View uninstallOffButton;

    @Override
    public void onStart() {
        super.onStart();
        LogEvents.logNormalEvent("PreventLost");
        // Reports the opened feature only when the host is FileExplorerActivity.
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).onFeatureOpened("SgyYkmgJ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment; the same component is sent in the activation intent and later
        // checked and removed.
        adminComponent = new ComponentName(getContext(), DeviceAdminResultReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prevent_lost, container, false);

        view.findViewById(R.id.prevent_clean_master).setOnClickListener(this);
        view.findViewById(R.id.prevent_uninstall).setOnClickListener(this);
        uninstallButton = view.findViewById(R.id.prevent_uninstall_btn);
        uninstallButton.setOnClickListener(this);
        uninstallOffButton = view.findViewById(R.id.prevent_uninstall_off_btn);
        uninstallOffButton.setOnClickListener(this);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.prevent_file_lost);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        FileExplorerActivity.currentScreen = "PreventLost";
        super.onResume();

        // Rechecks admin state on every resume, which also picks up changes made outside the app.
        refreshAdminState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_ADMIN_PERMISSION) {
            refreshAdminState();
        }
    }

    public void refreshAdminState() {
        // A missing DevicePolicyManager counts as not active. While admin is active, the enable
        // button is hidden and the disable button shown; the reverse holds otherwise.
        boolean isAdmin = devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
        if (adminActive == isAdmin) return;
        adminActive = isAdmin;

        if (uninstallButton != null) {
            if (adminActive) {
                uninstallButton.setVisibility(View.GONE);
            } else {
                uninstallButton.setVisibility(View.VISIBLE);
            }
        }

        if (uninstallOffButton != null) {
            if (adminActive) {
                uninstallOffButton.setVisibility(View.VISIBLE);
            } else {
                uninstallOffButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAttachedAndAlive()) return false;

        if (item.getItemId() == android.R.id.home) {
            if (!isPaused()) getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (!isAttachedAndAlive()) return;
        switch (v.getId()) {
            case R.id.prevent_uninstall:
            case R.id.prevent_uninstall_btn:
                LogEvents.logTypedEvent("PreventLost", "PreventUninstall");
                // Both the row and its button open the activation dialog, and only while admin is
                // inactive.
                if (!adminActive) {
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle)
                            .setTitle(R.string.prevent_uninstall_btn)
                            .setMessage(R.string.prevent_uninstall_dialog_desc)
                            .setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.prevent_uninstall_desc_system));
                                    // The host activity is excluded from ActivityLockTracker while
                                    // the system screen is in front; if the launch throws, the
                                    // exclusion is undone.
                                    ActivityLockTracker.getInstance().ignoreActivity(getActivity());
                                    try {
                                        startActivityForResult(intent, RC_ADMIN_PERMISSION);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ActivityLockTracker.getInstance().unignoreActivity(getActivity());
                                    }
                                }
                            }).show();
                }
                break;

            case R.id.prevent_uninstall_off_btn:
                if (adminActive) {
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle)
                            .setTitle(R.string.prevent_uninstall_off_dialog_title)
                            .setMessage(R.string.prevent_uninstall_off_dialog_desc)
                            .setPositiveButton(R.string.deactivate, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (devicePolicyManager != null) {
                                        // Removal completes asynchronously, so the buttons are
                                        // refreshed after an 800 ms delay rather than at once.
                                        devicePolicyManager.removeActiveAdmin(adminComponent);
                                        MyApplication.myApplication().runnableDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshAdminState();
                                            }
                                        }, 800);
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
                break;


            case R.id.prevent_clean_master:
                // Only logs the tap; no other action follows.
                LogEvents.logTypedEvent("PreventLost", "PreventClean");
                break;

        }
    }
}
