/*
 * Shows a restore image and its overlay button only while the attached save data has a valid slot,
 * and hides both on request. bindViews must run before setData or any visibility call, since those
 * use the views it caches. setData stores the data and immediately reapplies visibility through
 * refresh.
 */
package net.lorvivik.ff4cloud;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class RestorePanel {
	private Activity activity;
	private ImageView restoreImage;
	private Button restoreOverButton;
	private SaveData data;

	public RestorePanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Resolves the id name at run time; a missing view is logged and null is returned.
	 */
	private View findView(String resource) {
		String packageName = activity.getPackageName();
		int id = activity.getResources()
			.getIdentifier(resource, "id", packageName);
		View v = activity.findViewById(id);
		if (v == null) {
			Log.e("restoreButton", callerTag() + ": failed: View ["
				+ resource + "] is not found");
		}
		return v;
	}

	/**
	 * Log prefix from the first stack frame above this one whose method name lacks a dollar sign.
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
		restoreImage = (ImageView) findView("buttonRestore");
		restoreOverButton = (Button) findView("buttonRestoreOver");
	}

	public void setData(SaveData saveData) {
		data = saveData;
		refresh();
	}

	public void refresh() {
		// Null data or data without a valid slot hides both views, for example before any image
		// has been parsed.
		boolean enabled = (data != null && data.hasSlots());
		restoreImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
		restoreOverButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		restoreImage.setVisibility(View.GONE);
		restoreOverButton.setVisibility(View.GONE);
	}

	public void hideOnStart() {
		restoreImage.setVisibility(View.GONE);
		restoreOverButton.setVisibility(View.GONE);
	}

	public void hideOnError() {
		restoreImage.setVisibility(View.GONE);
		restoreOverButton.setVisibility(View.GONE);
	}

	public void hideOnReset() {
		restoreImage.setVisibility(View.GONE);
		restoreOverButton.setVisibility(View.GONE);
	}

	public Button getOverButton() {
		return restoreOverButton;
	}
}
