/*
 * Lets left, top, right and bottom compound drawables be given through the drawable*Compat
 * attributes, and loads them on older API levels too. The attribute constructors call
 * initCompoundDrawables. On Lollipop and later it reads the drawables directly; below that it
 * resolves resource ids through AppCompatDrawableManager. The int overload of
 * setCompoundDrawablesWithIntrinsicBounds makes the same split: before Lollipop it turns ids into
 * drawables itself and passes them to the Drawable overload.
 */
package vault.videolocker.galleryvault.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatTextView;

import vault.videolocker.galleryvault.R;

public class VectorDrawableTextView extends AppCompatTextView {
    /**
     * Index order is 0 bottom, 1 left, 2 right, 3 top; the reads below use these indices, not the
     * left-top-right-bottom order of the setter.
     */
    public static final int[] VectorDrawableTextView = new int[]{
            R.attr.drawableBottomCompat, R.attr.drawableLeftCompat, R.attr.drawableRightCompat, R.attr.drawableTopCompat
    };

    /**
     * This constructor has no attributes, so no compound drawables are applied.
     */
    public VectorDrawableTextView(Context context) {
        super(context);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCompoundDrawables(context, attrs);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCompoundDrawables(context, attrs);
    }

    public void initCompoundDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            Drawable drawableLeft = null, drawableRight = null, drawableBottom = null, drawableTop = null;

            final TypedArray a = context.obtainStyledAttributes(attrs, VectorDrawableTextView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = a.getDrawable(1);
                drawableRight = a.getDrawable(2);
                drawableBottom = a.getDrawable(0);
                drawableTop = a.getDrawable(3);
            } else {
                // -1 is the default when the attribute is absent, and that side is then left null.
                int leftId = a.getResourceId(1, -1);
                int rightId = a.getResourceId(2, -1);
                int bottomId = a.getResourceId(0, -1);
                int topId = a.getResourceId(3, -1);
                if (leftId != -1)
                    drawableLeft = AppCompatDrawableManager.get().getDrawable(context, leftId);
                if (rightId != -1)
                    drawableRight = AppCompatDrawableManager.get().getDrawable(context, rightId);
                if (bottomId != -1)
                    drawableBottom = AppCompatDrawableManager.get().getDrawable(context, bottomId);
                if (topId != -1)
                    drawableTop = AppCompatDrawableManager.get().getDrawable(context, topId);
            }

            // All four sides are set at once, so a side with no *Compat attribute ends up with no
            // drawable, replacing any set earlier by the super constructor.
            setCompoundDrawablesWithIntrinsicBounds(
                    drawableLeft, drawableTop, drawableRight, drawableBottom);
            a.recycle();
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(
            int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        } else {
            Drawable drawableLeft = null, drawableRight = null;
            Drawable drawableBottom = null, drawableTop = null;
            // 0 means no drawable for that side, so it stays null.
            if (left != 0)
                drawableLeft = AppCompatDrawableManager.get().getDrawable(getContext(), left);
            if (right != 0)
                drawableRight = AppCompatDrawableManager.get().getDrawable(getContext(), right);
            if (bottom != 0)
                drawableBottom = AppCompatDrawableManager.get().getDrawable(getContext(), bottom);
            if (top != 0)
                drawableTop = AppCompatDrawableManager.get().getDrawable(getContext(), top);
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        }
    }
}
