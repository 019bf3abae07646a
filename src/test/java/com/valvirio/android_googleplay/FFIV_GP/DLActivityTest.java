/*
 * Robolectric tests of DLActivity, which checks that the expansion archive is present and, when it
 * is not, downloads it through CustomDownloaderService. Each test writes an archive with Archive,
 * or leaves it out, then starts the activity. It drives the dialogs, the service intents and the
 * downloader state callbacks, and checks which activity starts next and whether DLActivity
 * finishes. setUp clears DLActivity's static fields and binds the service by hand, so every test
 * begins from the same state. The archive tests also cover loadFileTable, containsEntry and
 * readEntry directly.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DLActivityTest {
	private Application app;
	private CustomDownloaderService service;
	private DLActivity activity;

	/**
	 * DLActivity's static fields outlive a test. Without this reset, a file table loaded or a
	 * forced download set by one test would carry into the next.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DLActivity.appContext = app;
		DLActivity.fileTable = null;
		DLActivity.forceDownload = false;
		DLActivity.downloading = false;
		// Robolectric plays the system's part in binding DLActivity to the service.
		service = Robolectric.buildService(CustomDownloaderService.class).create().get();
		// From here on, a bind to this component gets the created service's binder directly, and
		// the service never goes through a real system bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomDownloaderService.class), service.onBind(null));
	}

	/**
	 * Archive sorts entries by name, so the table reads a.txt, b.txt, c/d.txt whatever order the
	 * map gives. One entry sits in a subfolder to test names containing a slash.
	 */
	static File writeGoodArchive() throws Exception {
		return Archive.write(Map.of("b.txt", "bee".getBytes(), "a.txt", "ay".getBytes(), "c/d.txt", "dee".getBytes()));
	}

	/**
	 * Screens.settle runs before returning, so the test inspects dialogs and started activities
	 * only after onCreate's work has been run.
	 */
	private DLActivity start() throws Exception {
		activity = Robolectric.buildActivity(DLActivity.class).setup().get();
		Screens.settle();
		return activity;
	}

	/**
	 * Each call takes one entry off the shadow's queue of started activities. It returns null when
	 * the queue is empty.
	 */
	private String startedActivity(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The service start that hands over DLActivity's PendingIntent; the bind's intent is passed over. */
	private Intent downloadStart() {
		// Started-service intents are taken in order and dropped until one carries the
		// pending-intent extra. An empty queue ends in an AssertionError.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT) != null) {
				return started;
			}
		}
		throw new AssertionError("the download service was not started");
	}

	/** Starts DLActivity with no archive and accepts the download offer. */
	private ProgressDialog startDownloading() throws Exception {
		// The conditional only makes sure start() has run before the dialog is fetched; start()
		// never returns null here.
		AlertDialog offer = start() == null ? null : Screens.dialog();
		Screens.click(offer, DialogInterface.BUTTON_POSITIVE);
		return activity.progressDialog;
	}

	@Test
	public void aWholeArchiveStartsTheGame() throws Exception {
		// With a whole archive on disk, launch goes straight to MainActivity, and DLActivity
		// itself starts MainActivity and finishes.
		writeGoodArchive();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		DLActivity.launch(caller, false);
		assertEquals(MainActivity.class.getName(), startedActivity(caller));
		start();
		assertEquals(MainActivity.class.getName(), startedActivity(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void brokenArchivesAreRefused() throws Exception {
		// Cases in order: no file, 8 bytes (shorter than the 16-byte header), a 16-byte header
		// with only its first byte set, a valid archive, then that archive grown by one byte past
		// the length its header records.
		assertFalse(DLActivity.loadFileTable());
		Archive.write(new byte[8]);
		assertFalse(DLActivity.loadFileTable());
		File good = writeGoodArchive();
		byte[] header = new byte[16];
		header[0] = 0x41;
		Archive.write(header);
		assertFalse(DLActivity.loadFileTable());
		writeGoodArchive();
		assertTrue(DLActivity.loadFileTable());
		new java.io.RandomAccessFile(good, "rw").setLength(good.length() + 1);
		assertFalse(DLActivity.loadFileTable());
	}

	@Test
	public void missingArchiveOffersTheDownloadAndNoCloses() throws Exception {
		// With no archive, the download offer shows its title, message and negative label. No
		// finishes the activity.
		start();
		AlertDialog offer = Screens.dialog();
		assertEquals(app.getString(R.string.dl_please_wait), Screens.title(offer));
		assertEquals(app.getString(R.string.dl_please_wait_data), Screens.message(offer));
		assertEquals(app.getString(R.string.dl_alert_negative_button), Screens.button(offer, DialogInterface.BUTTON_NEGATIVE));
		Screens.click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadStartsTheServiceAndTicks() throws Exception {
		// Accepting the offer leaves the progress dialog showing and starts
		// CustomDownloaderService with DLActivity's pending intent.
		ProgressDialog progress = startDownloading();
		assertTrue(progress.isShowing());
		Intent started = downloadStart();
		assertEquals(CustomDownloaderService.class.getName(), started.getComponent().getClassName());
		String downloading = app.getString(2131165325);
		// The wait lasts until attempts reaches 2. From then on, the progress message should begin
		// with the downloading text.
		assertTrue(Screens.waitFor(() -> activity.attempts >= 2));
		assertTrue(String.valueOf(shadowOf(progress).getMessage()).startsWith(downloading));
		// a progress report, as the service would send it to the client's Messenger
		Field stub = DLActivity.class.getDeclaredField("downloaderStub");
		stub.setAccessible(true);
		Message report = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
		report.getData().putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 200);
		report.getData().putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 50);
		((IStub) stub.get(activity)).getMessenger().send(report);
		Screens.settle();
		// The report should map onto the dialog as max 200 and progress 50.
		assertEquals(200, progress.getMax());
		assertEquals(50, progress.getProgress());
	}

	@Test
	public void theUnlicensedServiceReportsAnErrorWithRetryAndQuit() throws Exception {
		startDownloading();
		// The start intent is handed to the service by hand. The service answers with an error
		// dialog whose message and title ids are checked, and the activity becomes paused.
		service.onStartCommand(downloadStart(), 0, 1);
		AlertDialog error = Screens.waitForMessage(app.getString(2131165326));
		assertEquals(app.getString(2131165323), Screens.title(error));
		assertTrue(activity.paused);
		Screens.click(error, DialogInterface.BUTTON_POSITIVE);
		// Retry asks the service to go on; it checks the licence again and is refused again.
		assertTrue(Screens.waitFor(() -> activity.paused && Screens.dialog() != error && Screens.dialog() != null));
		// Only the second error dialog's negative button is tested; it quits and finishes the
		// activity.
		AlertDialog again = Screens.dialog();
		assertEquals(app.getString(2131165319), Screens.button(again, DialogInterface.BUTTON_NEGATIVE));
		Screens.click(again, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cellularPausesAreAllowedAndContinued() throws Exception {
		startDownloading();
		// A cellular-permission pause is expected to leave the progress dialog determinate.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertFalse(activity.progressDialog.isIndeterminate());
		// the continued download goes back to the service, which answers with its licence refusal
		assertTrue(Screens.waitFor(() -> activity.paused));
	}

	@Test
	public void storageAndCompletionStates() throws Exception {
		startDownloading();
		// A storage pause shows its own error, which is dismissed before the next state arrives.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE);
		Screens.waitForMessage(app.getString(R.string.dl_sdcard_error)).dismiss();
		// Completion with no archive on disk shows the download error. After a valid archive is
		// written, a second completion starts MainActivity, and OK on the earlier error still
		// finishes the activity.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		AlertDialog failed = Screens.waitForMessage(app.getString(R.string.dl_download_error));
		writeGoodArchive();
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Screens.settle();
		assertEquals(MainActivity.class.getName(), startedActivity(activity));
		Screens.click(failed, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noDownloadRequiredWithABrokenFileIsAnError() throws Exception {
		// A file of 16 zero bytes exists but fails the table check. Accepting the offer therefore
		// ends in the download error, not in the game.
		Archive.write(new byte[16]);
		startDownloading();
		AlertDialog error = Screens.waitForMessage(app.getString(R.string.dl_download_error));
		Screens.click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forcedDownloadFromTheGameDeletesTheFileAndOffersTheDownload() throws Exception {
		File archive = writeGoodArchive();
		// The surface callback is called by hand with null GL arguments before startDownload. The
		// confirm dialog's Yes is expected to set forceDownload and start DLActivity.
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.onSurfaceCreated(null, null);
		MainActivity.startDownload();
		Screens.settle();
		AlertDialog dialog = Screens.dialog();
		assertEquals(app.getString(R.string.download_dialog_title), Screens.title(dialog));
		Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(DLActivity.forceDownload);
		assertEquals(DLActivity.class.getName(), startedActivity(game));
		// Starting DLActivity while forceDownload is set removes the archive written above before
		// the offer shows.
		startDownloading();
		assertFalse(archive.exists());
	}

	@Test
	public void theAlarmStartsTheServiceWhileTheFileIsMissing() throws Exception {
		// The alarm receiver starts the service only while the archive is missing or unreadable.
		// Once a valid archive is written, it starts nothing.
		new CustomAlarmReceiver().onReceive(app, new Intent());
		assertEquals(CustomDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		writeGoodArchive();
		new CustomAlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void entriesAreFoundByNameAndUnpacked() throws Exception {
		// Lookups match whole names only: a prefix such as b or a.tx is not found, and neither is
		// zz.txt, which sorts after the last entry.
		writeGoodArchive();
		assertTrue(DLActivity.loadFileTable());
		for (String name : new String[] {"a.txt", "b.txt", "c/d.txt"}) {
			assertTrue(name, DLActivity.containsEntry(name));
		}
		assertArrayEquals("bee".getBytes(), DLActivity.readEntry("b.txt"));
		assertArrayEquals("dee".getBytes(), DLActivity.readEntry("c/d.txt"));
		assertFalse(DLActivity.containsEntry("b"));
		assertFalse(DLActivity.containsEntry("zz.txt"));
		assertNull(DLActivity.readEntry("a.tx"));
	}
}
