/*
 * Shows the host BrowserActivity's open tabs in a single-choice list and routes user actions back
 * to that activity: a tap shows a tab and hides the list, a long press closes it, and the new-tab
 * button opens one. Titles live in a list that the adapter wraps, so refresh rewrites that list in
 * place and notifies the adapter. The fragment does not watch the tabs itself; the host has to
 * call refresh after they change.
 */
package browser.videodownloader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.view.WebViewBrowser;

import defaults.downloader.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The browser's tab list: tap a tab to show it, long-press to close it, or open a new one. Its
 * settings field is filled through the app component (see TabsFragmentMemberInjector) before the
 * fragment is created.
 */
public class TabsFragment extends Fragment {
    @Inject
    BrowserSettings settings;

    private ArrayAdapter<String> adapter;
    private final List<String> titles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate so settings is already set when the base fragment's
        // creation work runs.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        ListView list = view.findViewById(R.id.tab_list);
        // The adapter wraps titles itself rather than a copy, which is why refresh edits that list
        // instead of replacing it.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1, titles);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                host().showTabAt(position);
                host().showTabs(false);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                host().closeTabAt(position);
                return true;
            }
        });
        view.findViewById(R.id.new_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host().openNewTab();
            }
        });
        refresh();
        return view;
    }

    /**
     * Casts the attached activity; throws if the fragment is detached (requireActivity) or is
     * hosted by anything other than BrowserActivity.
     */
    private BrowserActivity host() {
        return (BrowserActivity) requireActivity();
    }

    /**
     * Lists the open tabs by title (the URL while there is none) and marks the shown one.
     */
    public void refresh() {
        // Skips a call made before onCreateView built the adapter or after the fragment left its
        // activity, since host() would throw then.
        if (adapter == null || !isAdded()) {
            return;
        }
        titles.clear();
        for (WebViewBrowser tab : host().getTabHolder().getTabs()) {
            String title = tab.getTitle();
            titles.add(title == null || title.isEmpty() ? String.valueOf(tab.getUrl()) : title);
        }
        adapter.notifyDataSetChanged();
        // The ListView keeps its own checked position, so the current index is set again after
        // each rebuild.
        if (getView() != null) {
            ((ListView) getView().findViewById(R.id.tab_list)).setItemChecked(host().getTabHolder().getCurrentIndex(), true);
        }
    }
}
