/*
 * Builds a file browser inside an AlertDialog: loadDirectory fills files from one folder, or from
 * the cached storage roots, and the adapter draws that list with an up row first. A tap either
 * reloads the list for a folder or hands a subtitle path to the listener and dismisses. Opening
 * pauses the player and records whether it was playing; dismissing resumes it only in that case.
 * The constructor must run initViews before loadDirectory, because loading writes to pathView and
 * listView.
 */
package vault.videolocker.galleryvault.subtitle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.inplayer.widget.PlaybackControl;

import defaults.LogEvents;
import defaults.filehider.StorageUtils;
import defaults.filehider.MediaFileUtils;
import defaults.filehider.DisplayUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Dialog that browses folders and lists only .srt, .smi and .ass files. Tapping a folder opens it.
 * Tapping a file passes its path to the listener and closes the dialog.
 */
public class SubtitleSelectorDialog implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener{

	/**
	 * Case-insensitive, so b.srt sorts between A and C.
	 */
	private static final Comparator<FileEntry> nameComparator = new Comparator<SubtitleSelectorDialog.FileEntry>() {
		@Override
		public int compare(FileEntry lhs, FileEntry rhs) {
			return lhs.name.compareToIgnoreCase(rhs.name);
		}
	};
	
	private SubtitleAdapter adapter;
	private Context context;
	/**
	 * The list shown by the adapter; onItemClick indexes into it by position, so it must match the
	 * adapter's items.
	 */
	private List<FileEntry> files;
	/**
	 * Built on first need and reused for the life of this dialog; the adapter only ever gets a
	 * copy.
	 */
	private List<FileEntry> storageRoots;
	private View rootView;
	private ListView listView;
	private TextView pathView;
	private Dialog dialog;
	/**
	 * True only if the player was playing when the dialog opened; stays false when there is no
	 * player.
	 */
	private boolean wasPlayingOnOpen;
	private SubtitleSelectedListener listener;
	private PlaybackControl player;
	
	/**
	 * The constructor builds the listing first, so the dialog already shows the list when it
	 * opens.
	 */
	public static void show(Context context, String path, SubtitleSelectedListener listener, PlaybackControl player) {
		new SubtitleSelectorDialog(context, path, listener, player).showDialog();
	}
	
	private SubtitleSelectorDialog(Context context, String path, SubtitleSelectedListener listener, PlaybackControl player) {
		this.context = context;
		this.listener = listener;
		this.player = player;
		initViews();
		// A path that does not exist falls back to the vault directory.
		if(!MediaFileUtils.fileExists(path))
			path = MediaFileUtils.getVaultDirectory();
		loadDirectory(path);
	}
	
