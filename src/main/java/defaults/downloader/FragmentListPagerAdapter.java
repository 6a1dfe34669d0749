/*
 * Serves a ViewPager one page per fragment, in list order, from the list passed in.
 */
package defaults.downloader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are rebuilt from the current list.
        return POSITION_NONE;
    }
}
