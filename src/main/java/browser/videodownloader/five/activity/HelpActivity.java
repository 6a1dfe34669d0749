/*
 * Presents a four-page help guide in a swipeable pager. Each page fragment is created with its
 * index and is given the same index and the shared pager. Pressing back closes the guide and logs
 * a guide event.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import browser.videodownloader.five.view.MyViewPager;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.FragmentListPagerAdapter;
import defaults.downloader.HelpPageFragment;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

public class HelpActivity extends AppCompatActivity {
    public MyViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        viewPager = findViewById(R.id.viewpager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Each page is built with its index and then given that index again along with the pager
        // it lives in.
        HelpPageFragment fragment = HelpPageFragment.newInstance(0);
        fragment.setPageConfig(0, viewPager);
        fragments.add(fragment);
        fragment = HelpPageFragment.newInstance(1);
        fragment.setPageConfig(1, viewPager);
        fragments.add(fragment);
        fragment = HelpPageFragment.newInstance(2);
        fragment.setPageConfig(2, viewPager);
        fragments.add(fragment);
        fragment = HelpPageFragment.newInstance(3);
        fragment.setPageConfig(3, viewPager);
        fragments.add(fragment);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        // Swiping between pages is turned on explicitly on this custom pager.
        viewPager.setEnableScroll(true);
        // Keeps up to two pages on each side of the current one alive, so with four pages all stay
        // loaded from the second page on.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the default back handling has begun closing the guide.
        BrowserLogEvent.downloaderLogEvent(this, "guide", "直接关闭");
    }
}
