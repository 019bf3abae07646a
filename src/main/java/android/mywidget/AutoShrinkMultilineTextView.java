/*
 * A TextView that, after layout, lowers its text size in 10% steps from the size it was created
 * with until the text wraps into at most lineCount lines at the view's inner width, never going
 * below 6px. onMeasure first sizes the view around placeholder text of lineCount one-character
 * lines at the default size, records the measured width and height, then restores the real text
 * and keeps that height as a minimum. onLayout reuses the recorded width, and countLines simulates
 * wrapping on the view's own Paint, switching to a punctuation-aware breaker when the default
 * locale language is Russian.
 */
package android.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

public class AutoShrinkMultilineTextView extends TextView {
	private final float minTextSize = 6f;
	private Context context;
	private float defaultTextSize;
	/**
	 * Read once in the constructor, so a later locale change does not switch the breaker.
	 */
	private boolean isRussian;
	private int measuredWidth;
	private int measuredHeight;

	private int lineCount = 2;	// ひとまず 2 行で行う
	private String originalText;
	private Paint paint = null;

    public AutoShrinkMultilineTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		defaultTextSize = getTextSize();
        isRussian = Locale.getDefault().getLanguage().equals("ru");
	}
	
	// Breaks only at spaces, periods, commas or newlines; returns the whole length when no such break is needed.
	private int breakTextFixForRussian(Paint paint, String text, int maxWidth, float[] measuredWidth) {
		boolean match = false;
		int breakPoint = this.paint.breakText(text, true, maxWidth, measuredWidth);
		// Kept as the fallback when no punctuation or space candidate fits.
		int plainBreak = breakPoint;
		int length = text.length();
		int lastSpacePos = 0;
		String s;
		// A newline, period or comma ends a candidate line after the character, and a space past
		// the first character ends it before the space. Each candidate that still fits moves the
		// break forward, and the first that overflows, or an overflowing rest, returns the last
		// fitting break (the plain character break when none fits).
		for (int i = 0; i < length; ) {
			s = text.substring(i, i + 1);
			i++;
			if (s.equals("\n") || s.equals(".") || s.equals(",")) {
				lastSpacePos = i;
				match = true;
			} else if (s.equals(" ") && i > 1) {
				lastSpacePos = i - 1;
				match = true;
			}
			if (match) {
				int breakPoint2 = paint.breakText(text.substring(0, lastSpacePos), true, maxWidth, measuredWidth);
				// Equal counts mean the whole candidate prefix fits; e.g. "Hello world" with room
				// for 8 characters finds the space at index 5, "Hello" fits, so the break becomes
				// 5.
				if (breakPoint2 == lastSpacePos) {
					breakPoint = breakPoint2;
					if (s.equals("\n")) {
						return breakPoint;
					} else {
						match = false;
						continue;
					}
				} else {
					return breakPoint;
				}
			}
		}
		// If the whole text already fits by plain character breaking, the full length is returned
		// even when candidate breaks were found.
		if (plainBreak < length) {
			return breakPoint;
		}
		return length;
	}


	@SuppressLint("NewApi")
	private int countLines(String text, float textSize, int viewWidth) {
		if (paint == null) paint = getPaint();
		paint.setTextSize(textSize);
		int lineCount = 0;
		int charCount = Integer.MAX_VALUE;
		int position = 0;
		while (charCount > 0) {
			String line = text.substring(position);

			float[] measuredWidth = new float[1];
			if (isRussian) {
				charCount = breakTextFixForRussian(paint, line, viewWidth, measuredWidth);
			} else {
				charCount = paint.breakText(line, true, viewWidth, measuredWidth);
			}
			if (charCount > 0) {
				position += charCount;
				lineCount++;
			}
		}
		return lineCount;
	}

	private void setDisplayText(String text) {
		originalText = text;
		this.setText(text);
	}

	/**
	 * The size is reset first so the next layout starts shrinking from the default, not from a
	 * size shrunk for earlier text.
	 */
	public void setTextFromResource(int resid) {
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		setDisplayText(context.getResources().getString(resid));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The width stays 0 until onMeasure has run, so no shrinking happens before the first
		// measure.
		if (measuredWidth <= 0) return;
				
		String text = getText().toString();
		float textSize = defaultTextSize;
	    int viewWidth = measuredWidth - (getTotalPaddingLeft() + getTotalPaddingRight());
		int lineCount = countLines(text, textSize, viewWidth);

		// E.g. 30px giving three lines retries at 27px, then 24.3px, and so on; below 6px it
		// clamps to 6 and stops even if the text still needs more lines.
		while (lineCount > this.lineCount) {
			textSize *= 0.9;
			if (textSize < minTextSize) {
				textSize = minTextSize; break;
			}
			lineCount = countLines(text, textSize, viewWidth);
		}
	    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setText(originalText);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The real text is saved before the placeholder replaces it, so it can be put back after
		// measuring.
		originalText = getText().toString();
		// Measuring at the default size keeps the recorded height from shrinking with each pass.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		String dummyText = ""; for (int i = 0; i < lineCount - 1; i++) { dummyText += ".\n";} dummyText += ".";
		setText(dummyText);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		
	    setText(originalText);
	    setMinimumHeight(measuredHeight);
	}
	
}
