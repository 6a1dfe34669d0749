/*
 * An edit text whose right compound drawable acts as a clear button. The drawable is captured once
 * when the view is built, hidden while the text is empty and shown otherwise. A touch released
 * over its area empties the text, and the text-change callback then hides the icon again.
 */
package vault.videolocker.galleryvault.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 设置清除图标
        clearIcon = getCompoundDrawables()[2];
        updateClearIcon(getText());
    }

    private void updateClearIcon(CharSequence text) {
        if (clearIcon != null) {
            // Only the right slot is swapped; the left, top and bottom drawables are passed back
            // as they are.
            boolean visible = text != null && text.length() > 0;
            setCompoundDrawables(
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    visible ? clearIcon : null,
                    getCompoundDrawables()[3]
            );
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor can reach this before init has run; clearIcon is still null
        // then, so nothing changes until init calls updateClearIcon itself.
        updateClearIcon(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearIcon != null) {
            float x = event.getX();
            float y = event.getY();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            // The hit box is the icon's intrinsic size measured back from the right and bottom
            // padding edges. For example, width 400 with right padding 16 gives right 384, and a
            // 48px icon accepts x between 336 and 384.
            boolean clickedClear = x < right && x > right - clearIcon.getIntrinsicWidth() &&
                    y < bottom && y > bottom - clearIcon.getIntrinsicHeight();
            if (clickedClear) {
                setText("");
            }
        }
        // The event still reaches the superclass, so normal cursor and focus handling happens even
        // after a clear.
        return super.onTouchEvent(event);
    }
}
