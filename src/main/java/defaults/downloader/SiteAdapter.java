/*
 * Binds ItemModel entries to square site tiles, each with a colored background, a logo and a
 * colored name. The constructor computes the tile side once as a third of the screen width, and
 * the logo is three quarters of that side. Views are recycled through a ViewHolder stored in each
 * view's tag.
 */
package defaults.downloader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import defaults.downloader.download.DownloadHelper;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

public class SiteAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ItemModel> items;

    private int itemSize;

    public SiteAdapter(Context context, ArrayList<ItemModel> items) {
        this.context = context;
        this.items = items;
        // Rounds to the nearest pixel. Example: a width of 1080 gives 360.0 + 0.5, which becomes
        // 360; a width of 1081 gives 360.33 + 0.5, which also becomes 360.
        itemSize = (int) (DownloadHelper.getScreenWidth(context) / 3f + 0.5);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for any position, so getView reads the model straight from items.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // A recycled view that carries no ViewHolder tag is discarded and a fresh layout is
        // inflated.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_video_site, null);
            viewHolder = new ViewHolder();
            viewHolder.background = view.findViewById(R.id.site_backg);
            viewHolder.icon = view.findViewById(R.id.icon);
            viewHolder.nameText = view.findViewById(R.id.name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ViewGroup.LayoutParams params = viewHolder.background.getLayoutParams();
        // Sizes are set again on every bind, because a recycled view keeps whatever layout params
        // it last had.
        params.width = itemSize;
        params.height = itemSize;
        viewHolder.background.setLayoutParams(params);

        ViewGroup.LayoutParams iconParams = viewHolder.icon.getLayoutParams();
        // Example: an itemSize of 360 gives a square icon of 270 px.
        iconParams.width = (int) (itemSize / 4f * 3);
        iconParams.height = iconParams.width;
        viewHolder.icon.setLayoutParams(iconParams);

        ItemModel item = items.get(i);
        // Color.parseColor throws IllegalArgumentException unless getBackgroundColor() and
        // getTextColor() return parseable color strings.
        viewHolder.background.setBackgroundColor(Color.parseColor(item.getBackgroundColor()));
        viewHolder.nameText.setText(item.getName());
        viewHolder.nameText.setTextColor(Color.parseColor(item.getTextColor()));

        // dontAnimate turns off Glide's transition, so a recycled tile switches to its new logo at
        // once.
        Glide.with(context).load(item.getLogoResId()).dontAnimate().into(viewHolder.icon);
        return view;
    }

    private class ViewHolder {
        RelativeLayout background;
        ImageView icon;
        TextView nameText;
    }
}
