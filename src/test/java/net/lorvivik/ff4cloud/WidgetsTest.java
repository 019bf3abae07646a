/*
 * Robolectric tests for the app's dialogs and auto-shrinking text views. The dialog tests run each
 * blocking show() on a worker thread, find the shown AlertDialog through Screens, answer it from
 * the main thread and check the int that show() returned. The text tests size a view with layOut()
 * and read back the text size it settled on.
 */
package net.lorvivik.ff4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.mywidget.AutoShrinkMultilineTextView;
import android.mywidget.AutoShrinkTextView;
import android.mywidget.BaseDialog;
import android.mywidget.ConfirmDialog;
import android.mywidget.LayoutDialog;
import android.mywidget.MessageDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvirio.android_googleplay.FFIV_GP.R;
import com.valvirio.android_googleplay.FFIV_GP.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Activity activity;
	/**
	 * Button labels of the dialog last handled by answer(), as "positive/negative"; the caller
	 * checks it right after that call.
	 */
	private String labels;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the dialog from a worker thread, presses the button (or cancels) and returns show()'s answer. */
	private int answer(BaseDialog dialog, int which) throws Exception {
		dialog.create();
		// Starts at -2, which none of the expected answers use, so a show() that never returns
		// fails the assertion instead of passing on a default.
		AtomicInteger result = new AtomicInteger(-2);
		Thread worker = new Thread(() -> result.set(dialog.show()));
		worker.start();
		// show() blocks the worker, so the main thread polls until the dialog appears before it
		// reads or presses anything.
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null));
		AlertDialog shown = Screens.dialog();
		labels = Screens.button(shown, DialogInterface.BUTTON_POSITIVE) + "/" + Screens.button(shown, DialogInterface.BUTTON_NEGATIVE);
		// 0 matches no DialogInterface button constant (those are negative), so this helper takes
		// it to mean cancel rather than a click.
		if (which == 0) {
			shown.cancel();
		} else {
			Screens.click(shown, which);
		}
		Screens.waitFor(() -> !worker.isAlive());
		// Clears Robolectric's record of the latest dialog before the next call waits for a new
		// one.
		ShadowDialog.reset();
		return result.get();
	}

	@Test
	public void confirmAndMessageDialogsBlockTheWorkerUntilAnswered() throws Exception {
		ConfirmDialog confirm = new ConfirmDialog(activity);
		confirm.setMessage("Sure?");
		// Expected answers: positive gives 1, negative 0 and cancel -1.
		assertEquals(1, answer(confirm, DialogInterface.BUTTON_POSITIVE));
		assertEquals(activity.getString(ButtonStrings.positiveLabel) + "/" + activity.getString(ButtonStrings.negativeLabel), labels);
		assertEquals(0, answer(new ConfirmDialog(activity), DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, answer(new MessageDialog(activity), DialogInterface.BUTTON_POSITIVE));
		assertEquals(-1, answer(new MessageDialog(activity), 0));
	}

	@Test
	public void dialogsKeepToTheirThreads() throws Exception {
		MessageDialog dialog = new MessageDialog(activity);
		// create() on a thread other than the main one is expected to throw a RuntimeException.
		Thread worker = new Thread(() -> {
			try {
				dialog.create();
				fail();
			} catch (RuntimeException expected) {
			}
		});
		worker.start();
		worker.join();
		dialog.create();
		// On the main thread, show() is expected to refuse to block with
		// IllegalThreadStateException, yet still leave the dialog showing.
		try {
			dialog.show();
			fail();
		} catch (IllegalThreadStateException expected) {
		}
		assertTrue(Screens.dialog().isShowing());
	}

	@Test
	public void layoutDialogShowsItsLayoutInItsTheme() {
		LayoutDialog dialog = new LayoutDialog(activity);
		dialog.show();
		assertNotNull(dialog.findViewById(android.R.id.content));
		// The layout's root is the first child of the content frame. It must hold a ProgressBar
		// and then a TextView with the connecting text.
		View content = ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ProgressBar);
		assertEquals(activity.getString(R.string.cloud_connecting), ((TextView) ((android.view.ViewGroup) content).getChildAt(1)).getText());
		TypedValue theme = new TypedValue();
		dialog.getContext().getTheme().resolveAttribute(android.R.attr.windowIsFloating, theme, true);
		assertEquals(-1, theme.data);
	}

	/**
	 * Measures at exactly width pixels with an unbounded height and then lays out, so the view
	 * shrinks as it would in a real layout pass. It then returns the text size the view chose.
	 */
	private float layOut(TextView view, String text, int width) {
		view.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
		return view.getTextSize();
	}

	@Test
	public void textViewsShrinkTheirTextToFit() {
		AutoShrinkTextView line = new AutoShrinkTextView(activity, null);
		float full = line.getTextSize();
		assertEquals(full, layOut(line, "OK", 300), 0.01);
		int height = line.getMeasuredHeight();
		float shrunk = layOut(line, "A much longer line of text", 100);
		assertTrue(shrunk < full && shrunk >= 6);
		// Either the shrunk text fits in the 100 px, or it has stopped at the floor of 6.
		assertTrue(line.getPaint().measureText("A much longer line of text") <= 100 || shrunk == 6);
		// Shrinking must not change the measured height from the full-size one.
		assertEquals(height, line.getMeasuredHeight());
		assertEquals(6, layOut(line, "An impossibly long line of text that cannot ever fit at all", 10), 0.01);
		AutoShrinkMultilineTextView lines = new AutoShrinkMultilineTextView(activity, null);
		float multiFull = lines.getTextSize();
		assertEquals(multiFull, layOut(lines, "Two short lines", 300), 0.01);
		float multiShrunk = layOut(lines, "Many words that will need more than two lines at the full size", 120);
		assertTrue(multiShrunk < multiFull && multiShrunk >= 6);
		assertTrue(lines.getLayout() == null || lines.getLineCount() <= 2);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textViewsMeasureWithTheirPaddingTypefaceAndWordBreaks() {
		AutoShrinkTextView line = new AutoShrinkTextView(activity, null);
		float full = line.getTextSize();
		line.setPadding(20, 0, 20, 0);
		// The width is the text width plus 41, so one spare pixel is left inside the 40 px of
		// padding. For example, 80.4 measured gives 121 wide and 81 inside, so the size must not
		// shrink.
		assertEquals(full, layOut(line, "Padded text", (int) line.getPaint().measureText("Padded text") + 41), 0.01);
		line.setPadding(0, 0, 0, 0);
		line.setTypeface(Typeface.MONOSPACE);
		// With the monospace paint the text is one pixel too wide, so the view shrinks only if it
		// measures with the typeface that was set.
		assertTrue(layOut(line, "iiiiiiii", (int) line.getPaint().measureText("iiiiiiii") - 1) < full);
		AutoShrinkMultilineTextView lines = new AutoShrinkMultilineTextView(activity, null);
		String word = "x".repeat(30);
		lines.setPadding(20, 0, 20, 0);
		// Half the word plus 50, minus 40 of padding, leaves room for the word split over two
		// lines. For example, 300 px gives 200 wide and 160 inside, and the full size must be
		// kept.
		assertEquals(full, layOut(lines, word, (int) lines.getPaint().measureText(word) / 2 + 50), 0.01);
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ru"));
		// The view is rebuilt after the default locale changes, and the finally block restores the
		// locale so that later tests are unaffected.
		try {
			lines = new AutoShrinkMultilineTextView(activity, null);
			assertTrue(layOut(lines, "OK " + word, 120) < full);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
