/*
 * Controls the on-screen subtitle view's size, color and vertical placement, and lets the user
 * drag it up or down and pinch it to resize. Placement is kept as `position`, a fraction of the
 * current screen height (the long side in portrait, the short side in landscape). setPortrait
 * turns it into a bottom margin when it is at most 0.5, and into a top margin otherwise, with the
 * matching parent alignment rule. A drag edits the margin directly and converts it back into
 * `position` on release. Size is kept both as integer sp and as scale = size/20, limited to
 * 0.75..3 (15..60 sp). Color is persisted in default shared preferences under "subtitleColor".
 */
package vault.videolocker.galleryvault.subtitle;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import vault.videolocker.galleryvault.application.MyApplication;

public class SubtitleTouchHandler implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private SubtitleTextView subtitleView;
    /**
     * This is the view's own params object, edited in place. The cast requires the subtitle view
     * to sit in a RelativeLayout.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private ScaleGestureDetector scaleDetector;
    private int textSize = 20;
    /**
     * Always equals textSize / 20, except during a pinch, where it keeps the unrounded product
     * that toTextSize rounds.
     */
    private float scale = 1.0f;
    /**
     * The default of 0.05 puts the subtitle's bottom edge 5% of the height above the bottom of the
     * screen.
     */
    private float position = 0.05f;
    private float touchStartY = 0;
    /**
     * Margins captured at ACTION_DOWN. Each move offsets from them rather than from the previous
     * move, so rounding does not accumulate.
     */
    private int startBottomMargin = -1;
    private int startTopMargin = -1;
    private boolean draggingBottom;
    private View parentView;
    private int color;
    private boolean portrait;
    private int shortSide;
    /**
     * Screen sides in pixels, ordered so that shortSide <= longSide whatever the orientation at
     * construction time.
     */
    private int longSide;

    public SubtitleTouchHandler(SubtitleTextView subtitleView, boolean portrait) {
        this.subtitleView = subtitleView;
        layoutParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        scaleDetector = new ScaleGestureDetector(subtitleView.getContext(), this);
        subtitleView.setOnTouchListener(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        shortSide = subtitleView.getResources().getDisplayMetrics().widthPixels;
        longSide = subtitleView.getResources().getDisplayMetrics().heightPixels;
        // Display metrics follow the current orientation, so the two values are swapped when the
        // device starts in landscape.
        if (shortSide > longSide) {
            int width = shortSide;
            shortSide = longSide;
            longSide = width;
        }
        // This must come after the sides are known, because setPortrait computes margins from
        // them.
        setPortrait(portrait);
        color = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getInt("subtitleColor", Color.WHITE);
        // The field already holds the stored color, so this call only paints the view and writes
        // nothing back to preferences.
        setTextColor(color);
    }

    public void reset() {
        setSizeAndPosition(20, 0.05f);
    }

    public void setSizeAndPosition(int size, float position) {
        setTextSize(size);
        // A position outside [0, 1] is ignored, but the size is still applied.
        if (position <= 1 && position >= 0) {
            this.position = position;
            setPortrait(portrait);
        }
    }

    public void setTextSize(int textSize) {
        if (textSize <= 0)
            return;

        // For example, 30 gives a scale of 1.5 and is applied. 14 (0.7) and 70 (3.5) are silently
        // ignored, and the old size stays.
        float scale = textSize / 20f;
        if (scale > 3 || scale < 0.75f)
            return;

        this.textSize = textSize;
        this.scale = scale;
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTextColor(int color) {
        subtitleView.setTextColor(color);
        // Preferences are written only when the color really changes.
        if (this.color != color) {
            this.color = color;
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).edit().putInt("subtitleColor", color).apply();
        }
    }

    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's layout and margins in place while it is
        // hidden.
        subtitleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public int getTextColor() {
        return color;
    }

    public int getTextSize() {
        return textSize;
    }

    public float getPosition() {
        return position;
    }

    /**
     * Re-derives both margins and the alignment rules from `position`, so it also serves to
     * re-apply the layout after `position` changes.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        // positions up to the middle are anchored to the bottom, the rest to the top
        if (position <= 0.5) {
            layoutParams.topMargin = 0;
            // For example, in portrait with longSide 2340 and position 0.05, the bottom margin is
            // (int)(2340 * 0.05) = 117.
            layoutParams.bottomMargin = computeBottomMargin();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            subtitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            // For example, position 0.75 gives a top margin of (int)(2340 * 0.25) = 585 in
            // portrait with longSide 2340.
            layoutParams.topMargin = computeTopMargin();
            layoutParams.bottomMargin = 0;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subtitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        subtitleView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                subtitleView.setTouching(true);
                parentView = (View) view.getParent();
                touchStartY = event.getRawY();
                startBottomMargin = layoutParams.bottomMargin;
                startTopMargin = layoutParams.topMargin;
                // Fixes which margin the whole gesture moves, based on the anchoring in effect
                // when the finger went down.
                draggingBottom = (position <= 0.5);
                break;
            case MotionEvent.ACTION_MOVE:
                // A second finger stops the drag, so a pinch does not also move the view.
                if (event.getPointerCount() == 1) {
                    // Positive when the finger moves up, because raw Y decreases upward.
                    int deltaY = Math.round(touchStartY - event.getRawY());
                    int height = view.getHeight();
                    if (!draggingBottom) {
                        // Moving up shrinks the top margin. It is clamped to 0..(screen height -
                        // view height) so the view stays on screen.
                        int margin = Math.min(
                                (portrait ? longSide : shortSide) - height,
                                Math.max(0, startTopMargin - deltaY)
                        );
                        if (layoutParams.topMargin != margin) {
                            layoutParams.topMargin = margin;
                            view.setLayoutParams(layoutParams);
                            if (parentView != null)
                                parentView.invalidate();
                        }
                    } else {
                        // Moving up grows the bottom margin. For example, a start of 117 and a
                        // 200px upward drag give 317, within the same clamp.
                        int margin = Math.min(
                                (portrait ? longSide : shortSide) - height,
                                Math.max(0, deltaY + startBottomMargin)
                        );
                        if (layoutParams.bottomMargin != margin) {
                            layoutParams.bottomMargin = margin;
                            view.setLayoutParams(layoutParams);
                            if (parentView != null)
                                parentView.invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // convert the dragged margin back into a relative position
                if (draggingBottom) {
                    // If the view was dragged past the middle, it switches to top anchoring
                    // measured from its top edge. For example, bottomMargin 1400 and height 100 on
                    // 2340 give 0.598, then (1500)/2340 ≈ 0.641. setPortrait then sets topMargin
                    // to 2340 - 1500 = 840, which keeps the view where the user left it.
                    position = layoutParams.bottomMargin / (portrait ? (float) longSide : (float) shortSide);
                    if (position > 0.5f) {
                        position = (layoutParams.bottomMargin + view.getHeight()) / (portrait ? (float) longSide : (float) shortSide);
                        draggingBottom = false;
                    }
                } else {
                    // This mirrors the bottom case: a top-anchored view dragged below the middle
                    // switches to a bottom anchor measured from its bottom edge.
                    position = 1 - layoutParams.topMargin / (portrait ? (float) longSide : (float) shortSide);
                    if (position <= 0.5f) {
                        position = 1 - (layoutParams.topMargin + view.getHeight()) / (portrait ? (float) longSide : (float) shortSide);
                        draggingBottom = true;
                    }
                }
                if (position > 1) {
                    position = 1;
                } else if (position < 0) {
                    position = 0;
                }
                // Applies the new anchoring and margins computed from the final position.
                setPortrait(portrait);
                parentView = null;
                subtitleView.setTouching(false);
                break;
            default:
                break;
        }
        // Every event also goes to the pinch detector. Returning true keeps the rest of the
        // gesture coming to this listener.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors compound across a pinch. For example, 1.0 * 1.2 = 1.2 gives 24 sp. A step that
        // would leave 0.75..3 is dropped, and the scale is kept.
        float scale = this.scale * detector.getScaleFactor();
        if (scale <= 3 && scale >= 0.75f) {
            this.scale = scale;
            final int textSize = toTextSize(scale);
            // The view is resized only when the rounded sp value changes, not on every small
            // factor change.
            if (this.textSize != textSize) {
                this.textSize = textSize;
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private int toTextSize(float scale) {
        return Math.round(scale * 20);
    }

    private int computeBottomMargin() {
        // A top-anchored position has no bottom margin, so this returns 0 for it. The int cast
        // truncates.
        return (position > 0.5f ? 0 : (int)((portrait ? (float) longSide : (float) shortSide) * position));
    }

    private int computeTopMargin() {
        return (position <= 0.5f ? 0 : (int) ((portrait ? (float)longSide : (float)shortSide) * (1 - position)));
    }
}
