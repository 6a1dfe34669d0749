/*
 * Builds and drives a settings screen that mixes browser options with vault options such as PIN,
 * email, fingerprint unlock and language. onCreateView binds the views with ButterKnife and fills
 * each control from the injected BrowserSettings, UserPrefs or SharedPrefrence. It attaches the
 * listeners only after that, so the initial values are not written back as user changes. Row taps
 * go through onClick and switch changes go through onCheckedChanged; rows tagged with their switch
 * simply toggle it, so both paths end in onCheckedChanged, which saves and logs. Home page, search
 * engine and language dialogs save the choice and update the matching label at once, while history
 * and cookie clearing run as tasks that report back on the main thread.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.activity.HelpActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import defaults.PolicyHelper;
import defaults.LogEvents;
import defaults.downloader.BrowserSettings;
import defaults.downloader.CharDecoder;
import defaults.downloader.tabs.InitTask;
import defaults.downloader.tabs.InitListener;
import defaults.downloader.tabs.CompletionCallback;
import defaults.downloader.tabs.InitEmitter;
import defaults.downloader.tabs.RxSchedulers;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.ServerConfigSharedPrefrence;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.ActivityLockTracker;
import defaults.filehider.AppUtils;
import defaults.filehider.UiConstants;
import defaults.filehider.DialogUtils;
import defaults.filehider.DialogHelper;
import defaults.filehider.UserPrefs;
import defaults.filehider.BrowsingDataCleaner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.SettingWebViewActivity;
import vault.videolocker.galleryvault.activities.SimpleFragmentActivity;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.eventbus.WifiOnlyChangedEvent;
import vault.videolocker.galleryvault.widget.VectorDrawableTextView;

/**
 * Acts as the click and checked-change listener for every row and switch on the screen, so one
 * onClick and one onCheckedChanged dispatch on the view id.
 */