	private void showDialog() {
		if(player != null) {
			// Records pauseIfPlaying() at open time. onDismiss uses it to decide whether to call
			// resumePlayback(0).
			wasPlayingOnOpen = player.pauseIfPlaying();
		}
        // show() returns the dialog already visible, so the window size below is applied after it
        // is on screen.
        dialog = new AlertDialog.Builder(context)
        .setView(rootView)
        .setOnDismissListener(this)
        .show();

        Point dimen = DisplayUtils.getScreenSize(context);
		// Height is 95% of the shorter screen side, so on a 1080x1920 screen the dialog is 1026
		// pixels tall in either orientation; width wraps the content.
		if (dialog.getWindow() != null)
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(Math.min(dimen.x, dimen.y) * 0.95f));
	}
	
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.subtitle_selector, null);
		listView = rootView.findViewById(android.R.id.list);
		pathView = rootView.findViewById(R.id.mPath);
		listView.setOnItemClickListener(this);
	}
	
	private void loadDirectory(String path) {
		// A null path leaves the list and header unchanged.
		if (path != null) {
			File fileDirectory = new File(path);
			// A file path opens its parent folder instead.
			if (!fileDirectory.isDirectory())
				fileDirectory = fileDirectory.getParentFile();
			// The filesystem root, or a folder that is missing or unreadable, shows the list of
			// storage roots instead.
			if (fileDirectory == null || fileDirectory.getAbsolutePath().equals("/") || !fileDirectory.canRead() || !fileDirectory.exists() || !fileDirectory.isDirectory()) {
				// Roots are built once and reused for this selector. The internal entry always
				// comes first, followed by each listed storage directory that exists. The +1 in
				// the capacity makes room for the internal entry.
				if (storageRoots == null) {
					List<String> storageDirectories = StorageUtils.getStorageDirectories();
					storageRoots = new ArrayList<FileEntry>(storageDirectories.size() + 1);
					FileEntry entry = new FileEntry();
					entry.name = MyApplication.getApplicationContext_().getString(R.string.internal_sd);
					// The internal entry has a fixed label and path and is added without an
					// existence check.
					entry.path = StorageUtils.internalSdPath;
					storageRoots.add(entry);
					for (String path2 : storageDirectories) {
						if (path2 != null) {
							File dir = new File(path2);
							if (dir.exists()) {
								entry = new FileEntry();
								entry.name = dir.getName();
								entry.path = dir.getAbsolutePath();
								storageRoots.add(entry);
							}
						}
					}
				}
				// Copied so that a later files.clear() cannot empty the cached roots.
				files = new ArrayList<FileEntry>(storageRoots);
				// While roots are listed, the header shows a fixed label instead of a path and
				// there is no up row.
				pathView.setText(R.string.directories);
			} 
			else {
				// The existing list is cleared in place; it is the list the adapter already holds,
				// so no new adapter is needed.
				if (files == null)
					files = new ArrayList<FileEntry>();
				else
					files.clear();
				
				pathView.setText(fileDirectory.getAbsolutePath());
				
				FileEntry fileEntry;
				// The directory test comes first, so a folder named like a subtitle file still
				// counts as a folder.
				File[] childFiles = fileDirectory.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if(file == null)
							return false;
						if(file.isDirectory())
							return true;
						// Lower-cased with a fixed locale so the extension test does not depend on
						// the device language.
						String fileName = file.getName().toLowerCase(Locale.ENGLISH);
						// Movie.SRT becomes movie.srt and is kept, while movie.sub is dropped.
						return fileName.endsWith(".srt") || fileName.endsWith(".smi") || fileName.endsWith(".ass");
					}
				});
				
				// listFiles returns null on failure. The folder then shows only the up entry.
				if (childFiles != null) {
					for (File f : childFiles) {
						fileEntry = new FileEntry();
						fileEntry.name = f.getName();
						fileEntry.path = f.getAbsolutePath();
						// Anything here that is not a directory must be a subtitle file, since the
						// filter let nothing else through.
						fileEntry.isFile = !f.isDirectory();
						files.add(fileEntry);
					}
				}
				// Folders and files are mixed and sorted by name, ignoring case. Sorting happens
				// before the up entry is added, so that entry stays at index 0.
				Collections.sort(files, nameComparator);
				
				File parentDirectory = fileDirectory.getParentFile();
				// A direct child of / still gets an up row to /, and tapping it shows the storage
				// roots, because / is redirected there.
				if (parentDirectory != null) {
					fileEntry = new FileEntry();
					// A null name marks the up row. The adapter draws it with the folder_up label
					// and the return icon.
					fileEntry.name = null;
					fileEntry.path = parentDirectory.getAbsolutePath();
					files.add(0, fileEntry);
				}
			}
			
			// The first load creates the adapter; later loads only swap its items, and onItemClick
			// sets the adapter again so the list rereads them.
			if (adapter == null) {
				adapter = new SubtitleAdapter(context, files);
				listView.setAdapter(adapter);
			} else
				adapter.items = files;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map straight into files because the list has no header views.
		FileEntry entry = files.get(position);
		
		if(entry.isFile) {
			// Without a listener, tapping a file does nothing and the dialog stays open.
			if(listener != null) {
				// The listener runs before dismiss, so it gets the path while the player is still
				// paused.
				listener.onSubtitleSelected(entry.path);
				if(dialog != null) {
					dialog.dismiss();
				}

				LogEvents.logTypedEvent("Subtitle", "OpenFrom/Ok");
			}
		}
		else {
			loadDirectory(entry.path);
			// Swapping items sends no change notice, so setting the same adapter again is what
			// makes the list redraw.
			if(adapter != null)
				listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	    // A player that was already paused when the dialog opened stays paused after it closes.
	    if(wasPlayingOnOpen && player != null) {
	    	player.resumePlayback(0);
	    }
	}
	
	public interface SubtitleSelectedListener {
		void onSubtitleSelected(String path);
	}
	
	/**
	 * One row: a null name marks the up row, and isFile separates subtitle files from folders, so
	 * it is false for roots and the up row.
	 */
	private static class FileEntry {
		public String name;
		public String path;
		public boolean isFile;
	}

	private static class SubtitleAdapter extends BaseAdapter {
		/**
		 * Public so loadDirectory can swap the list without building a new adapter.
		 */
		public List<FileEntry> items;
		private LayoutInflater inflater;
		
	    private class ViewHolder {
	        TextView nameView;
	        ImageView iconView;
	    }
		
		public SubtitleAdapter(Context context, List<FileEntry> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position).name;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so both branches below set text, color
			// and icon to overwrite whatever the old row showed.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.subtitle_selector_item, parent, false);
				holder = new ViewHolder();
				
				holder.nameView = convertView.findViewById(R.id.text);
				holder.iconView = convertView.findViewById(R.id.icon);
				
				convertView.setTag(holder);
			} else {
		        holder = (ViewHolder) convertView.getTag();
		    }
			
			FileEntry entry = items.get(position);
			if (entry.name == null) {
				holder.nameView.setText(R.string.folder_up);
				holder.nameView.setTextColor(0xff0dac08);
				holder.iconView.setImageResource(R.drawable.ic_return_parent);
			} else {
				holder.nameView.setText(entry.name);
				// ARGB colors: the up row is opaque green, and other rows are white with alpha
				// 0xcc, 204 of 255, about 80%.
				holder.nameView.setTextColor(0xccffffff);
				holder.iconView.setImageResource(entry.isFile ? R.drawable.ic_srt_file : R.drawable.ic_subtitle_folder);
			}

			return convertView;
		}
	}
}
