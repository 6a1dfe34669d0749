/*
 * Shows a four-digit PIN keypad and, depending on the integer mode passed to newInstance, checks a
 * typed PIN against the stored one, changes it, or sets a new one. Key taps go from onClick to
 * handleKeyInput, which fills the shared enteredPin buffer and calls checkPinEntry once four
 * digits are in. checkPinEntry then advances pinStep, leaves the screen, or calls showPinError,
 * which shakes the dots and clears the buffer. When a preference flag is set and the device has
 * enrolled fingerprints, onResume starts a fingerprint scan that, on a match, loads the saved PIN
 * into the buffer and runs the same check; onPause cancels that scan.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;

import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.DialogUtils;
import defaults.filehider.DisplayUtils;
import defaults.filehider.MessageHelper;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.VibrationUtils;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.PinCodeActivity;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.application.MyApplication;

public class PasswordFragment extends LifecycleAwareFragment implements View.OnClickListener {

    /**
     * Selects the flow: 0 and 4 check the stored PIN (4 then calls
     * PinCodeActivity.openTargetActivity instead of finishing with RESULT_OK), 1 changes it, 2
     * sets a new one; checkPinEntry also treats 3 like 0.
     */
    private int mode;
    /**
     * Position within the flows that take several entries: in mode 1, 0 is the current PIN, 1 the
     * new one and 2 its confirmation; in mode 2, 0 is the new PIN and 1 its confirmation.
     */
    private int pinStep;
    /**
     * Counts wrong PINs; when it reaches 3 it is reset to 0 and the stronger recovery path runs,
     * so that path repeats on every third wrong entry.
     */
    private int failCount = 0;
    /**
     * Holds the first entry of a new PIN until its confirmation is typed.
     */
    private String firstPin;
    /**
     * Digits typed so far, at most four; it is also filled from the saved PIN after a fingerprint
     * match. It is created once in onCreate and reused by every view the fragment inflates.
     */
    public StringBuilder enteredPin;

    private View topLayout;
    private View bottomLayout;
    private TextView titleView;
    private ImageView[] pinDots;
    private ViewGroup pinLayout;
    /**
     * Assumed true after inflation; updateOrientation rearranges the layouts only when the new
     * orientation differs from this value.
     */
    private boolean portrait = true;
    private LinearLayout rootLayout;
    private View forgotView;

    // Fingerprint
    public ImageView fingerprintIcon;
    /**
     * True only when the preference flag was set and the device has fingerprint hardware with
     * enrolled fingerprints; it gates both starting and cancelling scans.
     */
    private boolean fingerprintAvailable;
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Cancels the running scan; a new one is made on each resume and dropped on pause.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Created lazily on first use and reused for every later scan.
     */
    private FingerprintManagerCompat.AuthenticationCallback authCallback;


    /**
     * Stores the mode in the arguments bundle, which onCreate reads back; with no arguments the
     * mode stays 0.
     */
    public static PasswordFragment newInstance(int mode) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("mode");
        }

        enteredPin = new StringBuilder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the pane arrangement when the host handles rotation itself, so the fragment is
        // not recreated.
        updateOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_, container, false);

        // Reset because a fresh view has just been inflated; onStart then applies the real
        // orientation through updateOrientation.
        portrait = true;
        rootLayout = (LinearLayout) view;

        topLayout = view.findViewById(R.id.layout_top);
        bottomLayout = view.findViewById(R.id.layout_bottom);

        forgotView = view.findViewById(R.id.pin_forgot);
        forgotView.setOnClickListener(this);

        // The fingerprint option is read from a boolean preference. If it is on but no hardware or
        // enrolled fingerprint exists, the flag is switched off, so later visits skip detection.
        boolean isPinSet = SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("qmIoCeBW", false);
        if (isPinSet) {
            /*
              Detect fingerprint
             */
            fingerprintManager = FingerprintManagerCompat.from(getContext());
            fingerprintAvailable = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            if (fingerprintAvailable) {
                fingerprintIcon = view.findViewById(R.id.ic_finger);
                fingerprintIcon.setVisibility(View.VISIBLE);
            } else {
                SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).edit().putBoolean("qmIoCeBW", false).apply();
            }
        }

        /********
         Pin view
         *******/
        pinDots = new ImageView[4];
        // The first four children of pin_layout are taken as the dots, in order, so the layout
        // must hold at least four ImageView children.
        pinLayout = topLayout.findViewById(R.id.pin_layout);
        for (int i = 0; i < pinDots.length; i++) {
            pinDots[i] = (ImageView) pinLayout.getChildAt(i);
        }
        // Shows dots for any digits already in enteredPin, which outlives the view.
        updatePinDots();

        titleView = topLayout.findViewById(R.id.pin_title);
        bottomLayout.findViewById(R.id.key_0).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_1).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_2).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_3).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_4).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_5).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_6).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_7).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_8).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_9).setOnClickListener(this);
        bottomLayout.findViewById(R.id.key_back).setOnClickListener(this);
        // Every new view restarts the flow at its first step.
        pinStep = 0;

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The check screens for modes 0 and 4 show no up arrow; the other modes show one,
            // which onOptionsItemSelected turns into a back press.
            if (mode == 4 || mode == 0) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            }
            actionBar.setSubtitle(null);
            // Options callbacks are enabled only when an action bar exists.
            setHasOptionsMenu(true);
        }

        switch (mode) {
            case 4:
            case 0:
                titleView.setText(R.string.pin_enter);
                if (actionBar != null) actionBar.setTitle(R.string.app_name);
                break;
            case 1:
                titleView.setText(R.string.modify_pin_current);
                if (actionBar != null) actionBar.setTitle(R.string.modify_pin);
                break;
            case 2:
                titleView.setText(R.string.set_pin);
                if (actionBar != null) actionBar.setTitle(R.string.set_pin);
                break;

        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the current orientation, since portrait was reset to true in onCreateView.
        updateOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        FileExplorerActivity.currentScreen = "Password";
        super.onResume();

        if (fingerprintAvailable) {
            // A fresh signal is needed each time because onPause cancels and drops the previous
            // one. The scan passes no crypto object, flags 0 and no handler.
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(null, 0, cancellationSignal, getAuthCallback(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (fingerprintAvailable && cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private FingerprintManagerCompat.AuthenticationCallback getAuthCallback() {
        if (authCallback == null) {
            authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // On a match the saved PIN is copied into the buffer, so checkPinEntry takes
                    // its normal success path. In modes 1 and 2 the same call instead moves to the
                    // next step with that value.
                    if (isAttachedAndAlive()) {
                        fingerprintIcon.setImageResource(R.mipmap.ic_fingerprint_success);
                        enteredPin.setLength(0);
                        enteredPin.append(getSavedPin());
                        updatePinDots();
                        checkPinEntry();
                    }
                }


                @Override
                public void onAuthenticationFailed() {
                    if (isAttachedAndAlive()) {
                        fingerprintIcon.setImageResource(R.mipmap.ic_fingerprint_fail);
                        MessageHelper.showCenteredToast(R.string.finger_error);
                    }
                }


                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Only the lockout error is shown to the user, and only when it carries a
                    // text; all other errors are ignored.
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        if (errString != null) {
                            MessageHelper.showCenteredToast(errString.toString());
                        }
                    }
                }


                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

                }
            };
        }
        return authCallback;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing happens while detached. The home item becomes a back press unless the fragment
        // is paused, and every item still reaches the superclass.
        if (!isAttachedAndAlive()) return false;

        if (item.getItemId() == android.R.id.home) {
            if (!isPaused()) getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive while detached are dropped. The keys map to digits 0 to 9, and the back
        // key maps to -1, which handleKeyInput reads as delete.
        if (!isAttachedAndAlive()) return;

        switch (v.getId()) {
            case R.id.key_0:
                handleKeyInput(0);
                break;
            case R.id.key_1:
                handleKeyInput(1);
                break;
            case R.id.key_2:
                handleKeyInput(2);
                break;
            case R.id.key_3:
                handleKeyInput(3);
                break;
            case R.id.key_4:
                handleKeyInput(4);
                break;
            case R.id.key_5:
                handleKeyInput(5);
                break;
            case R.id.key_6:
                handleKeyInput(6);
                break;
            case R.id.key_7:
                handleKeyInput(7);
                break;
            case R.id.key_8:
                handleKeyInput(8);
                break;
            case R.id.key_9:
                handleKeyInput(9);
                break;
            case R.id.key_back:
                handleKeyInput(-1);
                break;
            // Opens EmailFragment in mode 0 and clears any partly typed PIN.
            case R.id.pin_forgot:
                AppActivity.replaceFragment(this, EmailFragment.newInstance(0, null), true);
                enteredPin.delete(0, enteredPin.length());
                break;
        }

    }

    /**
     * Portrait stacks the top pane over the keypad: the top pane gets height 0 and the keypad a
     * fixed password_size height. Landscape places them side by side, with widths set the same
     * way. The early return skips the work when the orientation has not changed.
     */
    private void updateOrientation(boolean isPortrait) {
        if (portrait == isPortrait) return;
        portrait = isPortrait;

        if (isPortrait) {
            ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams = bottomLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.password_size);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams = bottomLayout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.password_size);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Fills dot i when i is less than the buffer length. With two digits typed, dots 0 and 1 show
     * pin_dot and dots 2 and 3 show bg_pin. It returns early before the view exists.
     */
    public void updatePinDots() {
        if (pinDots == null || enteredPin == null) return;
        final int length = enteredPin.length();
        for (int i = 0; i < pinDots.length; i++) {
            pinDots[i].setImageResource(i < length ? R.mipmap.pin_dot : R.drawable.bg_pin);
        }
    }

    /**
     * Digits beyond the fourth are ignored, and delete on an empty buffer does nothing. Example:
     * buffer 123 plus key 4 gives 1234, fills all four dots and triggers checkPinEntry; key -1 on
     * 123 gives 12.
     */
    private void handleKeyInput(int key) {
        if (key >= 0) {
            if (enteredPin.length() < 4) {
                enteredPin.append(String.valueOf(key));
                updatePinDots();
                if (enteredPin.length() == 4) {
                    checkPinEntry();
                }
            }
        } else {
            if (enteredPin.length() > 0) {
                enteredPin.deleteCharAt(enteredPin.length() - 1);
                updatePinDots();
            }
        }
    }

    /**
     * Runs with a full buffer, either from the fourth key press or from a fingerprint match.
     * TextUtils.equals compares the StringBuilder's characters with the saved String, so a missing
     * saved PIN never matches.
     */
    public void checkPinEntry() {
        if (!isAttachedAndAlive()) return;

        switch (mode) {
            case 4:
            case 3:
            case 0:
                if (TextUtils.equals(enteredPin, getSavedPin())) {

                    // On success the fragment is popped; mode 4 then opens the target activity,
                    // while the other check modes return RESULT_OK and finish. Nothing happens
                    // while the fragment is paused.
                    if (!isPaused()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        if (mode == 4) {
                            ((PinCodeActivity) getActivity()).openTargetActivity();
                        } else {
                            FragmentActivity activity = getActivity();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                } else {
                    // On wrong attempts one and two the dots only shake and a message shows. On
                    // the third the counter resets. If a recovery email is saved, the forgot link
                    // appears; otherwise a help dialog shows and the dots shake without a toast.
                    if (++failCount == 3) {
                        failCount = 0;
                        if (EmailFragment.isEmailSaved()) {
                            showPinError(R.string.pin_error);
                            forgotView.setVisibility(View.VISIBLE);
                        } else {
                            showErrorDialog();
                            showPinError(0);
                        }
                    } else {
                        showPinError(R.string.pin_error);
                    }
                }
                break;

            case 1:
                if (pinStep == 0) {
                    // Step 0 checks the current PIN. After three failures with a saved email, it
                    // goes straight to EmailFragment instead of showing the forgot link.
                    if (TextUtils.equals(enteredPin, getSavedPin())) {
                        pinStep++;
                        titleView.setText(R.string.modify_pin_new);
                        enteredPin.delete(0, enteredPin.length());
                        updatePinDots();
                    } else {
                        if (++failCount == 3) {
                            failCount = 0;
                            if (EmailFragment.isEmailSaved()) {
                                AppActivity.replaceFragment(this, EmailFragment.newInstance(0, null), true);
                                enteredPin.delete(0, enteredPin.length());
                            } else {
                                showErrorDialog();
                                showPinError(0);
                            }
                        } else {
                            showPinError(R.string.pin_error);
                        }
                    }
                } else if (pinStep == 1) {
                    // Step 1 accepts any four digits as the new PIN and asks for them again.
                    pinStep++;
                    firstPin = enteredPin.toString();
                    titleView.setText(R.string.modify_pin_again);
                    enteredPin.delete(0, enteredPin.length());
                    updatePinDots();
                } else {
                    // Step 2: a match saves the PIN and leaves the screen. A mismatch returns to
                    // step 1, so both new entries must be typed again.
                    if (TextUtils.equals(enteredPin, firstPin)) {
                        savePin(firstPin);
                        if (!isPaused()) getActivity().onBackPressed();
                        MessageHelper.showToast(R.string.modify_pin_success);
                    } else {
                        pinStep = 1;
                        titleView.setText(R.string.modify_pin_new);
                        showPinError(R.string.modify_pin_error);
                    }
                }
                break;

            case 2:
                // Step 0 records the new PIN. Step 1 must repeat it, or the flow restarts at step
                // 0.
                if (pinStep == 0) {
                    pinStep++;
                    firstPin = enteredPin.toString();
                    titleView.setText(R.string.set_pin_again);
                    enteredPin.delete(0, enteredPin.length());
                    updatePinDots();
                } else {

                    if (TextUtils.equals(enteredPin, firstPin)) {
                        // The confirmed PIN is handed to EmailFragment in mode 1; this fragment
                        // does not save it.
                        AppActivity.replaceFragment(this, EmailFragment.newInstance(1, enteredPin.toString()), true);
                        enteredPin.delete(0, enteredPin.length());
                        updatePinDots();
                    } else {
                        pinStep = 0;
                        titleView.setText(R.string.set_pin);
                        showPinError(R.string.set_pin_error);
                    }
                }
                break;
        }
    }

    /**
     * Shakes the dots from +5 dp to -5 dp for 100 ms, repeated three times in reverse, which gives
     * four passes of about 400 ms, and vibrates for 50 ms. A textId of 0 skips the toast. The
     * buffer is always cleared, so the next digit starts a new entry.
     */
    private void showPinError(int textId) {
        final int delta = DisplayUtils.dpToPx(MyApplication.getApplicationContext_(), 5);
        final TranslateAnimation animation = new TranslateAnimation(delta, -delta, 0, 0);
        animation.setDuration(100);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        pinLayout.startAnimation(animation);
        VibrationUtils.vibrate(MyApplication.getApplicationContext_(), 50l);
        if (textId != 0) {
            MessageHelper.showCenteredToast(textId);
        }
        enteredPin.delete(0, enteredPin.length());
        updatePinDots();
    }

    /**
     * OK only dismisses the dialog; the contact button opens the default feedback dialog. Both the
     * showing of the dialog and that tap are logged.
     */
    private void showErrorDialog() {
        if (!isAttachedAndAlive()) return;
        LogEvents.logTypedEvent("Password", "ErrorDialog/Show");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pin_error_dialog);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogEvents.logTypedEvent("Password", "ErrorDialog/ContactUS");
                DialogUtils.showDefaultFeedbackDialog(getActivity());
            }
        });
        builder.show();
    }


    /**
     * False when no PIN is saved or the saved value is empty.
     */
    public static boolean hasPin() {
        return !TextUtils.isEmpty(getSavedPin());
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    static String getSavedPin() {
        return DefaultSharedPreferences.getString("KR5fc69u", null);
    }

    /**
     * A null PIN is ignored, leaving any stored value in place.
     */
    private static void savePin(String pin) {
        if (pin != null) DefaultSharedPreferences.setString("KR5fc69u", pin);
    }

}
