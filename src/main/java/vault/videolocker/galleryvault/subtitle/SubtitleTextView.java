/*
 * A subtitle text view that holds back text changes while a touch is in progress. setTextCustom
 * stores the latest text while touching, and setTouching(false) applies it. While touching, onDraw
 * first fills the view with a translucent white wash, so the text is drawn over it.
 */
package vault.videolocker.galleryvault.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SubtitleTextView extends AppCompatTextView {
	
	private boolean touching;
	private CharSequence pendingText;
	private boolean hasPendingText;
	
	public SubtitleTextView(Context context) {
		super(context);
	}

	public SubtitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubtitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// While touched, text is held back and applied once the touch ends
	public void setTextCustom(final CharSequence text) {
		if(touching)  {
			pendingText = text;
			hasPendingText = true;
			return;
		}
		
		super.setText(text);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(touching) {
			canvas.drawColor(0x4dffffff);
		}
		super.onDraw(canvas);
	}

	public void setTouching(boolean touching) {
		this.touching = touching;
		if(!this.touching) {
			if(hasPendingText) {
				// Only the last text set during the touch survives, because each held-back call
				// overwrote pendingText.
				setText(pendingText);
			}
			hasPendingText = false;
		}
		invalidate();
	}

}
