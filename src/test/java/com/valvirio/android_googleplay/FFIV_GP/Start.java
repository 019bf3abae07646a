/*
 * Launches one activity under Robolectric so its first screen can be read on the console. The
 * class comes from the start system property, and a local Drive server's root URL is stored in
 * preferences before launch. After the main looper settles, it prints the message text, the screen
 * name and any alert's title, message and buttons.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.api.services.drive.server.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		// A name containing a dot is taken as fully qualified; a bare name such as BootActivity
		// gets this class's package prepended.
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(
				name.contains(".") ? name : Start.class.getPackage().getName() + "." + name);
		// the Drive stand-in, for the cloud screen
		DriveServer drive = new DriveServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("driveRootUrl", drive.getRootUrl()).commit();
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		// Progress dialogs are skipped so the wait ends on the first real alert. waitFor gives up
		// after about ten seconds without failing, and then dialog may be null.
		Screens.waitFor(() -> Screens.dialog() != null && !(Screens.dialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = Screens.dialog();
		if (activity.findViewById(R.id.textViewMessage) != null) {
			System.out.println("Message: " + ((TextView) activity.findViewById(R.id.textViewMessage)).getText());
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		if (dialog != null) {
			if (!Screens.title(dialog).isEmpty()) {
				System.out.println("Dialog title: " + Screens.title(dialog));
			}
			System.out.println("Dialog message: " + Screens.message(dialog));
			// Buttons print in positive, neutral, negative order; hidden or absent ones are left
			// out.
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
				if (Screens.button(dialog, which) != null) {
					System.out.println("Button: " + Screens.button(dialog, which));
				}
			}
		}
	}
}
