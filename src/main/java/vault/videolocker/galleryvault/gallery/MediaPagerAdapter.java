/*
 * Supplies a ViewPager with one zoomable PhotoView per MediaFileInfo in a list it shares with its
 * caller. Each image is loaded through Glide when its page is built and released when the page is
 * destroyed. removeItem edits that list, and getItemPosition returning POSITION_NONE makes the
 * pager drop and rebuild every page, so page positions stay in step with the list.
 */
package vault.videolocker.galleryvault.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import defaults.filehider.FileModel;
import vault.videolocker.galleryvault.activities.GalleryActivity;
import vault.videolocker.galleryvault.content.MediaFileInfo;

/**
 * One PhotoView page per file. Photos hidden with the header (state 3) are read through FileModel,
 * which skips it. A tap on a page goes to the gallery's OnPhotoTapListener.
 */
public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Held, not copied, so changes the caller makes are seen here; after any change
     * notifyDataSetChanged must be called, as removeItem does.
     */
    private final ArrayList<MediaFileInfo> files;
    private final GalleryActivity activity;

    public MediaPagerAdapter(ArrayList<MediaFileInfo> files, GalleryActivity activity) {
        this.files = files;
        this.activity = activity;
    }

    public void removeItem(MediaFileInfo item) {
        files.remove(item);
        notifyDataSetChanged();
    }

    public MediaFileInfo getItem(int position) {
        // Out-of-range positions, including -1 on an empty list, give null instead of throwing, so
        // callers must check the result.
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaFileInfo file = files.get(position);
        PhotoView view = new PhotoView(container.getContext());
        view.setOnPhotoTapListener(activity);
        // The view must be in the container before it is returned; the pager later matches it back
        // through the identity test in isViewFromObject.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (file.getState() == 3) {
            Glide.with(activity).load(new FileModel(file.getPath())).into(view);
        } else {
            Glide.with(activity).load(file.getPath()).into(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Cancels any pending Glide load on the view before it leaves the container.
        Glide.clear(view);
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after a removal, so none keeps a removed file.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
