/*
 * Drives a message area of one text view and two buttons. It switches between a single-button
 * empty state and several two-button states, with all texts taken from MessageTexts. bindViews
 * must run before any show method, because the show methods use the views it caches. getButton1
 * and getButton2 expose the cached buttons to other classes.
 */
package net.lorvivik.ff4cloud;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessagePanel {
	private Activity activity;
	private TextView messageText;
	private Button button1;
	private Button button2;

	public MessagePanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Looks a view up by id name; a name with no matching resource gives no view, which is logged
	 * and returned as null.
	 */
	private View findView(String resource) {
		String packageName = activity.getPackageName();
		int id = activity.getResources()
			.getIdentifier(resource, "id", packageName);
		View v = activity.findViewById(id);
		if (v == null) {
			Log.e("messageView", callerTag() + ": failed: View ["
				+ resource + "] is not found");
		}
		return v;
	}

	/**
	 * Returns file, line and method of the first stack frame above this one whose method name has
	 * no dollar sign.
	 */
	private static String callerTag() {
		Exception e = new Exception();
		int n = 1;
		while (e.getStackTrace()[n].getMethodName().contains("$")) {
			n++;
		}
		String s = e.getStackTrace()[n].getFileName()
			+ "(" + e.getStackTrace()[n].getLineNumber() + "): "
			+ e.getStackTrace()[n].getMethodName() + "()";
		return s;
	}

	public void bindViews() {
		messageText = (TextView) findView("textViewMessage");
		button1 = (Button) findView("buttonMessage1");
		button2 = (Button) findView("buttonMessage2");
	}

	public void refresh() {
		showEmpty();
	}

	public void showEmpty() {
		messageText.setText(MessageTexts.emptyMessage);
		// Only the second button remains in this state; its own visibility is not changed here.
		button1.setVisibility(View.GONE);
		button2.setText(MessageTexts.singleButtonLabel);
	}

	public void showPrompt() {
		messageText.setText(MessageTexts.promptMessage);
		// Makes the first button visible again, since showEmpty may have hidden it.
		button1.setVisibility(View.VISIBLE);
		button1.setText(MessageTexts.firstButtonLabel);
		button2.setText(MessageTexts.secondButtonLabel);
	}

	public void showQuestion() {
		messageText.setText(MessageTexts.questionMessage);
		button1.setVisibility(View.VISIBLE);
		button1.setText(MessageTexts.firstButtonLabel);
		button2.setText(MessageTexts.secondButtonLabel);
	}

	public void showNotice() {
		messageText.setText(MessageTexts.noticeMessage);
		button1.setVisibility(View.VISIBLE);
		button1.setText(MessageTexts.firstButtonLabel);
		button2.setText(MessageTexts.secondButtonLabel);
	}

	public void showDetail() {
		messageText.setText(MessageTexts.detailMessage);
		button1.setVisibility(View.VISIBLE);
		button1.setText(MessageTexts.firstButtonLabel);
		button2.setText(MessageTexts.secondButtonLabel);
	}

	public Button getButton1() {
		return button1;
	}

	public Button getButton2() {
		return button2;
	}
}
