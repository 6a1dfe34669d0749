/*
 * A FileListFragment subclass that adds only its own factory. It stores the folder under "folder",
 * the key FileListFragment reads in onCreate, so it inherits all of the grid and select-mode
 * behaviour.
 */
package vault.videolocker.galleryvault.fragments;

import android.os.Bundle;

import vault.videolocker.galleryvault.content.FolderInfo;

/**
 * Shows one vault folder (SimpleFragmentActivity uses it for the Download folder): the same file
 * grid as FileListFragment. The folder travels in the arguments under ARG_FOLDER.
 */
public class DownloadFolderFragment extends FileListFragment {

    public static final String ARG_FOLDER = "folder";

    public static DownloadFolderFragment newInstance(FolderInfo folder) {
        DownloadFolderFragment fragment = new DownloadFolderFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FOLDER, folder);
        fragment.setArguments(args);
        return fragment;
    }
}
