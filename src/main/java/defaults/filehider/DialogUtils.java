/*
 * Static helpers that build three dialogs: a feedback form, a notice for an unsupported device or
 * build, and a single-choice folder picker. The feedback form keeps its submit button disabled
 * until text is typed, and it reports every way out through one cancel callback. The unsupported
 * notice logs device and build flags, and every path out of it finishes the calling activity,
 * either directly or through the feedback form it can open. In the folder picker, one adapter
 * draws the rows, tracks the checked radio button and handles the OK click. The adapter keeps the
 * selected row in shared state so the OK handler can report that folder's bucket id.
 */
package defaults.filehider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import defaults.LogEvents;

import java.util.List;
import java.util.TreeMap;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.content.MediaTaskController;
import vault.videolocker.galleryvault.content.FolderInfo;

public class DialogUtils {
    /**
     * Supplies extra text that is sent along with feedback; showUnsupportedDialog uses it to pass
     * on its message text.
     */
    public interface TextProvider {
        String getText();
    }

    /**
     * Receives a bucket id. The id comes either from an existing folder confirmed with OK, or from
     * the id that the folder-name dialog returns for a new folder.
     */
    public interface FolderSelectListener {
        void onFolderSelected(int bucketId);
    }

    /**
     * Inflates with no parent view. After any exception it runs the same inflation once more, and
     * it returns null only if both attempts throw.
     */
    public static View inflateSafe(Context context, int layoutId) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(layoutId, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                view = LayoutInflater.from(context).inflate(layoutId, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Position 0 is a create-folder row, and positions 1 to n map to folders 0 to n-1. Rows draw
     * their own RadioButtons, and this adapter keeps only one of them checked.
     */
    private static class FolderListAdapter extends BaseAdapter implements
            DialogInterface.OnClickListener, View.OnClickListener,
            RadioButton.OnCheckedChangeListener {
        private List<FolderInfo> folders;
        private Context context;
        /**
         * The radio button checked last, kept so it can be unchecked when another row is chosen.
         */
        private CompoundButton checkedBox;
        /**
         * An adapter position, not a folder index. It is -1 until a row is checked, and it never
         * becomes 0 because the create row has no radio button.
         */
        private int selectedPosition = -1;
        private Button okButton;
        public FolderSelectListener listener;
        private boolean isMove = false;
        /**
         * Assigned by showFolderPicker after show(), so it is null until then; it is used to close
         * the picker once a new folder is saved.
         */
        public Dialog dialog;

        private FolderListAdapter(Context context, List<FolderInfo> folders,
                                  FolderSelectListener listener, boolean isMove) {
            this.listener = listener;
            this.folders = folders;
            this.context = context;
            this.isMove = isMove;
        }

        /**
         * OK starts disabled, and onCheckedChanged enables it on the first selection.
         */
        public void setOkButton(Button bt) {
            okButton = bt;
            if(okButton != null) {
                okButton.setEnabled(false);
            }
        }

        @Override
        public int getCount() {
            // One extra row for the create entry, so an empty folder list still shows one row.
            return folders.size() + 1;
        }

        @Override
        public FolderInfo getItem(int position) {
            // For example, position 3 returns folders.get(2); position 0 returns null.
            return position == 0 ? null : folders.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View v = convertView;
            if(viewType == 0) {
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.item_folder_dialog_create, parent, false);
                }
                // A null tag is how onClick recognises the create row.
                v.setTag(null);
                v.setOnClickListener(this);
            } else {
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.item_folder_dialog, parent, false);
                }
                TextView name = v.findViewById(R.id.name);
                TextView desc = v.findViewById(R.id.size);
                FolderInfo folderInfo = getItem(position);
                name.setText(folderInfo.name);
                desc.setText(String.valueOf(folderInfo.getFileCount()));
                RadioButton radioButton = v.findViewById(R.id.radio);
                // Detach the listener before setChecked, so rebinding a recycled view does not
                // fire onCheckedChanged and change the selection.
                radioButton.setOnCheckedChangeListener(null);
                radioButton.setChecked(position == selectedPosition);
                radioButton.setOnCheckedChangeListener(this);
                // onCheckedChanged reads this position tag. The row's tag holds the RadioButton,
                // so a tap anywhere on the row checks it.
                radioButton.setTag(position);
                v.setTag(radioButton);
                v.setOnClickListener(this);
            }
            return v;
        }

        /**
         * Only check events count. Unchecking the previous box calls this again with checked
         * false, and that call is ignored. The identity test stops the box that was just checked
         * from unchecking itself.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if(compoundButton.getTag() instanceof Integer) {
                if(checked) {
                    selectedPosition = (Integer) compoundButton.getTag();
                    if (checkedBox != null && checkedBox != compoundButton) {
                        checkedBox.setChecked(false);
                    }
                    checkedBox = compoundButton;
                    if (okButton != null) {
                        okButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // selectedPosition > 0 rules out both no selection (-1) and the create row. For
            // example, choosing the second folder stores 2 and reports folders.get(1)'s bucket id.
            if(which == DialogInterface.BUTTON_POSITIVE && selectedPosition > 0) {
                listener.onFolderSelected(getItem(selectedPosition).getBucketId());
            }
        }

        @Override
        public void onClick(View v) {
            // Create row when the tag is null; otherwise the tag is the row's RadioButton.
            if(v.getTag() == null) {
                showCreateFolderDialog();
            } else {
                ((RadioButton) v.getTag()).setChecked(true);
            }
        }

        /**
         * The folder id returned by the folder-name dialog is passed straight to onFolderSelected,
         * and the picker closes. Negative ids are ignored.
         */
        private void showCreateFolderDialog() {
            // isMove chooses between the move and save strings for the folder-name dialog.
            MediaFileManager.showFolderNameDialog(context, null, isMove ? R.string.move : R.string.save, new MediaTaskController.IndexCallback() {
                @Override
                public void onFolderSaved(int folderId) {
                    if(folderId >= 0) {
                        listener.onFolderSelected(folderId);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Submit sends the typed text, the provider's text if there is one, and a subject prefixed
     * with the text length in parentheses; for example, "hello" gives "(5)" followed by the
     * subject string. Both buttons dismiss the dialog and then call onCancelListener, so the
     * caller gets the same callback for submit, not now and back.
     */
    public static void showFeedbackDialog(final Activity activity, boolean darkTheme, final TextProvider textProvider, final DialogInterface.OnCancelListener onCancelListener) {
        View view = inflateSafe(activity, R.layout.dialog_feedback);
        final EditText editText = view.findViewById(R.id.suggest_feedback_et);
        if(darkTheme) {
            editText.setTextColor(Color.WHITE);
            // Semi-transparent white hint for dark backgrounds.
            editText.setHintTextColor(0x42FFFFFF);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view).setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String feedbackText = editText.getText().toString();
                CloseUtils.sendFeedback(activity, feedbackText,
                        textProvider != null ? textProvider.getText() : null,
                        "(" + feedbackText.length() + ")" + activity.getResources().getString(R.string.feedback_subject_hider));
                dialog.dismiss();
                if (onCancelListener != null)
                    onCancelListener.onCancel(dialog);
            }
        }).setNegativeButton(R.string.feedback_not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (onCancelListener != null)
                    onCancelListener.onCancel(dialog);
            }
        });
        // The button exists only after show(), so it is fetched and disabled here. The watcher
        // below re-enables it whenever the field is non-empty.
        AlertDialog alertDialog = builder.show();
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A back press or outside-touch cancel reaches the same listener the buttons call.
        if (onCancelListener != null)
            alertDialog.setOnCancelListener(onCancelListener);
    }

    public static void showDefaultFeedbackDialog(Activity activity) {
        showFeedbackDialog(activity, false, null, null);
    }

    /**
     * Logs four flags, then picks one of two dialogs. The paths out of either dialog end by
     * finishing the activity unless it is already finishing.
     */
    public static void showUnsupportedDialog(final Activity activity, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        boolean isX86Device = AppUtils.isX86Device();
        boolean isX86Build = AppUtils.hasX86VersionName();
        Context context = MyApplication.getApplicationContext_();
        boolean hasGooglePlayService = CloseUtils.isGooglePlayAvailable(context);
        boolean isInstalledFromGPL = AppUtils.isInstalledFromPlayStore();
        // The four flags are logged as strings under fixed keys in one event.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("iVWum9Ua5B", String.valueOf(hasGooglePlayService));
        map.put("rJt3BHcUol", String.valueOf(isInstalledFromGPL));
        map.put("IaZVv3716J", String.valueOf(isX86Device));
        map.put("dYwOsCC8I0", String.valueOf(isX86Build));
        LogEvents.logParamsEvent("UnSupportDialog", map);
        DialogInterface.OnDismissListener onDismissListener  = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!activity.isFinishing())
                    activity.finish();
            }
        };
        // Taken when the two x86 checks disagree.
        if(isX86Device != isX86Build) {
            builder.setTitle(R.string.not_support).setMessage(R.string.wrong_app_version);
            // Offered only when Play services are available and isInstalledFromPlayStore is false.
            // This branch returns early, so it gets no feedback button.
            if(hasGooglePlayService && !isInstalledFromGPL) {
                builder.setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloseUtils.openPlayStore(activity, AppUtils.getPackageName(MyApplication.getApplicationContext_()), null);
                    }
                }).setNegativeButton(R.string.cancel, null).setOnDismissListener(onDismissListener).show();
                return;
            }
        } else {
            builder.setMessage(R.string.not_support);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel rather than dismiss, so the OnCancelListener below finishes the activity.
                dialog.cancel();
            }
        }).setNegativeButton(R.string.feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss does not fire the cancel listener, so the activity stays open for the
                // feedback form. That form finishes the activity through its own cancel callback.
                dialog.dismiss();
                if(!activity.isFinishing()) {
                    // Dark-theme colours, with the unsupported message passed as the extra text.
                    DialogUtils.showFeedbackDialog(activity, true, new TextProvider() {
                        @Override
                        public String getText() {
                            return text;
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(!activity.isFinishing())
                                activity.finish();
                        }
                    });
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(!activity.isFinishing())
                    activity.finish();
            }
        }).show();
    }

    /**
     * Shows nothing when folders is null. The ListView is given -1 and a null listener, because
     * the adapter tracks the selection and is itself the OK handler.
     */
    public static void showFolderPicker(Context context, List<FolderInfo> folders, boolean isMove, final FolderSelectListener listener) {
        if(folders != null) {
            FolderListAdapter adapter = new FolderListAdapter(context, folders, listener, isMove);
            Dialog dialog = new AlertDialog.Builder(context, R.style.MyAlertStyle).setSingleChoiceItems(adapter, -1, null).
                    setTitle(R.string.select_folder).setPositiveButton(R.string.ok, adapter).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }).show();
            // Both steps need the dialog to be shown: the adapter uses it to close the picker
            // after a folder is created, and the OK button exists only after show().
            adapter.dialog = dialog;
            adapter.setOkButton(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }
}
