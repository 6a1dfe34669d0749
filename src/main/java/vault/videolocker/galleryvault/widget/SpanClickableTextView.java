/*
 * Renders text where the first "%s" is replaced by a clickable span, styled with spanColor and
 * spanUnderline. The span text comes from the sctv_span_text attribute in the constructor or from
 * setSpanText, and both call applySpan to rebuild the text. Tapping the span calls
 * performSpanClick, which forwards the tap to the listener stored by setOnClickListener.
 */
package vault.videolocker.galleryvault.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import vault.videolocker.galleryvault.R;

public class SpanClickableTextView extends AppCompatTextView {
    /**
     * Read by the span's updateDrawState at draw time rather than copied into the span.
     */
    public int spanColor;
    public boolean spanUnderline;

    private String spanText;
    private OnClickListener clickListener;

    /**
     * The indices used below follow this order: 0 is the color, 1 the text and 2 the underline
     * flag.
     */
    public static final int[] SpanClickableTextView = new int[]{
            R.attr.sctv_span_color, R.attr.sctv_span_text, R.attr.sctv_span_underline
    };

    public SpanClickableTextView(Context context) {
        super(context);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array = context.obtainStyledAttributes(
                attrs, SpanClickableTextView, defStyleAttr, 0);
        spanText = array.getString(1);
        // Without the attribute, the span keeps the view's current text color.
        spanColor = array.getColor(0, getCurrentTextColor());
        spanUnderline = array.getBoolean(2, false);
        array.recycle();

        applySpan();
    }

    public void setSpanText(final String spanText) {
        this.spanText = spanText;
        applySpan();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is not passed to super, so only span taps reach it, through
        // performSpanClick.
        clickListener = listener;
    }

    public void performSpanClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    // Replaces the first "%s" in the current text with the clickable span text.
    private void applySpan() {
        if (getText() == null || spanText == null) return;

        String full = getText().toString();
        // Limit 2 splits only at the first "%s" and keeps a trailing empty part, so "Read %s"
        // gives "Read " and "". Once the placeholder is replaced it is gone, so later calls return
        // at the length check.
        final String[] splits = full.split("%s", 2);
        if (splits.length < 2) return;

        setText(splits[0]);

        SpannableStringBuilder spannableText = new SpannableStringBuilder(spanText);
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                performSpanClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // These two lines override the link color and underline that super just applied.
                ds.setUnderlineText(spanUnderline);
                ds.setColor(spanColor);
            }
        }, 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(spannableText);
        append(splits[1]);
        // Needed for the span to receive taps; the transparent highlight avoids a tint while the
        // span is pressed.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Marks each long press as handled, so the TextView's default long-press handling
                // does not run.
                return true;
            }
        });
    }
}
