/*
 * Binds a list of finished DownloadInfo records to rows and handles taps on them. Each bind reads
 * the fragment's current mode. In edit mode the checkbox shows, and a row tap flips isSelected,
 * refreshes the fragment's toolbar and redraws. Outside edit mode the view button is shown, and it
 * calls DownloadHelper.startDownload with that row's record. The list is the caller's own, so
 * selection flags set here are visible to the fragment.
 */
package defaults.downloader.download;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import defaults.downloader.FinishedFragment;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

/**
 * Rows of FinishedFragment: type icon, file name and size of each finished download. In edit mode
 * a row tap ticks it (isSelected is the tick, rows of file type 1000 can't be ticked); otherwise
 * "view" opens the file's preview.
 */
public class FinishedListAdapter extends BaseAdapter {

    private final FinishedFragment fragment;
    private final ArrayList<DownloadInfo> items;

    public FinishedListAdapter(FinishedFragment fragment, ArrayList<DownloadInfo> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    private class FinishedViewHolder {
        TextView fileName;
        ImageView typeIcon;
        TextView sizeText;
        CheckBox checkBox;
        TextView viewButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FinishedViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the ListView does not apply the layout parameters of
            // the row's root.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_download_drawer, null);
            holder = new FinishedViewHolder();
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.flag);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.viewButton = (TextView) convertView.findViewById(R.id.view);
            // The downloaded and re-download views of the shared row layout are hidden only when a
            // new row is inflated; recycled rows keep that hidden state.
            convertView.findViewById(R.id.downloaded).setVisibility(View.GONE);
            convertView.findViewById(R.id.re_download).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (FinishedViewHolder) convertView.getTag();
        }
        final DownloadInfo info = items.get(position);
        holder.fileName.setText(info.checkFileName());
        holder.sizeText.setText(Formatter.formatFileSize(fragment.getActivity(), info.getFileSize()));
        // Type 3 gets the image icon; every other type, including unknown ones, gets the movie
        // icon.
        holder.typeIcon.setImageResource(info.getFileType() == 3 ? R.drawable.ic_image_black_24dp : R.drawable.ic_movie_black_24dp);
        boolean edit = fragment.editMode == fragment.modeEdit;
        // Rows of type 1000 show no checkbox even in edit mode, matching the check in the tap
        // handler below.
        holder.checkBox.setVisibility(edit && info.getFileType() != 1000 ? View.VISIBLE : View.GONE);
        // The checked state is set on every bind, because a recycled row still carries the tick of
        // the record it showed before.
        holder.checkBox.setChecked(info.isSelected());
        holder.viewButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        // Both listeners are replaced on every bind so that a recycled row acts on its current
        // record.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadHelper.startDownload(fragment.getActivity(), info);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.editMode == fragment.modeEdit && info.getFileType() != 1000) {
                    info.setSelected(!info.isSelected());
                    // The toolbar is refreshed before the redraw, and true is passed on every tap,
                    // whether the row was ticked or unticked.
                    fragment.updateToolbar(true);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
}
