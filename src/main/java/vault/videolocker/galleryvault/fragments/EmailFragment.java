/*
 * Collects an email address, either to store it with a new PIN or to check it against the stored
 * one before asking PinRecoveryApi to recover the PIN. The mode argument drives every step: mode 0
 * compares the input with the saved address, and modes 1 and 3 need the address typed twice before
 * saveCredentials stores it and the screen moves on. The second entry is skipped when the first
 * matches a device account. attemptCount is the shared state that switches submit, the tip text
 * and the menu from the first entry to the confirming one. Device accounts come from the system
 * account chooser on API 26+, or through the GET_ACCOUNTS permission below that, and
 * fillFirstAccount puts the first one in the field.
 */
package vault.videolocker.galleryvault.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.PermissionHelper;
import defaults.filehider.AppUtils;
import defaults.filehider.PinRecoveryApi;
import defaults.filehider.MessageHelper;
import defaults.filehider.KeyboardUtils;
import defaults.filehider.CloseUtils;

import java.util.List;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.PinCodeActivity;

/**
 * The fragment is its own click, editor-action and text listener, so one instance handles the
 * buttons, the keyboard action key and clearing errors as the user types.
 */
public class EmailFragment extends LifecycleAwareFragment
        implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private TextView tipsView;
    private TextInputLayout emailLayout;
    private View contactUsButton;
    private View getEmailButton;
    /**
     * Zero before a valid first entry in modes 1 and 3, and above zero while the confirming entry
     * is awaited; onCreateView resets it each time the view is built.
     */
    private int attemptCount;
    /**
     * Only 0, 1 and 3 are handled; any other value leaves the tip and title unchanged and makes
     * submit do nothing.
     */
    private int mode;
    /**
     * Stays null until accounts are loaded; a non-empty list lets a first entry that matches one
     * of its addresses skip confirmation.
     */
    private List<String> accountEmails;
    /**
     * In modes 1 and 3 this holds the first entry, which the confirming entry must equal exactly;
     * in mode 0 it holds the address passed to recovery.
     */
    private String email;
    /**
     * If this is null, saveCredentials writes nothing.
     */
    private String pin;
    public EditText emailInput;
    public ProgressDialog progressDialog;

    /**
     *
     * @param mode Pass different params according to Diffent cases
     *             0. Retrieve Password
     *             1. Input Email, Search System Default Email First.
     *             3. Modify Email, Input New Email
     * @param pin the pin to save together with the email
     * @return the new fragment
     *
     *
     */
    public static EmailFragment newInstance(final int mode, String pin) {
        // Arguments are kept across fragment recreation, so mode and pin are read back in onCreate
        // rather than set on fields here.
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putSerializable("pin", pin);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, mode stays 0 and the fragment acts as the retrieve screen.
            mode = bundle.getInt("mode");
            pin = bundle.getString("pin");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email, container, false);
        // Because of this reset, a rebuilt view always starts again at the first entry.
        attemptCount = 0;
        tipsView = rootView.findViewById(R.id.email_tips);
        emailLayout = rootView.findViewById(R.id.email_text_layout);
        emailInput = rootView.findViewById(R.id.email_text);
        contactUsButton = rootView.findViewById(R.id.contact_us);
        getEmailButton = rootView.findViewById(R.id.get_email);
        // On Android 8.0+ the account chooser is offered through the get email button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mode == 1) {
            getEmailButton.setVisibility(View.VISIBLE);
        }
        getEmailButton.setOnClickListener(this);
        contactUsButton.setOnClickListener(this);
        emailInput.setOnEditorActionListener(this);
        emailInput.addTextChangedListener(this);

        //init actionbar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The options menu is enabled only when an action bar exists, so the done, next and
        // retrieve items appear only then.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setSubtitle(null);
            setHasOptionsMenu(true);
        }

        //init tips and title
        switch (mode) {
            case 0:
                tipsView.setText(R.string.email_input_forget);
                if (actionBar != null) {
                    actionBar.setTitle(R.string.pin_forget);
                }
                break;
            case 1:
                tipsView.setText(R.string.email_input);
                if (actionBar != null) {
                    actionBar.setTitle(R.string.set_email);
                }
                break;
            case 3:
                tipsView.setText(R.string.email_hint);
                if (actionBar != null) {
                    actionBar.setTitle(R.string.set_email);
                }
                break;
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting delays the focus request and the keyboard until the view is attached, so the
        // input method has a view to show for.
        emailInput.post(new Runnable()
        {
            @Override
            public void run() {
                emailInput.requestFocus();
                setKeyboardVisible(true, emailInput);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Accounts load here automatically only in mode 1, below API 26, on the first entry; every
        // other case falls into the empty branch. Without the permission, the button is shown so
        // the user can ask for it. With it, the list is loaded and the first address is filled in,
        // and a non-empty list is not loaded again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || mode != 1 || attemptCount >= 1) {
        } else if (accountEmails == null || accountEmails.isEmpty()) {
            if(!PermissionHelper.checkPermission(getContext(), Manifest.permission.GET_ACCOUNTS)){
                getEmailButton.setVisibility(View.VISIBLE);
            } else {
                getEmailButton.setVisibility(View.GONE);
                accountEmails = AppUtils.getEmailAccounts(getContext());
                fillFirstAccount();
            }
        }
        // A static field shared with FileExplorerActivity, set on each resume so it names the page
        // shown most recently.
        FileExplorerActivity.currentPage = "Email";
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes the keyboard that onViewCreated opened.
        if (hidden) {
            setKeyboardVisible(false, emailInput);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first removes items from earlier screens, so only the menu_email items
            // remain.
            menu.clear();
        }
        inflater.inflate(R.menu.menu_email, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem doneMenu = menu.findItem(R.id.done);
        MenuItem nextMenu = menu.findItem(R.id.next);
        MenuItem retrieveMenu = menu.findItem(R.id.retrieve);
        // Mode 0 shows only retrieve. Other modes show next on the first entry and done once
        // attemptCount is above zero, and submit refreshes this through invalidateOptionsMenu.
        if (mode == 0) {
            //this is retrieve mode
            if (doneMenu != null) {
                doneMenu.setVisible(false);
            }
            if (nextMenu != null) {
                nextMenu.setVisible(false);
            }
            if (retrieveMenu != null) {
                retrieveMenu.setVisible(true);
            }
        } else {
            if (attemptCount > 0) {
                if (doneMenu != null) {
                    doneMenu.setVisible(true);
                }
                if (nextMenu != null) {
                    nextMenu.setVisible(false);
                }
            } else {
                if (doneMenu != null) {
                    doneMenu.setVisible(false);
                }
                if (nextMenu != null) {
                    nextMenu.setVisible(true);
                }
            }
            if (retrieveMenu != null) {
                retrieveMenu.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAttachedAndAlive()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isPaused()) {
                    setKeyboardVisible(false, emailInput);
                    getActivity().onBackPressed();
                }
                break;
            case R.id.done:
            // All three actions go to submit, which branches on mode and attemptCount itself.
            case R.id.next:
            case R.id.retrieve:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (!isAttachedAndAlive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.get_email:
                // API 26+ uses the system account chooser, which needs no GET_ACCOUNTS permission.
                // Older versions ask for the permission, and once it is granted the next onResume
                // loads the accounts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Null filters offer every account with none preselected; the result comes
                    // back to onActivityResult under this same request code.
                    startActivityForResult(AccountManager.newChooseAccountIntent(null,
                            null, null, null, null, null, null),
                            33651);
                } else {
                    requestAccountsPermission();
                }
                break;
            case R.id.contact_us:
                // false selects the mismatch subject in contactSupport.
                contactSupport(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to super untouched.
        if (requestCode != 33651) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Cancelling leaves the field as it was. On success the chosen name is set after
        // fillFirstAccount, so it replaces the first listed account in the field.
        if (resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            // Reloading the list lets submit accept the chosen address on the first entry, without
            // a second one, when getEmailAccounts includes it.
            accountEmails = AppUtils.getEmailAccounts(getContext());
            fillFirstAccount();
            emailInput.setText(accountName);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the error that submit showed, so the error stays only until the text
        // changes.
        emailLayout.setError(null);
        emailLayout.setErrorEnabled(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        if (!KeyboardUtils.isKeyboardHidden(getActivity())) {
            setKeyboardVisible(false, emailInput);
        }
        submit();
        return true;
    }

    private void submit() {
        if (!isAttachedAndAlive()) {
            return;
        }

        switch (mode) {
            case 0:
                //retrieve mode
                email = emailInput.getText().toString();
                // TextUtils.equals is case-sensitive, and the input is never null. With no saved
                // address, every entry fails and the contact button appears.
                if (TextUtils.equals(email, getSavedEmail())) {
                    retrievePin();
                } else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_error));
                    contactUsButton.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
            case 3:
                //new mode
                if (attemptCount == 0) {
                    // A first entry found among the device accounts is saved at once, skipping
                    // both the format check and the second entry.
                    if (accountEmails != null && !accountEmails.isEmpty()) {
                        String input = emailInput.getText().toString();
                        if (accountEmails.contains(input)) {
                            email = input;
                            savePinAndFinish();
                            return;
                        }
                    }
                    email = emailInput.getText().toString();
                    // For example, "a@b" fails the pattern, shows the format error and leaves
                    // attemptCount at 0.
                    if (!isValidEmail(email)) {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(getString(R.string.email_format_error));
                        return;
                    }
                    // Going to the confirming entry: email keeps the first value, the field is
                    // cleared, and invalidateOptionsMenu swaps next for done.
                    attemptCount ++;
                    //hide get email
                    if (getEmailButton.getVisibility() == View.VISIBLE) {
                        getEmailButton.setVisibility(View.GONE);
                    }
                    tipsView.setText(R.string.email_input_again);
                    emailInput.setText("");
                    getActivity().invalidateOptionsMenu();
                } else {
                    // A mismatch shows the error but leaves attemptCount as it is, so the user
                    // retries only the confirmation and not the first entry.
                    if (TextUtils.equals(emailInput.getText().toString(), email)) {
                        savePinAndFinish();
                    } else {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(getString(R.string.email_error));
                    }
                }
                break;
        }
    }

    /**
     * Navigation happens even when saveCredentials writes nothing because pin or email is null.
     * Modes other than 3 hand control to the hosting PinCodeActivity; mode 3 goes back to the
     * previous screen and shows a success toast.
     */
    private void savePinAndFinish() {
        setKeyboardVisible(false, emailInput);
        saveCredentials(pin, email);
        if (mode != 3) {
            ((PinCodeActivity) getActivity()).openTargetActivity();
        } else {
            getActivity().onBackPressed();
        }
        if (mode == 3) {
            MessageHelper.showToast(R.string.modify_pin_success);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and is reused across calls, then passes the
     * typed address, the saved PIN and the current locale to PinRecoveryApi.retrievePin.
     */
    private void retrievePin() {
        setKeyboardVisible(false, emailInput);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertStyle);
            progressDialog.setMessage(getString(R.string.retrieve) + "...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
        LogEvents.logScreenEvent("retrievePin", "ServerAPI");
        PinRecoveryApi.retrievePin(email, PasswordFragment.getSavedPin(), getResources().getConfiguration().locale,
                new PinRecoveryApi.Callback() {
                    @Override
                    public void onResult(final boolean recorded) {
                        // The dialog is dismissed even if the fragment has gone, and the result
                        // dialog is built only while the fragment is still attached.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (isAttachedAndAlive()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity(), R.style.MyAlertStyle);
                            // recorded chooses between the sent message and the server-failure
                            // message; in both cases OK goes back to the previous screen unless
                            // the fragment is paused.
                            builder.setTitle(recorded ? R.string.email_sent_title :
                                    R.string.email_wrong_server);
                            builder.setMessage(recorded ? R.string.email_sent_desc :
                                    R.string.email_wrong_server_desc);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isPaused()) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onError(final boolean recorded) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (isAttachedAndAlive()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity(), R.style.MyAlertStyle);
                            // When recorded is true, the error is shown as a network problem with
                            // a plain OK; when false, as an address problem whose button opens a
                            // support email.
                            builder.setTitle(recorded ? R.string.email_wrong_net :
                                    R.string.email_wrong_email);
                            builder.setMessage(recorded ? R.string.email_wrong_net_desc :
                                    R.string.email_wrong_email_desc);
                            builder.setPositiveButton(recorded ? R.string.ok : R.string.contact_us, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!recorded) {
                                        contactSupport(true);
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                });
    }

    /**
     * afterSent picks the subject and is also passed on; the saved address and saved PIN go with
     * it.
     */
    public void contactSupport(boolean afterSent) {
        CloseUtils.sendFeedbackEmail(getActivity(),
                afterSent ? "Can not send email successfully" : "Email Don't Match",
                getSavedEmail(), PasswordFragment.getSavedPin(), afterSent);
    }

    /**
     * Writes only when the list has entries, so a null or empty list keeps whatever was typed.
     */
    private void fillFirstAccount() {
        if (accountEmails != null && !accountEmails.isEmpty()) {
            emailInput.setText(accountEmails.get(0));
        }
    }

    public void requestAccountsPermission() {
        // The flag is set after a denial. Once it is set and the system no longer offers a
        // rationale, a new request would not show a prompt, so the app details settings open
        // instead.
        if (DefaultSharedPreferences.getBoolean("CPhNuBnN", false)
                && !shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
            PermissionHelper.openAppDetailsSettings(this);
        } else {
            requestPermissions(PermissionHelper.ACCOUNT_PERMISSIONS, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 matches requestAccountsPermission. Any denial sets the flag, and nothing
        // here clears it.
        if (requestCode == 4
                && !PermissionHelper.verifyPermissions(grantResults)) {
            DefaultSharedPreferences.setBoolean("CPhNuBnN", true);
        }
    }

    //if show is true, showSoftInput
    public void setKeyboardVisible(boolean show, View view){
        // Hiding needs only the view's window token, so it works whether or not the view has
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when any non-empty address is stored, whether or not a PIN is saved.
     */
    public static boolean isEmailSaved() {
        return !TextUtils.isEmpty(getSavedEmail());
    }

    /**
     * Returns null when nothing has been saved.
     */
    static String getSavedEmail() {
        return DefaultSharedPreferences.getString("ybPDq755", null);
    }

    /**
     * Skipping when either value is null means this method never stores one value without the
     * other.
     */
    private static void saveCredentials(String pin, String email) {
        if (pin == null || email == null) {
            return;
        }
        DefaultSharedPreferences.setString("KR5fc69u", pin);
        DefaultSharedPreferences.setString("ybPDq755", email);
    }
}
