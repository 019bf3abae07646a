/*
 * Robolectric tests of BootActivity's start-up. They cover finishing at once when the task list
 * already holds another instance, the progress dialog shown while the licence check runs, the
 * refusal message and the retry and quit answers, and cancelling the progress dialog. They also
 * check that destroying the activity reaches the LicenseChecker's onDestroy. Dialogs are awaited
 * through Screens by their message text, because they appear only after the check ends. The string
 * ids in the assertions are compared only as ids; the same title id comes back on both the
 * progress dialog and the retry dialog.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {
	/**
	 * Set by start(), so that waitForDialog can resolve string ids through the activity just
	 * started.
	 */
	private BootActivity activity;

	/**
	 * Runs the activity through create, start and resume with Robolectric and keeps it for the
	 * helpers below.
	 */
	private BootActivity start() {
		activity = Robolectric.buildActivity(BootActivity.class).setup().get();
		return activity;
	}

	private AlertDialog waitForDialog(int messageId) throws InterruptedException {
		return Screens.waitForMessage(activity.getString(messageId));
	}

	/**
	 * Fakes the ActivityManager's task list as a single task whose top is BootActivity. Only the
	 * base activity's class and numRunning change between tests, so these two inputs alone decide
	 * whether a second instance is seen.
	 */
	private void runningTask(String baseClass, int numRunning) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, BootActivity.class);
		task.baseActivity = new ComponentName("other.app", baseClass);
		task.numRunning = numRunning;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void anotherInstanceFinishesAtOnce() {
		// Two running activities over a BootActivity base count as another instance: the new one
		// finishes before it ever makes a license checker.
		runningTask(BootActivity.class.getName(), 2);
		assertTrue(start().isFinishing());
		assertNull(activity.licenseChecker);
	}

	@Test
	public void aTaskBasedInAnotherAppCountsOneLess() {
		// Identical to the test above except for the base class. A base from another app counts
		// one less, so the activity stays open.
		runningTask("other.app.Launcher", 2);
		assertFalse(start().isFinishing());
	}

	@Test
	public void refusalShowsTheMessageAndOkCloses() throws Exception {
		start();
		// The progress dialog's title and message are checked by resource id while the check is
		// still running.
		assertEquals(activity.getString(2131165219), String.valueOf(shadowOf(activity.progressDialog).getTitle()));
		assertEquals(activity.getString(2131165329), String.valueOf(shadowOf(activity.progressDialog).getMessage()));
		// After the refusal, OK is the only button checked. It finishes the activity and leaves
		// expansionReady false.
		AlertDialog dialog = waitForDialog(2131165330);
		assertEquals(activity.getString(2131165321), Screens.button(dialog, DialogInterface.BUTTON_POSITIVE));
		Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertFalse(BootActivity.expansionReady);
	}

	@Test
	public void applicationErrorShowsTheSameMessage() throws Exception {
		start();
		waitForDialog(2131165330).dismiss();
		// An application error, here with code 3, is expected to bring up the same message as a
		// refusal.
		activity.applicationError(3);
		assertNotNull(waitForDialog(2131165330));
	}

	@Test
	public void retryAnswerOffersRetryAndQuit() throws Exception {
		start();
		waitForDialog(2131165330).dismiss();
		// dontAllow with 291 is expected to bring up the retry dialog, whose positive button
		// starts the check over.
		activity.dontAllow(291);
		AlertDialog retry = waitForDialog(2131165326);
		assertEquals(activity.getString(2131165219), Screens.title(retry));
		assertEquals(activity.getString(2131165318), Screens.button(retry, DialogInterface.BUTTON_POSITIVE));
		Screens.click(retry, DialogInterface.BUTTON_POSITIVE);
		// the check runs again and the stand-in refuses again
		waitForDialog(2131165330).dismiss();
		activity.dontAllow(291);
		AlertDialog again = waitForDialog(2131165326);
		// On the second refusal the negative button quits, and the activity finishes.
		assertEquals(activity.getString(2131165319), Screens.button(again, DialogInterface.BUTTON_NEGATIVE));
		Screens.click(again, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheProgressClosesAndStopsPolling() throws Exception {
		start();
		// Cancelling finishes the activity while checkingLicense stays true. The second wait
		// passes only when no live BootWaitThread still points at this activity.
		activity.progressDialog.cancel();
		Screens.waitFor(() -> activity.isFinishing());
		assertTrue(activity.checkingLicense);
		assertTrue(Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof BootWaitThread && ((BootWaitThread) t).activity == activity)));
	}

	@Test
	public void destroyHandsTheCheckerItsOnDestroy() {
		// The checker is swapped in after setup, so only this subclass's onDestroy can flip the
		// flag when the controller destroys the activity.
		ActivityController<BootActivity> controller = Robolectric.buildActivity(BootActivity.class).setup();
		boolean[] destroyed = {false};
		controller.get().licenseChecker = new LicenseChecker(controller.get(), null, "") {
			@Override
			public void onDestroy() {
				destroyed[0] = true;
			}
		};
		controller.destroy();
		assertTrue(destroyed[0]);
	}
}
