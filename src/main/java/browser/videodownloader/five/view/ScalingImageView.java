/*
 * Image view that takes the width its parent offers and derives the height from the drawable's
 * intrinsic proportions. Without a drawable of positive size, it measures as a normal image view.
 */
package browser.videodownloader.five.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that takes the width it is given and a height that keeps the image's aspect ratio.
 */
public class ScalingImageView extends AppCompatImageView {

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Takes the spec's size whatever its mode, and heightMeasureSpec is not consulted.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with a 400x300 image gives 1080*300/400 = 810. Integer division
        // rounds down.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
