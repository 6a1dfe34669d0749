/*
 * One page of a four-step guide shown inside HelpActivity's pager. Each page's view is built from
 * pageIndex: the step number, title, image, indicator dots and previous/next controls. pageIndex
 * comes from the "index" argument in onCreate or from setPageConfig. The pager comes from
 * setPageConfig or, lazily, from the hosting activity. Clicks move the pager by one page or finish
 * the activity, and each action logs a "guide" event with a label.
 */
package defaults.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import browser.videodownloader.five.activity.HelpActivity;
import browser.videodownloader.five.view.MyViewPager;
import browser.videodownloader.five.view.ScalingImageView;

import com.bumptech.glide.Glide;

import vault.videolocker.galleryvault.R;

public class HelpPageFragment extends Fragment implements View.OnClickListener {
    private int pageIndex;
    private TextView pageNumberText;
    private TextView titleText;
    private ScalingImageView helpImage;
    /**
     * Four dots map to layout ids dot_0 to dot_3 and to pages 0 to 3.
     */
    private ImageView[] dotViews;
    private LinearLayout youtubeLayout;
    private RelativeLayout previousLayout;
    private Button nextButton;
    private HelpActivity helpActivity;
    private MyViewPager viewPager;

    public HelpPageFragment() {
        dotViews = new ImageView[4];
    }

    /**
     * The index is stored in the arguments under "index"; onCreate reads it back, so a page the
     * pager re-creates keeps its index.
     */
    public static HelpPageFragment newInstance(int index) {
        HelpPageFragment nullPageFragment = new HelpPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        nullPageFragment.setArguments(bundle);
        return nullPageFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An "index" argument overrides any index set earlier through setPageConfig; without
            // one, the current value is kept as the default.
            pageIndex = getArguments().getInt("index", pageIndex);
        }
        setHasOptionsMenu(true);
    }

    /**
     * Sets the page and pager directly. If the fragment also carries an "index" argument, the
     * index set here is replaced when onCreate runs after this call.
     */
    public void setPageConfig(int index, MyViewPager vp) {
        pageIndex = index;
        viewPager = vp;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a reference only when the host is a HelpActivity; getViewPager later reads that
        // activity's viewPager.
        if (activity != null && activity instanceof HelpActivity) {
            helpActivity = (HelpActivity) activity;
        }
    }

    public MyViewPager getViewPager() {
        // The pager from setPageConfig takes priority; otherwise the activity's pager is cached on
        // first use, and null is returned if neither is available.
        if (this.viewPager == null) {
            if (helpActivity != null) {
                this.viewPager = helpActivity.viewPager;
            }
        }
        return this.viewPager;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflateview = layoutInflater.inflate(R.layout.fragment_help, null);
        // The activity is checked again here because this view can be created when onAttach did
        // not store a HelpActivity.
        if (getActivity() != null && getActivity() instanceof HelpActivity) {
            helpActivity = (HelpActivity) getActivity();
        }
        pageNumberText = inflateview.findViewById(R.id.number);
        titleText = inflateview.findViewById(R.id.title);
        helpImage = inflateview.findViewById(R.id.help_image);

        dotViews[0] = inflateview.findViewById(R.id.dot_0);
        dotViews[1] = inflateview.findViewById(R.id.dot_1);
        dotViews[2] = inflateview.findViewById(R.id.dot_2);
        dotViews[3] = inflateview.findViewById(R.id.dot_3);

        youtubeLayout = inflateview.findViewById(R.id.youtube_layout);
        previousLayout = (RelativeLayout) inflateview.findViewById(R.id.previous_layout);
        nextButton = (Button) inflateview.findViewById(R.id.next);
        // All views must be found before updatePageContent and updateIndicators run, because both
        // dereference these fields.
        inflateview.findViewById(R.id.close).setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Shows a 1-based step number: pageIndex 2 displays "3".
        pageNumberText.setText(pageIndex + 1 + "");
        updatePageContent();
        updateIndicators();
        return inflateview;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                BrowserLogEvent.downloaderLogEvent(getContext(), "guide", "直接关闭");
                return;
            case R.id.next:
                // Checks whether this is the last pager item. For an adapter count of 4, item 3 is
                // last, so Next finishes the guide instead of advancing.
                if (getViewPager().getCurrentItem() == getViewPager().getAdapter().getCount() - 1) {
                    getActivity().finish();
                    BrowserLogEvent.downloaderLogEvent(getContext(), "guide", "最后一个");
                    return;
                } else {
                    // Moves forward one page with a smooth scroll, e.g. from item 1 to item 2.
                    getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);
                    BrowserLogEvent.downloaderLogEvent(getContext(), "guide", "点击下一个");
                    return;
                }
            case R.id.previous_layout:
                BrowserLogEvent.downloaderLogEvent(getContext(), "guide", "点击向前");
                // Moves back one page. Page 0 hides this control, so the button never asks for
                // item -1.
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() - 1, true);
                return;
            default:
                return;
        }
    }

    /**
     * Pages 0 to 2 show a title, an image and a Next label, and page 0 also hides Previous. Page 3
     * hides the number, title and image with INVISIBLE, which keeps their layout space, shows the
     * youtube layout, and labels the button "got it". An index outside 0 to 3 leaves the views as
     * inflated.
     */
    private void updatePageContent() {
        switch (pageIndex) {
            case 0:
                titleText.setText(Html.fromHtml(getString(R.string.go_to_website_help)));
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.help_0)).dontAnimate().into(helpImage);
                previousLayout.setVisibility(View.GONE);
                nextButton.setText(getString(R.string.next));
                youtubeLayout.setVisibility(View.GONE);
                return;
            case 1:
                titleText.setText(Html.fromHtml(getString(R.string.play_video)));
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.help_1)).dontAnimate().into(helpImage);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                youtubeLayout.setVisibility(View.GONE);
                return;
            case 2:
                titleText.setText(Html.fromHtml(getString(R.string.click_download_button)));
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.help_2)).dontAnimate().into(helpImage);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                youtubeLayout.setVisibility(View.GONE);
                return;
            case 3:
                pageNumberText.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.help_2)).dontAnimate().into(helpImage);
                helpImage.setVisibility(View.INVISIBLE);
                previousLayout.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.got_it));
                youtubeLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    private void updateIndicators() {
        // Highlights the dot at pageIndex and resets the others; an index outside 0 to 3 leaves
        // all four unhighlighted.
        for (int i = 0; i < dotViews.length; i++) {
            if (i == pageIndex) {
                dotViews[i].setImageResource(R.mipmap.ic_pager_index_checked);
            } else {
                dotViews[i].setImageResource(R.mipmap.ic_pager_index);
            }
        }
    }
}
