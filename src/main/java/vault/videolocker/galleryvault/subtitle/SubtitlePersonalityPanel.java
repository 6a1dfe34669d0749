/*
 * Shows an overlay panel where the user picks the subtitle size and color while a sample line
 * previews them, and writes each user change through to the SubtitleTouchHandler. show() inflates
 * the panel into the given root view only on its first call. On every call it re-reads size and
 * color from the handler, hides the real subtitle and pauses playback. hide() undoes this and
 * resumes playback only if show() had paused it. The color list is a horizontal RecyclerView whose
 * inner adapter uses the panel's sampleText and subtitleStyle, so show() must have run before any
 * color click.
 */
package vault.videolocker.galleryvault.subtitle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bridania.inplayer.widget.PlaybackControl;

import defaults.filehider.DisplayUtils;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;

public class SubtitlePersonalityPanel implements SeekBar.OnSeekBarChangeListener {

    /**
     * Palette of opaque ARGB colors. The adapter position is the array index, and the highlighted
     * swatch is found by exact int equality, so a stored color outside this list highlights none.
     */
    public final static Integer[] subtitleColors = new Integer[]{
            Color.WHITE, 0xfffef500, 0xff9b2dc4, 0xff00c03b, 0xffaf057c,
            0xff4176f3, 0xff00e7fd, 0xffff9c00, 0xff0078c5, 0xfffd0037,
            0xffff7000
    };

    public TextView sampleText;
    public SubtitleTouchHandler subtitleStyle;
    private TextView sizeText;
    private SeekBar sizeSeekBar;
    private View panel;
    private SubtitleColorAdapter colorAdapter = new SubtitleColorAdapter();
    private PlaybackControl playbackControl;
    /**
     * Set by each show() from pauseIfPlaying(); read by hide().
     */
    private boolean resumeOnClose;

    public SubtitlePersonalityPanel(SubtitleTouchHandler subtitleStyle, PlaybackControl playbackControl) {
        this.subtitleStyle = subtitleStyle;
        this.playbackControl = playbackControl;
    }

    /**
     * Later calls reuse the first inflated panel and ignore the rootView passed in, since addView
     * runs only inside the null check.
     */
    public void show(Activity activity, ViewGroup rootView, View.OnClickListener listener) {
        if (panel == null) {
            panel = LayoutInflater.from(activity).inflate(R.layout.layout_subtitle_personality, rootView, false);

            final Point screenSizes = DisplayUtils.getScreenSize(activity);
            // The shorter screen side keeps the width the same in both orientations. For example,
            // a 1080x2340 screen with 16dp = 48px gives 1080 - (48 << 1) = 984px.
            final int panelWidth = Math.min(screenSizes.x, screenSizes.y) - (DisplayUtils.dpToPx(activity, 16) << 1);
            panel.findViewById(R.id.subtitle_panel_layout).getLayoutParams().width = panelWidth;

            sizeText = panel.findViewById(R.id.size);
            sizeText.setText(String.valueOf(subtitleStyle.getTextSize()));

            // seek bar progress 0..45 maps to text size 15..60
            sizeSeekBar = panel.findViewById(R.id.subtitle_size_seek_bar);
            // The handler only accepts sizes whose ratio to 20 lies in 0.75..3, which is exactly
            // 15..60, so every seek position maps to a valid size.
            sizeSeekBar.setMax(45);
            sizeSeekBar.setOnSeekBarChangeListener(this);

            RecyclerView hList = panel.findViewById(R.id.hList);
            hList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            hList.setAdapter(colorAdapter);

            panel.findViewById(R.id.panel_close).setOnClickListener(listener);
            sampleText = panel.findViewById(R.id.sample);

            rootView.addView(panel);
        }
        // For example, a size of 20 gives progress 5. This programmatic change still calls
        // onProgressChanged, but with fromUser false, so only the label is refreshed.
        sizeSeekBar.setProgress(subtitleStyle.getTextSize() - 15);
        colorAdapter.selectedColor = subtitleStyle.getTextColor();
        if (panel.getVisibility() != View.VISIBLE)
            panel.setVisibility(View.VISIBLE);
        // The on-screen subtitle is hidden so that only the sample shows the style being edited.
        subtitleStyle.setVisible(false);
        sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleStyle.getTextSize());
        sampleText.setTextColor(subtitleStyle.getTextColor());
        sampleText.setVisibility(View.VISIBLE);
        // Recorded on every show. hide() calls resumePlayback(0) only when this was true.
        resumeOnClose = playbackControl.pauseIfPlaying();
    }

    /**
     * Returns true only when a visible panel was actually hidden, and false if the panel was never
     * shown or is already gone.
     */
    public boolean hide() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            subtitleStyle.setVisible(true);
            sampleText.setVisibility(View.GONE);
            if (resumeOnClose) {
                playbackControl.resumePlayback(0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the real style. The setProgress in show() only moves the bar to
        // the stored value.
        if (fromUser) {
            subtitleStyle.setTextSize(progress + 15);
            sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress + 15);
        }
        sizeText.setText(String.valueOf(progress + 15));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final View itemLayout;
        public final ImageView swatch;

        private ColorViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            itemLayout = container.findViewById(R.id.layout);
            swatch = itemLayout.findViewById(R.id.item);
        }
    }

    private class SubtitleColorAdapter extends RecyclerView.Adapter<ColorViewHolder> implements View.OnClickListener {
        public int selectedColor;
        private final int itemPadding;

        public SubtitleColorAdapter() {
            itemPadding = DisplayUtils.dpToPx(MyApplication.getApplicationContext_(), 2);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subtitle_color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // The tag carries the swatch color to onClick. A left padding on every item but the
            // first puts 2dp gaps between swatches.
            holder.swatch.setImageDrawable(createColorDrawable(subtitleColors[position]));
            holder.itemLayout.setSelected(selectedColor == subtitleColors[position]);
            holder.itemLayout.setTag(subtitleColors[position]);
            holder.itemLayout.setOnClickListener(this);
            holder.container.setPadding(position == 0 ? 0 : itemPadding, 0, 0, 0);
        }
        private Drawable createColorDrawable(int color) {
            return new ColorDrawable(color);
        }

        @Override
        public int getItemCount() {
            return subtitleColors.length;
        }

        @Override
        public void onClick(View view) {
            // The tag is compared against the boxed selectedColor, so clicking the current color
            // does nothing. A new color redraws every row to move the highlight, and setTextColor
            // also saves it to preferences.
            if (view.getTag() instanceof Integer && !view.getTag().equals(selectedColor)) {
                this.selectedColor = (int) view.getTag();
                this.notifyDataSetChanged();
                subtitleStyle.setTextColor(selectedColor);
                sampleText.setTextColor(selectedColor);
            }
        }
    }
}
