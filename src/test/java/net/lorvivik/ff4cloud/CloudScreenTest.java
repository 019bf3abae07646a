/*
 * Drives the cloud save screen under Robolectric against a local Drive server: signing in through
 * the account picker, backing up and restoring save.bin, logging out, and reporting failed calls.
 * Each test gets a fresh server whose root URL is stored in preferences before any screen opens.
 * Helpers click views, then let the main looper run so results from worker threads land before the
 * assertions. Later tests call SaveData, CloudManager and the driver directly.
 */
package net.lorvivik.ff4cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.api.services.drive.server.DriveServer;
import com.valvirio.android_googleplay.FFIV_GP.R;
import com.valvirio.android_googleplay.FFIV_GP.Screens;

import net.lorvivik.cloud.CloudManager;
import net.lorvivik.cloud.CloudManagerDriverNoGms;
import net.lorvivik.util.AccountPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.InflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloudScreenTest {
	private DriveServer drive;
	private ActivityCloudMain screen;

	@Before
	public void setUp() throws Exception {
		drive = new DriveServer();
		// Written before open(), so the screen built later in the test finds this server's URL
		// under driveRootUrl.
		setDriveRoot(drive.getRootUrl());
	}

	@After
	public void tearDown() {
		drive.stop();
	}

	private static void setDriveRoot(String url) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("driveRootUrl", url).commit();
	}

	/** A save image whose current slot (0) holds one party member and gold; its time reads as 0. */
	static byte[] saveImage(int gold) {
		// The test below expects getLatestTime to read the byte at 0x21E4 as thousands:
		// saveImage(4) gives 4000. Only the low byte of gold is stored, so values above 255 wrap.
		byte[] image = new byte[0x10000];
		image[0x24 + 2] = 1;
		image[0x21E4] = (byte) gold;
		return image;
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static void writeSave(byte[] image) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file("save.bin"))) {
			out.write(image);
		}
	}

	private ActivityCloudMain open() {
		screen = Robolectric.buildActivity(ActivityCloudMain.class).setup().get();
		return screen;
	}

	private String message() {
		return ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString();
	}

	private boolean visible(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		// Settling for half a second lets work posted from other threads reach the main looper
		// before the caller checks the screen.
		Screens.settle();
	}

	/** Signs in through the account picker, playing the system's part in handing its result back. */
	private void signIn(String account, int button) throws Exception {
		// The first message button starts the picker for a result; the wait below loops until that
		// request shows up.
		screen.findViewById(R.id.buttonMessage1).performClick();
		ShadowActivity.IntentForResult[] started = {null};
		assertTrue(Screens.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null));
		AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, started[0].intent).setup().get();
		((EditText) picker.findViewById(android.R.id.edit)).setText(account);
		// In these tests button1 accepts the typed account and button2 cancels; either way the
		// picker must be finishing.
		picker.findViewById(button).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Whatever dialog is latest after the result, normally the sign-in progress, is
		// remembered. The wait ends once another dialog replaces it or it closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != progress || !progress.isShowing()));
		Screens.settle();
	}

	@Test
	public void signInWithNoCloudSaveReachesTheIdleState() throws Exception {
		open();
		assertEquals(screen.getString(MessageTexts.promptMessage), message());
		assertFalse(visible(R.id.buttonRestore) || visible(R.id.buttonLogoutOver));
		signIn("alice", android.R.id.button1);
		// With no local save.bin and nothing in the cloud, sign-in lands on the empty message,
		// with logout offered but no restore.
		assertEquals(screen.getString(MessageTexts.emptyMessage), message());
		assertTrue(visible(R.id.buttonLogout) && visible(R.id.buttonLogoutOver));
		assertFalse(visible(R.id.buttonRestoreOver));
		click(R.id.buttonMessage2);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void aCancelledSignInGoesBackToThePrompt() throws Exception {
		open();
		signIn("alice", android.R.id.button2);
		assertEquals(screen.getString(MessageTexts.promptMessage), message());
		assertFalse(visible(R.id.buttonLogoutOver));
		click(R.id.buttonMessage2);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anotherAccountIsConfirmedOrLoggedOut() throws Exception {
		open();
		signIn("alice", android.R.id.button1);
		click(R.id.buttonLogoutOver);
		assertEquals(screen.getString(MessageTexts.promptMessage), message());
		assertFalse(visible(R.id.buttonLogout));
		signIn("bob", android.R.id.button1);
		// Signing in as a different account from the last one asks first; declining goes back to
		// the prompt, and accepting ends on the empty message.
		assertEquals(screen.getString(MessageTexts.questionMessage), message());
		click(R.id.buttonMessage2);
		assertEquals(screen.getString(MessageTexts.promptMessage), message());
		signIn("bob", android.R.id.button1);
		assertEquals(screen.getString(MessageTexts.questionMessage), message());
		click(R.id.buttonMessage1);
		// This wait's result is not asserted; if the switch never finished, the visibility check
		// after it fails instead.
		Screens.waitFor(() -> message().equals(screen.getString(MessageTexts.emptyMessage)));
		assertTrue(visible(R.id.buttonLogoutOver));
	}

	private void backUp(byte[] image) throws Exception {
		writeSave(image);
		open();
		signIn("alice", android.R.id.button1);
		// A local save with no cloud copy shows the detail message, whose first button uploads it.
		assertEquals(screen.getString(MessageTexts.detailMessage), message());
		click(R.id.buttonMessage1);
		assertTrue(Screens.waitFor(() -> message().equals(screen.getString(MessageTexts.emptyMessage))));
	}

	@Test
	public void backUpPutsTheSaveInTheCloud() throws Exception {
		byte[] image = saveImage(5);
		backUp(image);
		assertTrue(visible(R.id.buttonRestoreOver));
		// The stored object is little-endian: the compressed length at offset 0, a zero int at 4,
		// then that many zlib bytes. Its size is therefore 8 plus the length.
		ByteBuffer combined = ByteBuffer.wrap(drive.content("alice", "save.combined")).order(ByteOrder.LITTLE_ENDIAN);
		int compLength = combined.getInt(0);
		assertEquals(0, combined.getInt(4));
		assertEquals(8 + compLength, combined.capacity());
		ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		try (InflaterOutputStream out = new InflaterOutputStream(inflated)) {
			out.write(combined.array(), 8, compLength);
		}
		assertArrayEquals(image, inflated.toByteArray());
		// The upload also leaves a local copy of what was sent in save_cloud.bin.
		assertArrayEquals(image, Files.readAllBytes(file("save_cloud.bin").toPath()));
	}

	@Test
	public void restoreBringsBackTheCloudCopyAndKeepsTheLocalOne() throws Exception {
		byte[] cloud = saveImage(5);
		backUp(cloud);
		byte[] local = saveImage(9);
		writeSave(local);
		open();
		signIn("alice", android.R.id.button1);
		assertEquals(screen.getString(MessageTexts.detailMessage), message());
		click(R.id.buttonRestoreOver);
		// Restoring over a local save first shows a notice. Confirming writes the cloud image
		// (gold 5) to save.bin and moves the local one (gold 9) to save_backup.bin, then closes
		// with RESULT_OK.
		assertEquals(screen.getString(MessageTexts.noticeMessage), message());
		click(R.id.buttonMessage1);
		assertArrayEquals(cloud, Files.readAllBytes(file("save.bin").toPath()));
		assertArrayEquals(local, Files.readAllBytes(file("save_backup.bin").toPath()));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void theSecondButtonOfDetailAndNoticeOnlyDismisses() throws Exception {
		backUp(saveImage(5));
		writeSave(saveImage(9));
		open();
		signIn("alice", android.R.id.button1);
		click(R.id.buttonRestoreOver);
		// The notice's second button backs out to the idle state, with restore and logout still
		// offered and the screen left open.
		click(R.id.buttonMessage2);
		assertEquals(screen.getString(MessageTexts.emptyMessage), message());
		assertTrue(visible(R.id.buttonRestoreOver) && visible(R.id.buttonLogoutOver));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aFailedCloudCallIsReported() throws Exception {
		// Port 1 on the loopback address is expected to refuse the connection, so the first cloud
		// call after sign-in fails.
		setDriveRoot("http://127.0.0.1:1/");
		open();
		signIn("alice", android.R.id.button1);
		android.app.AlertDialog failure = Screens.waitForMessage(screen.getString(R.string.cloud_failed));
		assertNotNull(failure);
		// Acknowledging the failure alert drops the sign-in and returns to the prompt.
		Screens.click(failure, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> message().equals(screen.getString(MessageTexts.promptMessage))));
		assertFalse(visible(R.id.buttonLogoutOver));
	}

	@Test
	public void saveDataComparesByTheLatestSlot() {
		Activity activity = open();
		SaveData older = new SaveData(activity, 0);
		SaveData newer = new SaveData(activity, 1);
		SaveData empty = new SaveData(activity, 2);
		older.setImage(saveImage(3));
		byte[] image = saveImage(4);
		newer.setImage(image);
		// An all-zero image holds no used slot: hasSlots is false, and isNewerThan against it is
		// expected to be false.
		empty.setImage(new byte[0x10000]);
		assertEquals(0, older.getSlots().getCurrentIndex());
		assertEquals(4000, newer.getSlots().getLatestTime());
		assertTrue(newer.isNewerThan(older));
		assertFalse(older.isNewerThan(newer));
		assertFalse(newer.isNewerThan(empty));
		assertFalse(empty.hasSlots());
		assertFalse(newer.isSameData(older));
		SaveData copy = new SaveData(activity, 0);
		copy.setImage(image);
		// isSameData compares contents: copy was given the same image as newer, though its second
		// constructor argument differs.
		assertTrue(newer.isSameData(copy));
		// the backup slot (3) counts when it is later; the current slot index is read at 0xFF54
		image[3 * 0x3DC0 + 0x24 + 2] = 1;
		image[3 * 0x3DC0 + 0x21E4] = 7;
		image[0xFF54] = 1;
		// setImage is called again so the assertions read the edited bytes. With 0xFF54 set to 1,
		// the current index is expected to be -1 and the latest time to come from the backup slot.
		copy.setImage(image);
		assertEquals(-1, copy.getSlots().getCurrentIndex());
		assertNotNull(copy.getSlots().getBackupSlot());
		assertEquals(7000, copy.getSlots().getLatestTime());
		assertEquals("Member 0", copy.getSlots().getBackupSlot().getMember(0).getName());
	}

	@Test
	public void cloudCallsNeedTheCloudEnabledAndASignIn() throws Exception {
		backUp(saveImage(5));
		CloudManager cloud = screen.cloud;
		// After the backup, deleting succeeds with 0 and removes the object from the server; a
		// second delete gets -1 because nothing is left.
		assertEquals(0, cloud.GdcDeleteCloud("save"));
		assertNull(drive.content("alice", "save.combined"));
		assertEquals(1, cloud.GdcReadFromCloud("save").length);
		assertEquals(-1, cloud.GdcDeleteCloud("save"));
		// With the cloud disabled, writes return -1 and reads return null. After re-enabling,
		// logging off makes every call fail the same way.
		cloud.GdcSetEnableCloud(0);
		assertEquals(-1, cloud.GdcWriteToCloud("save", new byte[1], new byte[0]));
		assertNull(cloud.GdcReadFromCloud("save"));
		cloud.GdcSetEnableCloud(1);
		cloud.GdcCloudLogoff();
		assertEquals(-1, cloud.GdcWriteToCloud("save", new byte[1], new byte[0]));
		assertEquals(-1, cloud.GdcDeleteCloud("save"));
		assertNull(cloud.GdcReadFromCloud("save"));
	}

	@Test
	public void theDriverTellsUserChangesAndCancelReasons() throws Exception {
		Activity activity = open();
		CloudManagerDriverNoGms driver = new CloudManagerDriverNoGms();
		driver.Initialize(activity);
		driver.setIdSecret("id", "secret");
		assertFalse(driver.OnActivityResult(1, Activity.RESULT_OK, null));
		// Cancelling request code 1004, the account pick, records NOPICKACCOUNT.
		driver.OnActivityResult(1004, Activity.RESULT_CANCELED, null);
		assertEquals(CloudManager.GDCLOGINCANCELREASON_NOPICKACCOUNT, driver.GetLoginCancelReason());
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastLoginedAccessToken", "alice").commit();
		// A token that differs from lastLoginedAccessToken flags a user change once the login
		// completes on another thread. Admitting it returns 0, clears the flag and keeps the new
		// token.
		driver.OnActivityResult(1004, Activity.RESULT_OK, new android.content.Intent().putExtra("AccessToken", "bob"));
		assertTrue(Screens.waitFor(() -> driver.GetUserChanged() == 1));
		assertEquals(1, driver.GetLogined());
		assertEquals(0, driver.AdmitUserChange());
		assertEquals(0, driver.GetUserChanged());
		assertEquals("bob", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastLoginedAccessToken", ""));
		// Cancelling code 1005 records NOAUTHORIZATION, logs out and blanks lastAccessToken. With
		// no change pending, AdmitUserChange returns -1.
		driver.OnActivityResult(1005, Activity.RESULT_CANCELED, null);
		assertEquals(CloudManager.GDCLOGINCANCELREASON_NOAUTHORIZATION, driver.GetLoginCancelReason());
		assertEquals(0, driver.GetLogined());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastAccessToken", null));
		assertEquals(-1, driver.AdmitUserChange());
	}
}