public class SettingFragment extends LifecycleAwareFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Clickable row around sc_wifi; onCreateView stores the switch in its tag so a tap anywhere on
     * the row toggles it.
     */
    @BindView(R.id.rl_download_wifi)
    View rl_download_wifi;

    /**
     * Checked means downloads are wifi-only, which is the inverse of the stored use-mobile-data
     * flag.
     */
    @BindView(R.id.sc_wifi)
    SwitchCompat sc_wifi;

    @BindView(R.id.rl_ad_block)
    View rl_ad_block;

    @BindView(R.id.sc_ad_block)
    SwitchCompat sc_ad_block;

    /**
     * On/off text next to the ad-block switch, kept in step by setAdBlockEnabled and by the
     * initial fill in onCreateView.
     */
    @BindView(R.id.tv_ad_block)
    TextView tv_ad_block;

    @BindView(R.id.rl_save_password)
    View rl_save_password;

    /**
     * Save-password switch; its row is tagged with it like the wifi and ad-block rows.
     */
    @BindView(R.id.tb_save_password)
    SwitchCompat tb_save_password;

    @BindView(R.id.rl_clear_cache)
    View rl_clear_cache;

    @BindView(R.id.rl_clear_history)
    View rl_clear_history;

    @BindView(R.id.rl_clear_cookies)
    View rl_clear_cookies;

    /**
     * Row that opens the search engine dialog; the current choice is shown in tv_search_engine.
     */
    @BindView(R.id.rl_search_engine)
    View rl_search_engine;

    @BindView(R.id.tv_howto_download)
    View tv_howto_download;

    /**
     * Label written only by selectSearchEngine and by the custom search URL input callback.
     */
    @BindView(R.id.tv_search_engine)
    TextView tv_search_engine;

    /**
     * Shows a localized name for the about: home pages or the raw address for a custom one.
     */
    @BindView(R.id.tv_home_page)
    TextView tv_home_page;

    @BindView(R.id.ll_home_page)
    View ll_home_page;

    /**
     * Injected in onCreate; every browser-side value on this screen is read from and written to
     * this object.
     */
    @Inject
    BrowserSettings browserSettings;

    /**
     * Last home page read from browserSettings; refreshed before each home page dialog so the
     * preselected item matches the stored value.
     */
    private String homePage;
    private ActionBar actionBar;
    private Unbinder unbinder;
    /**
     * Set in onCreateView and null before that, which is why onResume and onCheckedChanged check
     * it before use.
     */
    private FingerprintManagerCompat fingerprintManager;

    /**
     * Set to true just before the activity restart after a language change; being static, the flag
     * outlives this fragment instance.
     */
    public static boolean languageChanged;
    /**
     * Kept from onCreateView until onDestroyView clears it.
     */
    private View rootView;
    /**
     * Bound only when fingerprint hardware is detected; otherwise it stays null and the
     * fingerprint row is not wired.
     */
    public SwitchCompat fingerSwitch;

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen event each time the fragment starts, so returning from another screen logs
        // it again.
        LogEvents.logNormalEvent("Setting");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so browserSettings is set by the time onCreateView
        // reads it.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, loads each stored value into its control, then attaches listeners. The
     * order inside matters: a checked-change listener attached before setChecked would fire and
     * save the initial value as if the user had changed it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setScreenName("AinG67Dq");
        }
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding must happen before any bound field is used below; the Unbinder is kept so
        // onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);
        this.rl_download_wifi.setOnClickListener(this);
        // The switch is set from the inverse of the use-mobile-data flag, before its listener is
        // attached.
        this.sc_wifi.setChecked(!UserPrefs.getInstance(getContext()).getUseMobileData());
        // The tag lets onClick toggle this switch without a case of its own.
        this.rl_download_wifi.setTag(this.sc_wifi);
        this.sc_wifi.setOnCheckedChangeListener(this);
        this.ll_home_page.setOnClickListener(this);
        this.homePage = this.browserSettings.getHomePage();
        // contains is used rather than equals, so any value holding one of the about: markers gets
        // its localized label; anything else is shown as the stored address.
        if (this.homePage.contains("about:home")) {
            this.tv_home_page.setText(getResources().getString(R.string.action_homepage));
        } else if (this.homePage.contains("about:blank")) {
            this.tv_home_page.setText(getResources().getString(R.string.action_blank));
        } else if (this.homePage.contains("about:bookmarks")) {
            this.tv_home_page.setText(getResources().getString(R.string.action_bookmarks));
        } else {
            this.tv_home_page.setText(this.homePage);
        }
        this.rl_ad_block.setOnClickListener(this);
        // The on/off text is set alongside the switch here because setAdBlockEnabled only runs on
        // later changes.
        if (this.browserSettings.isAdBlockEnabled()) {
            this.sc_ad_block.setChecked(true);
            this.tv_ad_block.setText(getResources().getString(R.string.on));
        } else {
            this.sc_ad_block.setChecked(false);
            this.tv_ad_block.setText(getResources().getString(R.string.off));
        }
        this.rl_ad_block.setTag(this.sc_ad_block);
        this.sc_ad_block.setOnCheckedChangeListener(this);
        this.rl_save_password.setOnClickListener(this);
        this.tb_save_password.setChecked(this.browserSettings.isSavePassword());
        this.rl_save_password.setTag(this.tb_save_password);
        this.tb_save_password.setOnCheckedChangeListener(this);
        // The three clear rows have no switch tag, so onClick reaches their own cases.
        this.rl_clear_cache.setOnClickListener(this);
        this.rl_clear_history.setOnClickListener(this);
        this.rl_clear_cookies.setOnClickListener(this);
        // isLog false only updates the label; for index 0 it shows the stored custom URL instead
        // of opening the input dialog.
        selectSearchEngine(this.browserSettings.getSearchEngineIndex(), false);
        this.rl_search_engine.setOnClickListener(this);
        this.tv_howto_download.setOnClickListener(this);
        // When the preference key checked here is absent, a warning icon is drawn at the end of
        // the prevent-file-lost row.
        if (!DefaultSharedPreferences.hasKey("SgyYkmgJ")) {
            ((VectorDrawableTextView) view.findViewById(R.id.prevent_file_lost)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
        }
        // These rows are looked up directly rather than bound, and all share the onClick dispatch
        // below.
        view.findViewById(R.id.modify_pin).setOnClickListener(this);
        view.findViewById(R.id.modify_email).setOnClickListener(this);
        view.findViewById(R.id.prevent_file_lost_layout).setOnClickListener(this);
        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.policy).setOnClickListener(this);
        view.findViewById(R.id.legal).setOnClickListener(this);
        this.fingerprintManager = FingerprintManagerCompat.from(MyApplication.getApplicationContext_());
        // Without fingerprint hardware the row and its divider keep their layout visibility and
        // fingerSwitch stays null.
        if (this.fingerprintManager.isHardwareDetected()) {
            boolean fingerprintOn = false;
            // The switch shows on only if the stored flag is true and at least one fingerprint is
            // enrolled, so a flag left on after all fingerprints were removed displays as off.
            if (SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("qmIoCeBW", false) && this.fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintOn = true;
            }
            View fingerRow = view.findViewById(R.id.finger_enable);
            // This row is not tagged with its switch; onClick toggles it through the finger_enable
            // case.
            fingerRow.setOnClickListener(this);
            this.fingerSwitch = fingerRow.findViewById(R.id.finger_enable_switch);
            this.fingerSwitch.setChecked(fingerprintOn);
            this.fingerSwitch.setOnCheckedChangeListener(this);
            fingerRow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.finger_enable_line).setVisibility(View.VISIBLE);
        }
        // A negative stored index means automatic; otherwise it indexes LANGUAGE_NAMES directly,
        // so a stored 0 shows the first name in that array.
        int languageIndex = SharedPrefrence.getLanguageIndex(MyApplication.getApplicationContext_());
        ((TextView) view.findViewById(R.id.language_tv_desc)).setText(languageIndex < 0 ? getString(R.string.auto) : UiConstants.LANGUAGE_NAMES[languageIndex]);
        // Assumes the host is an AppCompatActivity with a support action bar; the back arrow set
        // here is handled in onOptionsItemSelected.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        this.actionBar.setSubtitle(null);
        this.actionBar.setTitle(R.string.settings);
        // Needed so onOptionsItemSelected receives the home arrow click.
        setHasOptionsMenu(true);
        ((TextView) view.findViewById(R.id.version)).setText(getString(R.string.version, new Object[]{AppUtils.getVersionName(MyApplication.getApplicationContext_())}));
        // Kept until onDestroyView, which nulls it together with the bindings.
        this.rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        // Records the current screen name on the host class before the superclass resume runs.
        FileExplorerActivity.currentScreen = "Setting";
        super.onResume();
        // Fingerprints may have been removed while the screen was away; unchecking here fires
        // onCheckedChanged, which also writes false to the stored flag.
        if (this.fingerSwitch != null && this.fingerSwitch.isChecked() && this.fingerprintManager != null && !this.fingerprintManager.hasEnrolledFingerprints()) {
            this.fingerSwitch.setChecked(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds once and nulls the handle, so the check prevents a second unbind on a later
        // call.
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
        this.rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignores the item when the fragment is not attached and alive.
        if (!isAttachedAndAlive()) {
            return false;
        }
        // Reads as: the item is the home arrow and the fragment is not paused; only then is back
        // pressed. The superclass still receives the item afterwards.
        if (!(item.getItemId() != android.R.id.home || isPaused())) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (isAttachedAndAlive()) {
            // Rows tagged with a switch are handled generically: toggling fires onCheckedChanged,
            // which does the saving and logging.
            if (v.getTag() instanceof SwitchCompat) {
                ((SwitchCompat) v.getTag()).toggle();
                return;
            }
            switch (v.getId()) {
                case R.id.rl_search_engine:
                    LogEvents.logTypedEvent("Setting", "click search engine");
                    showSearchEngineDialog();
                    return;
                case R.id.tv_howto_download:
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                    LogEvents.logTypedEvent("Setting", "click how to download");
                    return;
                case R.id.modify_email:
                    // Opens EmailFragment in mode 3, handing it the currently saved PIN.
                    AppActivity.replaceFragment(this, EmailFragment.newInstance(3, PasswordFragment.getSavedPin()), true);
                    break;
                case R.id.modify_pin:
                    // Opens PasswordFragment in mode 1 through the same replaceFragment call as
                    // the email row.
                    AppActivity.replaceFragment(this, PasswordFragment.newInstance(1), true);
                    break;
                case R.id.rl_clear_cookies:
                    LogEvents.logTypedEvent("Setting", "clear cookies");
                    confirmClearCookies();
                    return;
                case R.id.rl_clear_history:
                    LogEvents.logTypedEvent("Setting", "clear history");
                    confirmClearHistory();
                    return;
                case R.id.ll_home_page:
                    LogEvents.logTypedEvent("Setting", "click home page");
                    // Users whose home page is bookmarks, or who already have the use-bookmark
                    // flag, get the four-choice dialog. The flag is saved on the first such visit,
                    // so later visits take this branch even after switching away from bookmarks;
                    // everyone else gets the three-choice dialog.
                    if (this.browserSettings.getHomePage().equals("about:bookmarks") || UserPrefs.getInstance(getActivity()).getUseBookmark()) {
                        if (!UserPrefs.getInstance(getActivity()).getUseBookmark()) {
                            UserPrefs.getInstance(getActivity()).setUseBookmark(true);
                            UserPrefs.getInstance(getActivity()).save(getActivity());
                        }
                        showHomePageDialog();
                        return;
                    }
                    showNewUserHomePageDialog();
                    return;
                case R.id.language:
                    LogEvents.logTypedEvent("Setting", "Language");
                    showLanguageDialog();
                    return;
                case R.id.prevent_file_lost_layout:
                    // Opens PreventLostFragment; the warning icon set in onCreateView points to
                    // this row.
                    AppActivity.replaceFragment(this, new PreventLostFragment(), true);
                    return;
                case R.id.policy:
                    LogEvents.logTypedEvent("Setting", "Policy");
                    // Policy mode 1 shows the policy through PolicyHelper on this screen; any
                    // other mode opens SettingWebViewActivity with content "Policy".
                    if (ServerConfigSharedPrefrence.getPolicyMode(getContext()) != 1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SettingWebViewActivity.class);
                        intent.putExtra("content", "Policy");
                        startActivity(intent);
                        return;
                    } else {
                        PolicyHelper.showPolicy(getContext(), getString(R.string.policy), -624595, -28594, "privacy@policy.example", "https://policy.example/privacypolicy_eu.html");
                        return;
                    }
                case R.id.rl_clear_cache:
                    LogEvents.logTypedEvent("Setting", "clear cache");
                    clearCache();
                    return;
                case R.id.help:
                    LogEvents.logTypedEvent("Setting", "Help");
                    // Help and Legal reuse SettingWebViewActivity, choosing the page through the
                    // "content" extra.
                    Intent helpIntent = new Intent();
                    helpIntent.setClass(getActivity(), SettingWebViewActivity.class);
                    helpIntent.putExtra("content", "Help");
                    startActivity(helpIntent);
                    return;
                case R.id.feedback:
                    LogEvents.logTypedEvent("Setting", "Feedback");
                    DialogUtils.showDefaultFeedbackDialog(getActivity());
                    return;
                case R.id.legal:
                    LogEvents.logTypedEvent("Setting", "Legal");
                    Intent legalIntent = new Intent();
                    legalIntent.setClass(getActivity(), SettingWebViewActivity.class);
                    legalIntent.putExtra("content", "Legal");
                    startActivity(legalIntent);
                    return;
                case R.id.finger_enable:
                    // fingerSwitch is non-null here, because this row only gets a click listener
                    // when the hardware check bound the switch.
                    this.fingerSwitch.toggle();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isAttachedAndAlive()) {
            // Each case runs on direct taps, on row toggles from onClick and on setChecked calls
            // made in code, so each saves whatever state it receives.
            switch (buttonView.getId()) {
                case R.id.finger_enable_switch:
                    // Logged as "Finger/On" or "Finger/Off".
                    String str = "Finger/";
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    sb.append(isChecked ? "On" : "Off");
                    LogEvents.logTypedEvent("Setting", sb.toString());
                    // The flag is stored before enrollment is checked, so switching on with no
                    // fingerprints stores true until the dialog below is cancelled.
                    SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).edit().putBoolean("qmIoCeBW", isChecked).apply();
                    // Switching on without an enrolled fingerprint offers to open the system
                    // settings so one can be added.
                    if (isChecked && this.fingerprintManager != null && !this.fingerprintManager.hasEnrolledFingerprints()) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.finger_detect_title).setMessage(R.string.finger_detect_desc).setPositiveButton(R.string.open_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (SettingFragment.this.isAttachedAndAlive()) {
                                    // Opens the security settings screen; when Build.BRAND matches
                                    // the brand checked here, the general settings action is used
                                    // instead.
                                    String str = "android.settings.SECURITY_SETTINGS";
                                    if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                                        str = "android.settings.SETTINGS";
                                    }
                                    Intent intent = new Intent(str);
                                    // The activity is put on ActivityLockTracker's ignore list
                                    // before leaving it and taken off again if no activity handles
                                    // the intent, so the entry only stays when the settings screen
                                    // really opened.
                                    ActivityLockTracker.getInstance().ignoreActivity(SettingFragment.this.getActivity());
                                    try {
                                        SettingFragment.this.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        ActivityLockTracker.getInstance().unignoreActivity(SettingFragment.this.getActivity());
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel rather than dismiss routes the negative button through
                                // the cancel listener below.
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Back press, outside tap and the negative button all end here and
                                // turn the switch off, which re-enters onCheckedChanged and stores
                                // false.
                                if (SettingFragment.this.isAttachedAndAlive() && SettingFragment.this.fingerSwitch != null) {
                                    SettingFragment.this.fingerSwitch.setChecked(false);
                                }
                            }
                        }).show();
                    }
                    break;
                case R.id.sc_ad_block:
                    LogEvents.logTypedEvent("Setting", "click ad block");
                    // Saves the flag and flips the on/off text.
                    setAdBlockEnabled(isChecked);
                    return;
                case R.id.sc_wifi:
                    LogEvents.logTypedEvent("Setting", "click download with wifi only");
                    // Saves the inverted mobile-data flag and posts a change event.
                    setWifiOnly(isChecked);
                    return;
                case R.id.tb_save_password:
                    LogEvents.logTypedEvent("Setting", "click save password");
                    setSavePassword(isChecked);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds a single-choice list with an automatic entry first and the fixed language names after
     * it. Picking a different entry stores it, reloads the locale and restarts the screen.
     */
    private void showLanguageDialog() {
        final int selectedIndex = SharedPrefrence.getLanguageIndex(getContext());
        // item 0 is the automatic (system) language, so stored indices are shifted by one
        int defaultLanguageIndex = selectedIndex + 1;
        // Room for the automatic entry plus every name.
        List<String> list = new ArrayList<>(UiConstants.LANGUAGE_NAMES.length + 1);
        // The automatic entry names the system language in that language, taken from the system
        // resources rather than from the app's own, possibly overridden, configuration.
        String displayLanguage = Resources.getSystem().getConfiguration().locale.getDisplayLanguage(Resources.getSystem().getConfiguration().locale);
        list.add(String.format(Locale.ENGLISH, "%s (%s)", getString(R.string.auto), displayLanguage));
        list.addAll(Arrays.asList(UiConstants.LANGUAGE_NAMES));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.change_language_title).setSingleChoiceItems(list.toArray(new String[list.size()]), defaultLanguageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Tapping the already selected item only closes the dialog. Otherwise the position
                // is shifted back by one, so position 0 stores -1 (automatic) and position 3
                // stores 2.
                if (defaultLanguageIndex != which) {
                    FragmentActivity activity = SettingFragment.this.getActivity();
                    SharedPrefrence.setLanguageIndex(activity, which - 1);
                    MyApplication.myApplication().loadLocale(MyApplication.getApplicationContext_());
                    // All tracked activities are finished before a fresh one starts, so every
                    // screen is rebuilt with the new locale.
                    ActivityLockTracker.getInstance().finishActivities();
                    SettingFragment.languageChanged = true;
                    // From a SimpleFragmentActivity the restart goes to MainActivity; any other
                    // host is restarted with its own class.
                    if (activity instanceof SimpleFragmentActivity) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    } else {
                        SettingFragment.this.startActivity(new Intent(activity, activity.getClass()));
                    }
                }
            }
        }).show();
    }

    private void setWifiOnly(boolean isChecked) {
        // Checked means wifi-only, stored as the inverse use-mobile-data flag; the preferences are
        // saved and then announced on the default EventBus so subscribers can react.
        UserPrefs.getInstance(getActivity()).setUseMobileData(!isChecked);
        UserPrefs.getInstance(getActivity()).save(getActivity());
        EventBus.getDefault().post(new WifiOnlyChangedEvent());
    }

    /**
     * Four-choice home page dialog including bookmarks; item positions must match
     * R.array.homepage.
     */
    private void showHomePageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle);
        builder.setTitle(R.string.home);
        this.homePage = this.browserSettings.getHomePage();
        int checkedItem;
        // Exact matches preselect items 0 to 2; any other value, such as a typed address,
        // preselects custom at 3.
        switch (this.homePage) {
            case "about:bookmarks":
                checkedItem = 2;
                break;
            case "about:blank":
                checkedItem = 1;
                break;
            case "about:home":
                checkedItem = 0;
                break;
            default:
                checkedItem = 3;
                break;
        }
        // Choices 0 to 2 are saved on tap; choice 3 leaves saving to the input dialog.
        builder.setSingleChoiceItems(R.array.homepage, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        SettingFragment.this.browserSettings.setHomePage("about:home");
                        SettingFragment.this.tv_home_page.setText(SettingFragment.this.getResources().getString(R.string.action_homepage));
                        return;
                    case 1:
                        SettingFragment.this.browserSettings.setHomePage("about:blank");
                        SettingFragment.this.tv_home_page.setText(SettingFragment.this.getResources().getString(R.string.action_blank));
                        return;
                    case 2:
                        SettingFragment.this.browserSettings.setHomePage("about:bookmarks");
                        SettingFragment.this.tv_home_page.setText(SettingFragment.this.getResources().getString(R.string.action_bookmarks));
                        return;
                    case 3:
                        SettingFragment.this.showCustomHomePageDialog();
                        return;
                    default:
                        return;
                }
            }
        });
        // A null listener makes OK just close the dialog, since the choice is already saved on
        // tap.
        builder.setPositiveButton(getResources().getString(R.string.action_ok), null);
        DialogHelper.showDialog(getActivity(), builder.show());
    }

    /**
     * Three-choice version without bookmarks; positions follow R.array.homepage_new_user, with
     * custom at 2.
     */
    private void showNewUserHomePageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle);
        builder.setTitle(R.string.home);
        this.homePage = this.browserSettings.getHomePage();
        int checkedItem;
        // Any value other than blank or home preselects custom at 2.
        if (this.homePage.equals("about:blank")) {
            checkedItem = 1;
        } else if (this.homePage.equals("about:home")) {
            checkedItem = 0;
        } else {
            checkedItem = 2;
        }
        builder.setSingleChoiceItems(R.array.homepage_new_user, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        SettingFragment.this.browserSettings.setHomePage("about:home");
                        SettingFragment.this.tv_home_page.setText(SettingFragment.this.getResources().getString(R.string.action_homepage));
                        return;
                    case 1:
                        SettingFragment.this.browserSettings.setHomePage("about:blank");
                        SettingFragment.this.tv_home_page.setText(SettingFragment.this.getResources().getString(R.string.action_blank));
                        return;
                    // Position 2 here is custom, unlike the four-choice dialog where it is
                    // bookmarks.
                    case 2:
                        SettingFragment.this.showCustomHomePageDialog();
                        return;
                    default:
                        return;
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.action_ok), null);
        DialogHelper.showDialog(getActivity(), builder.show());
    }

    public void showCustomHomePageDialog() {
        this.homePage = this.browserSettings.getHomePage();
        // Prefills the input with the current address, or with a fixed address when the current
        // value is one of the about: pages.
        String defaultText = this.homePage.startsWith("about:") ? "https://www.google.com" : this.homePage;
        DialogHelper.showInputDialog(getActivity(), R.string.title_custom_homepage, R.string.title_custom_homepage, defaultText, R.string.action_ok, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String text) {
                // The entered text is passed to setHomePage and shown in the label exactly as
                // typed.
                SettingFragment.this.browserSettings.setHomePage(text);
                SettingFragment.this.tv_home_page.setText(text);
            }
        });
    }

    private void setAdBlockEnabled(boolean isChecked) {
        // The label text is updated after saving so the screen matches the stored value.
        this.browserSettings.setAdBlockEnabled(isChecked);

        if (isChecked) {
            this.tv_ad_block.setText(getResources().getString(R.string.on));
        } else {
            this.tv_ad_block.setText(getResources().getString(R.string.off));
        }
    }

    private void setSavePassword(boolean isChecked) {
        this.browserSettings.setSavePassword(isChecked);
    }

    private void clearCache() {
        // A temporary WebView is built only to reach clearCache; true also removes disk files, and
        // the WebView cache is per application, so the in-app browser cache is cleared too. It is
        // destroyed right after.
        WebView webView = new WebView(getActivity());
        webView.clearCache(true);
        webView.destroy();
        CharDecoder.showToast(getActivity(), R.string.message_cache_cleared);
    }

    private void confirmClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle);
        builder.setTitle(getResources().getString(R.string.title_clear_history));
        DialogHelper.showDialog(getActivity(), builder.setMessage(getResources().getString(R.string.dialog_history)).setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing runs on the IO scheduler and the completion toast is shown on the main
                // scheduler.
                SettingFragment.this.createClearHistoryTask().subscribeOn(RxSchedulers.getIoScheduler()).observeOn(RxSchedulers.getMainScheduler()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        CharDecoder.showToast(SettingFragment.this.getActivity(), R.string.message_clear_history);
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.action_no), null).show());
    }

    /**
     * Builds the history-clearing task. When the fragment has no activity, the listener reports an
     * error through the emitter instead of clearing; otherwise it clears and reports success.
     */
    public InitTask createClearHistoryTask() {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                if (SettingFragment.this.getActivity() == null) {
                    emitter.onError(new RuntimeException("Activity was null in clearHistory"));
                    return;
                }
                BrowsingDataCleaner.clearHistory(SettingFragment.this.getActivity());
                emitter.onSuccess();
            }
        });
    }

    private void confirmClearCookies() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle);
        builder.setTitle(getResources().getString(R.string.title_clear_cookies));
        builder.setMessage(getResources().getString(R.string.dialog_cookies)).setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same scheduling as history clearing: work on IO, toast on main.
                SettingFragment.this.createClearCookiesTask().subscribeOn(RxSchedulers.getIoScheduler()).observeOn(RxSchedulers.getMainScheduler()).subscribe(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        CharDecoder.showToast(SettingFragment.this.getActivity(), R.string.message_cookies_cleared);
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.action_no), null).show();
    }

    /**
     * Same shape as createClearHistoryTask, but clears cookies through BrowsingDataCleaner.
     */
    public InitTask createClearCookiesTask() {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                if (SettingFragment.this.getActivity() == null) {
                    emitter.onError(new RuntimeException("Activity was null in clearCookies"));
                    return;
                }
                BrowsingDataCleaner.clearCookies(SettingFragment.this.getActivity());
                emitter.onSuccess();
            }
        });
    }

    private void showSearchEngineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle);
        builder.setTitle(getResources().getString(R.string.title_search_engine));
        // Positions here are the stored engine indices: 0 is the custom URL and 1 to 10 are the
        // fixed engines in the order selectSearchEngine handles them, so both lists must change
        // together.
        builder.setSingleChoiceItems(new CharSequence[]{getResources().getString(R.string.custom_url), "Google", "Ask", "Bing", "Yahoo", "StartPage", "StartPage (Mobile)", "DuckDuckGo (Privacy)", "DuckDuckGo Lite (Privacy)", "Baidu (Chinese)", "Yandex (Russian)"}, this.browserSettings.getSearchEngineIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The index is saved before the label update; for 0 the label waits for the custom
                // URL input.
                SettingFragment.this.browserSettings.setSearchEngineIndex(item);
                SettingFragment.this.selectSearchEngine(item, true);
            }
        });
        builder.setPositiveButton(R.string.action_ok, null);
        DialogHelper.showDialog(getActivity(), builder.show());
    }

    /**
     * Maps a stored engine index to its label. isLog true marks a user pick: it logs the event
     * and, for 0, opens the custom URL input instead of writing the label. Indices outside 0 to 10
     * leave the label as it was.
     */
    public void selectSearchEngine(int index, boolean isLog) {
        switch (index) {
            case 0:
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/custom url");
                    showCustomSearchEngineDialog();
                    return;
                }
                // At startup the custom label reads as the custom URL string, a colon and space,
                // then the stored URL.
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.custom_url));
                sb.append(": ");
                sb.append(this.browserSettings.getCustomSearchEngine());
                this.tv_search_engine.setText(sb.toString());
                return;
            case 1:
                this.tv_search_engine.setText("Google");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/google");
                    return;
                }
                return;
            case 2:
                this.tv_search_engine.setText("Ask");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/ask");
                    return;
                }
                return;
            case 3:
                this.tv_search_engine.setText("Bing");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/bing");
                    return;
                }
                return;
            case 4:
                this.tv_search_engine.setText("Yahoo");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/yahoo");
                    return;
                }
                return;
            case 5:
                this.tv_search_engine.setText("StartPage");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/startPage");
                    return;
                }
                return;
            case 6:
                this.tv_search_engine.setText("StartPage (Mobile)");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/startPage (Mobile)");
                    return;
                }
                return;
            case 7:
                this.tv_search_engine.setText("DuckDuckGo");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/DuckDuckGo");
                    return;
                }
                return;
            case 8:
                this.tv_search_engine.setText("DuckDuckGo Lite");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/DuckDuckGo lite");
                    return;
                }
                return;
            case 9:
                this.tv_search_engine.setText("Baidu");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/baidu");
                    return;
                }
                return;
            case 10:
                this.tv_search_engine.setText("Yandex");
                if (isLog) {
                    LogEvents.logTypedEvent("Setting", "searchEngine/yandex");
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void showCustomSearchEngineDialog() {
        // Prefilled with the stored custom URL; the entered text is saved and the label rebuilt in
        // the same format as the index 0 case of selectSearchEngine.
        DialogHelper.showInputDialog(getActivity(), R.string.custom_url, R.string.custom_url, this.browserSettings.getCustomSearchEngine(), R.string.action_ok, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String text) {
                SettingFragment.this.browserSettings.setCustomSearchEngine(text);
                StringBuilder sb = new StringBuilder();
                sb.append(SettingFragment.this.getActivity().getString(R.string.custom_url));
                sb.append(": ");
                sb.append(text);
                SettingFragment.this.tv_search_engine.setText(sb.toString());
            }
        });
    }
}
