/*
 * Adapter for an AdapterView that shows one text row per folder name. It keeps the list it was
 * given, not a copy, so the rows reflect that list's current contents whenever views are rebuilt.
 */
package defaults.downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

public class FolderListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> folderNames;

    public FolderListAdapter(Context context, ArrayList<String> folderNames) {
        this.context = context;
        this.folderNames = folderNames;
    }

    @Override
    public int getCount() {
        return folderNames.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as the item, not the folder name; the name has to be read
        // from the list by index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderItemHolder folderItemHolder;
        // A recycled row without a holder tag is treated like a new row, so the tag is always a
        // FolderItemHolder once the row reaches the else branch.
        if (view == null || view.getTag() == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_folder, null);
            folderItemHolder = new FolderItemHolder();
            folderItemHolder.nameView = (TextView) view.findViewById(R.id.tv_folder_name);
            // Keeping the holder in the tag lets later reuses skip findViewById.
            view.setTag(folderItemHolder);

        } else {
            folderItemHolder = (FolderItemHolder) view.getTag();
        }
        folderItemHolder.nameView.setText(folderNames.get(i));

        return view;
    }

    private class FolderItemHolder {
        public TextView nameView;
    }
}
