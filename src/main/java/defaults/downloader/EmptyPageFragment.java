/*
 * A placeholder pager page that only inflates a fixed layout. Its factory stores the page index in
 * the arguments, and onCreate turns on options-menu callbacks.
 */
package defaults.downloader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import vault.videolocker.galleryvault.R;

public class EmptyPageFragment extends Fragment {

    public static EmptyPageFragment newInstance(int index) {
        EmptyPageFragment nullPageFragment = new EmptyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        nullPageFragment.setArguments(bundle);
        return nullPageFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here; the fragment system attaches the
        // returned view to its container.
        View inflateview = inflater.inflate(R.layout.fragment_null, null);
        return inflateview;
    }
}
