/*
 * Shows or hides a logout image and the button laid over it as one unit. bindViews must run first:
 * it looks both views up by resource id name and caches them, and every later visibility call uses
 * those cached references.
 */
package net.lorvivik.ff4cloud;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class LogoutPanel {
	private Activity activity;
	private ImageView logoutImage;
	private Button logoutOverButton;

	public LogoutPanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Resolves an id name to a view at run time; a name with no matching resource finds no view,
	 * so the failure is logged and null is returned.
	 */
	private View findView(String resource) {
		String packageName = activity.getPackageName();
		int id = activity.getResources()
			.getIdentifier(resource, "id", packageName);
		View v = activity.findViewById(id);
		if (v == null) {
			Log.e("logoutButton", callerTag() + ": failed: View ["
				+ resource + "] is not found");
		}
		return v;
	}

	/**
	 * Builds a log prefix such as File.java(N): method() from the first stack frame above this
	 * method whose method name contains no dollar sign.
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
		logoutImage = (ImageView) findView("buttonLogout");
		logoutOverButton = (Button) findView("buttonLogoutOver");
	}

	public void refresh() {
		show();
	}

	public void show() {
		logoutImage.setVisibility(View.VISIBLE);
		logoutOverButton.setVisibility(View.VISIBLE);
	}

	public void hide() {
		logoutImage.setVisibility(View.GONE);
		logoutOverButton.setVisibility(View.GONE);
	}

	public void hideOnStart() {
		logoutImage.setVisibility(View.GONE);
		logoutOverButton.setVisibility(View.GONE);
	}

	public void hideOnError() {
		logoutImage.setVisibility(View.GONE);
		logoutOverButton.setVisibility(View.GONE);
	}

	public void hideOnReset() {
		logoutImage.setVisibility(View.GONE);
		logoutOverButton.setVisibility(View.GONE);
	}

	public Button getOverButton() {
		return logoutOverButton;
	}
}
