/*
 * RecyclerView adapter that shows a list of path strings, one text view each. A tap on an entry
 * reports its position to the listener set through setOnPathClickListener; until one is set, taps
 * are ignored.
 */
package defaults.downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

public class FolderPathAdapter extends RecyclerView.Adapter<FolderPathAdapter.PathViewHolder> {
    private Context context;
    private ArrayList<String> folderPaths;
    /**
     * Can be set or replaced at any time; the click handlers read it when a tap happens, not when
     * the row was bound.
     */
    OnPathClickListener listener;

    public FolderPathAdapter(Context context, ArrayList<String> folderPaths) {
        this.context = context;
        this.folderPaths = folderPaths;
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PathViewHolder(LayoutInflater.from(context).inflate(R.layout.folder_path_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PathViewHolder pathViewHolder, int i) {
        pathViewHolder.pathView.setText(folderPaths.get(i));
        // A new click handler is attached on every bind, capturing the position the row was bound
        // at.
        pathViewHolder.pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is set do nothing.
                if (listener != null) {
                    listener.onPathClick(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderPaths.size();
    }

    public void setOnPathClickListener(OnPathClickListener onPathClickListener) {
        this.listener = onPathClickListener;
    }


    public class PathViewHolder extends RecyclerView.ViewHolder {
        public TextView pathView;

        public PathViewHolder(View view) {
            super(view);
            pathView = (TextView) view.findViewById(R.id.tv_path_item);
        }
    }

    /**
     * Receives the list index of the tapped path, as given at bind time.
     */
    public interface OnPathClickListener {
        void onPathClick(int i);
    }
}
