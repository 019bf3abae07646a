package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the activity named by -Dstart (BootActivity by default) under
 * Robolectric, lets its main looper run and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String name = System.getProperty("start", "BootActivity");
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(
				name.contains(".") ? name : Start.class.getPackage().getName() + "." + name);
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		Screens.waitFor(() -> Screens.dialog() != null && !(Screens.dialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = Screens.dialog();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		if (dialog != null) {
			System.out.println("Dialog title: " + Screens.title(dialog));
			System.out.println("Dialog message: " + Screens.message(dialog));
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
				if (Screens.button(dialog, which) != null) {
					System.out.println("Button: " + Screens.button(dialog, which));
				}
			}
		}
	}
}
