/*
 * A single-line variant that, after layout, shrinks the text in 10% steps until its width fits the
 * view's inner width, with a 6px floor. onMeasure measures the view around a one-character
 * placeholder at the default size, records the width and height, restores the text and keeps that
 * height as a minimum; onLayout then uses the recorded width.
 */
package android.mywidget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoShrinkTextView extends TextView {
	private final float minTextSize = 6f;
	private float defaultTextSize;
	
	private int measuredWidth;
	private int measuredHeight;
	private String originalText;
	/**
	 * A separate Paint, given the view's typeface, so that measuring does not change the size on
	 * the view's own paint.
	 */
	private Paint paint = new Paint();
	
	public AutoShrinkTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		defaultTextSize = getTextSize();
	}
	

	private float measureTextWidth(String text, float textSize) {
		paint.setTextSize(textSize);
		paint.setTypeface(getTypeface());
		return paint.measureText(text);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Skips shrinking until onMeasure has recorded a width.
		if (measuredWidth <= 0) return;

		String text = getText().toString();
		float textSize = defaultTextSize;
	    float viewWidth = measuredWidth - (getTotalPaddingLeft() + getTotalPaddingRight());
	    float textWidth = measureTextWidth(text, textSize);

	    // E.g. 20px text too wide retries at 18px, then 16.2px; the loop stops at the first size
	    // that fits or at 6px.
	    while (textWidth > viewWidth) {
	    	textSize *= 0.9;
	    	if (textSize < minTextSize) {
	    		textSize = minTextSize; break;
	    	}				    		
	    	textWidth = measureTextWidth(text, textSize);
	    }
	    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    setText(originalText);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		originalText = getText().toString();
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		setText(".");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		
	    setText(originalText);
	    setMinimumHeight(measuredHeight);
	}

}
