/*
 * Robolectric tests of the Java side of MainActivity as the engine calls it. They cover file and
 * sound lookup in the archive, message table decoding, textures and glyphs, the text-input dialog,
 * save paths, TV mode, frame and viewport settings, key, touch and gamepad input, pause handling,
 * surface-creation retries, the quit and download dialogs, links, sign-in results and the cloud
 * screen. setUp clears static state, starts the activity and makes the GL thread's surface calls
 * itself. It passes a proxy GL10 that records every glViewport call. exits catches System.exit
 * through a temporary SecurityManager, so calls that end the process can be asserted on.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set up afresh in setUp, because several tests call instance methods on the activity
	 * directly.
	 */
	private MainActivity activity;
	/**
	 * Each glViewport call as x, y, width and height, in call order. Index 0 always comes from
	 * setUp's onSurfaceChanged.
	 */
	private final List<int[]> viewports = new ArrayList<>();

	/** A GL10 that records glViewport and ignores the rest, as the GL thread would hand it over. */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glViewport")) {
					viewports.add(new int[] {(int) args[0], (int) args[1], (int) args[2], (int) args[3]});
				}
				return null;
			});

	@Before
	public void setUp() {
		// Static fields carry over between tests, so they are reset before the activity is built.
		// wideMode true selects the wide letterbox checked later.
		DLActivity.appContext = RuntimeEnvironment.getApplication();
		DLActivity.fileTable = null;
		MainActivity.ready = false;
		MainActivity.wideMode = true;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the GL thread's part
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, 1920, 1080);
	}

	/**
	 * Thrown from checkExit so that System.exit unwinds back into exits instead of ending the JVM
	 * that runs the tests.
	 */
	static class ExitTrap extends SecurityException {
	}

	/** Runs the call and tells whether it asked System.exit to end the process. */
	static boolean exits(Runnable call) {
		// checkPermission allows everything, so only exit is stopped. The previous manager is put
		// back in finally whatever call throws.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrap();
			}
		});
		try {
			call.run();
			return false;
		} catch (ExitTrap e) {
			return true;
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void createsTheClientTheLanguageAndTheGlView() {
		// Creation is expected to make the API client, both GL factories and language 1. It also
		// puts the GL view directly in the content frame and points instance at this activity.
		assertNotNull(activity.apiClient);
		assertEquals(1, activity.language);
		assertEquals(1, MainActivity.getLanguage2());
		assertNotNull(activity.contextFactory);
		assertNotNull(activity.surfaceFactory);
		assertEquals(activity.glView.getParent(), activity.findViewById(android.R.id.content));
		assertEquals(activity, MainActivity.instance);
	}

	/** A message table as decodeString reads it: count at 8, offsets at 16 + 12i + 8. */
	static byte[] messageTable(String... texts) {
		int start = 16 + 12 * texts.length;
		ByteBuffer table = ByteBuffer.allocate(start + String.join("", texts).length()).order(ByteOrder.LITTLE_ENDIAN);
		table.putInt(8, texts.length);
		int offset = start;
		for (int i = 0; i < texts.length; i++) {
			table.putInt(16 + 12 * i + 8, offset);
			table.position(offset);
			table.put(texts[i].getBytes());
			offset += texts[i].length();
		}
		return table.array();
	}

	@Test
	public void filesComeFromTheLanguageFolderThenTheSharedOne() throws Exception {
		// The same table serves twice: decoded when it is read from the language folder, and left
		// as it is under files/.
		byte[] table = messageTable("hello", "abc");
		Archive.write(Map.of("en.lproj/m.msd", table, "files/m.msd", new byte[] {9}, "files/e.msd", table,
				"files/x.bin", new byte[] {7}, "files/SOUND/SE/s.akb", new byte[] {1}, "files/SOUND/BGM/s.akb", new byte[] {2},
				"files/SOUND/VOICE/v.akb", new byte[] {3}));
		assertTrue(DLActivity.loadFileTable());
		// en.lproj/m.msd wins over files/m.msd and comes back decoded, growing from 48 to 52
		// bytes. e.msd exists only under files/ and comes back unchanged.
		assertEquals(52, MainActivity.loadFile("m.msd").length);
		assertArrayEquals(table, MainActivity.loadFile("e.msd"));
		assertArrayEquals(new byte[] {7}, MainActivity.loadFile("x.bin"));
		assertNull(MainActivity.loadFile("y.bin"));
		// isFileExist takes the full archive path, while loadFile takes only the bare name.
		assertTrue(MainActivity.isFileExist("files/x.bin"));
		assertFalse(MainActivity.isFileExist("x.bin"));
		// For s, both SE and BGM hold a file and the BGM one is expected. A VOICE file is reached
		// either by folder/name.akb or by the bare name v.
		assertArrayEquals(new byte[] {2}, MainActivity.loadSound("s"));
		assertArrayEquals(new byte[] {3}, MainActivity.loadSound("voice/v.akb"));
		assertTrue(MainActivity.isSoundFileExist("v"));
		assertFalse(MainActivity.isSoundFileExist("w"));
		assertNull(MainActivity.loadSound("w"));
	}

	@Test
	public void decodeStringSpacesTheStringsAndKeepsLanguagesSixAndSeven() {
		byte[] table = messageTable("hello", "abc");
		// Decoding adds two zero bytes after each string. That gives 48 + 2 × 2 = 52 bytes, with
		// abc moving from 45 to 40 + 5 + 2 = 47.
		byte[] decoded = MainActivity.decodeString(table);
		ByteBuffer out = ByteBuffer.wrap(decoded).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(52, decoded.length);
		assertEquals(40, out.getInt(16 + 8));
		assertEquals(47, out.getInt(16 + 12 + 8));
		assertEquals("hello", new String(decoded, 40, 5));
		assertEquals(0, decoded[45] | decoded[46]);
		assertEquals("abc", new String(decoded, 47, 3));
		// After setLanguage(7), the very same array object is returned: assertEquals on arrays
		// compares references, so language 7 skips decoding.
		MainActivity.setLanguage(7);
		assertEquals(7, MainActivity.getLanguage());
		assertEquals(table, MainActivity.decodeString(table));
	}

	@Test
	public void texturesAndGlyphs() {
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A texture is width and height followed by one ARGB int per pixel. For a 4 × 2 red bitmap
		// that is 2 + 8 = 10 ints, with the last pixel at index 9.
		int[] texture = MainActivity.loadTexture(png.toByteArray());
		assertEquals(10, texture.length);
		assertEquals(4, texture[0]);
		assertEquals(2, texture[1]);
		assertEquals(Color.RED, texture[9]);
		// A glyph of size 32 comes back as five header ints and a 32 × 32 pixel block. The first
		// header int is positive, the fifth exceeds the fourth, and at least one pixel has nonzero
		// alpha.
		int[] glyph = MainActivity.drawFont("W", 32, 24, 16);
		assertEquals(5 + 32 * 32, glyph.length);
		assertTrue(glyph[0] > 0);
		assertTrue(glyph[4] > glyph[3]);
		boolean inked = false;
		for (int i = 5; i < glyph.length; i++) {
			inked |= Color.alpha(glyph[i]) != 0;
		}
		assertTrue(inked);
	}

	/**
	 * Screens.settle runs before the dialog is fetched, so the dialog made by the static
	 * createEditText call is in place when it is picked up.
	 */
	private AlertDialog textInput(String text, int maxLength) throws Exception {
		MainActivity.createEditText(text, maxLength);
		Screens.settle();
		return Screens.dialog();
	}

	@Test
	public void textInputHandsOverTheTextOnceOnOk() throws Exception {
		AlertDialog dialog = textInput("Cecil", 4);
		assertEquals(activity.getString(2131165320), Screens.title(dialog));
		assertEquals(activity.getString(2131165322), Screens.button(dialog, DialogInterface.BUTTON_NEGATIVE));
		EditText field = activity.inputField;
		assertEquals("Cecil", field.getText().toString());
		// The starting text keeps all five letters, but text set later is cut to maxLength 4.
		field.setText("Rosalind");
		assertEquals("Rosa", field.getText().toString());
		Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The text is handed over only once. The second read gives null and the field is dropped;
		// No and cancel hand over nothing.
		assertEquals("Rosa", MainActivity.getEditText());
		assertNull(MainActivity.getEditText());
		assertNull(activity.inputField);
		Screens.click(textInput("a", 4), DialogInterface.BUTTON_NEGATIVE);
		assertNull(MainActivity.getEditText());
		textInput("b", 4).cancel();
		Screens.settle();
		assertNull(MainActivity.getEditText());
		assertNull(activity.inputField);
	}

	@Test
	public void saveFilesAndPathsAreInTheFilesFolder() {
		String files = activity.getFilesDir().getPath();
		// The path getters return arrays, hence new String. The create calls make files in the
		// files folder whose lengths equal the numbers given.
		assertEquals(files + "/save.bin", new String(MainActivity.getSaveDataPath()));
		assertEquals(files, new String(MainActivity.getStoragePath()));
		MainActivity.createSaveFile(100);
		MainActivity.createAchieveFile(12);
		assertEquals(100, new File(files, "save.bin").length());
		assertEquals(12, new File(files, "report_achi.bin").length());
	}

	@Test
	public void tvModeIsForcedOrFollowsTheSystem() {
		// By default, TV mode follows the UI mode manager. Setting 1 forces it off even on a TV,
		// and setting 2 keeps it on even in normal mode.
		assertFalse(MainActivity.isDeviceAndroidTV());
		shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		assertTrue(MainActivity.isDeviceAndroidTV());
		MainActivity.setDeviceAndroidTV(1);
		assertEquals(1, MainActivity.getDeviceAndroidTV());
		assertFalse(MainActivity.isDeviceAndroidTV());
		MainActivity.setDeviceAndroidTV(2);
		shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
		assertTrue(MainActivity.isDeviceAndroidTV());
	}

	@Test
	public void settingsKeptForTheEngine() throws Exception {
		// Two frame reads in a row at 50 fps are expected to differ. The viewport values read back
		// as given, and the resolution follows setUp's 1920 × 1080 surface.
		MainActivity.setFPS(50);
		long frame = MainActivity.getCurrentFrame(0);
		assertNotEquals(frame, MainActivity.getCurrentFrame(frame));
		MainActivity.setViewportMode(1, 2, 3, 4, false);
		assertEquals(1 + 2 + 3 + 4, MainActivity.getViewPosX() + MainActivity.getViewPosY() + MainActivity.getViewWidth() + MainActivity.getViewHeight());
		assertEquals(1920 + 1080, MainActivity.getResWidth() + MainActivity.getResHeight());
		// setBackLight toggles FLAG_KEEP_SCREEN_ON on the window once settle has run.
		MainActivity.setBackLight(true);
		Screens.settle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		MainActivity.setBackLight(false);
		Screens.settle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Every event has zero times and repeat count, so only action, key code and meta state vary.
	 */
	private void key(int action, int keyCode, int metaState) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, metaState));
	}

	@Test
	public void keysSetTheirBits() throws Exception {
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0);
		assertEquals(0x0401, MainActivity.getKeyEvent());
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0);
		assertEquals(0x0400, MainActivity.getKeyEvent());
		MainActivity.assignBackButton(1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertEquals(0x8400, MainActivity.getKeyEvent());
		MainActivity.assignBackButton(2);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertEquals(0xC401, MainActivity.getKeyEvent());
		MainActivity.assignBackButton(0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0);
		// in mode 0 back is left to the system and clears the held keys
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertEquals(0, MainActivity.getKeyEvent());
	}

	/**
	 * Builds one touchscreen event from x,y pairs, with one pointer per pair and ids counting up
	 * from 0.
	 */
	private MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Every pointer shares one action, so the DOWN event below presents all four points at
		// once.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void theViewportIsLetterboxedAndTouchesNormalised() {
		// Worked letterbox: the wide 1920 × 1080 surface keeps 1800 × 1080, offset (1920 − 1800) /
		// 2 = 60. The 1000 × 1000 non-wide case keeps 1000 × 666, offset (1000 − 666) / 2 = 167.
		assertArrayEquals(new int[] {60, 0, 1800, 1080}, viewports.get(0));
		activity.setViewportSize(gl, 1000, 1000, false);
		assertArrayEquals(new int[] {0, 167, 1000, 666}, viewports.get(1));
		activity.setViewportSize(gl, 1920, 1080, true);
		// Touches are normalised inside the 60-pixel-offset, 1800-wide viewport: (960 − 60) / 1800
		// = 0.5, (1500 − 60) / 1800 = 0.8, and 540 / 1080 = 0.5. The points at (10, 10) and (60,
		// 0) are not counted.
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 960, 540, 10, 10, 1500, 270, 60, 0));
		assertEquals(2, activity.touchCount);
		assertEquals(0.5f, activity.touchX[0], 0.001f);
		assertEquals(0.5f, activity.touchY[0], 0.001f);
		assertEquals(0.8f, activity.touchX[1], 0.001f);
		// An up event clears both the current and the previous touch counts.
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 960, 540));
		assertEquals(0, activity.touchCount);
		assertEquals(0, activity.prevTouchCount);
	}

	/**
	 * Axis values are given in tenths, so 7 means 0.7. All of them go on one joystick pointer in a
	 * single move event.
	 */
	private void axes(int... axisAndValue) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		for (int i = 0; i < axisAndValue.length; i += 2) {
			coords[0].setAxisValue(axisAndValue[i], axisAndValue[i + 1] / 10f);
		}
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0));
	}

	@Test
	public void gamepadAxesSetTheDirectionAndTriggerBits() {
		// Each event rebuilds the axis bits rather than adding to them. The results run 0x50,
		// 0x10020, 0x0080, then 0 when no axis is set.
		axes(MotionEvent.AXIS_X, 7, MotionEvent.AXIS_Y, -7);
		assertEquals(0x50, MainActivity.getKeyEvent());
		axes(MotionEvent.AXIS_X, -7, MotionEvent.AXIS_Y, 2, MotionEvent.AXIS_GAS, 5);
		assertEquals(0x10020, MainActivity.getKeyEvent());
		axes(MotionEvent.AXIS_HAT_Y, 9, MotionEvent.AXIS_BRAKE, 4);
		assertEquals(0x0080, MainActivity.getKeyEvent());
		axes();
		assertEquals(0, MainActivity.getKeyEvent());
	}

	@Test
	public void framesWaitForTheSurfaceAndResumeAfterAPause() {
		// While the activity is paused, a frame only marks the font resume as pending.
		activity.onPause();
		assertTrue(activity.paused);
		activity.onDrawFrame(gl);
		assertTrue(activity.fontResumePending);
		activity.onSurfaceChanged(gl, 1920, 1080);
		MainActivity.ready = true;
		activity.touchCount = 1;
		// After a new surface size and ready, the next frame clears paused and the pending flag
		// and leaves prevTouchCount at 0 even with a touch count of 1.
		activity.onDrawFrame(gl);
		assertFalse(activity.paused);
		assertFalse(activity.fontResumePending);
		assertEquals(0, activity.prevTouchCount);
		activity.onResume();
	}

	@Test
	public void theSurfaceFactoryRetriesAndEndsTheAppWhenItGivesUp() {
		// With a limit of 3, an EGL built with 3 yields a surface on its third attempt and sets
		// ready. One built with 0 is tried 3 times, and then the factory calls System.exit.
		MainActivity.retryLimit = 3;
		SurfaceFailingEgl egl = new SurfaceFailingEgl(3);
		assertNotNull(activity.surfaceFactory.createWindowSurface(egl, null, null, null));
		assertEquals(3, egl.attempts);
		assertTrue(MainActivity.ready);
		SurfaceFailingEgl never = new SurfaceFailingEgl(0);
		assertTrue(exits(() -> activity.surfaceFactory.createWindowSurface(never, null, null, null)));
		assertEquals(3, never.attempts);
	}

	@Test
	public void quitAndDownloadDialogs() throws Exception {
		// finish is answered by a quit dialog: No keeps the activity open, while Yes calls
		// System.exit.
		activity.finish();
		Screens.settle();
		AlertDialog quit = Screens.dialog();
		assertEquals(activity.getString(R.string.quit), Screens.title(quit));
		Screens.click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.finish();
		Screens.settle();
		AlertDialog again = Screens.dialog();
		assertTrue(exits(() -> Screens.click(again, DialogInterface.BUTTON_POSITIVE)));
		// Answering No to startDownload's dialog starts no activity.
		MainActivity.startDownload();
		Screens.settle();
		AlertDialog download = Screens.dialog();
		assertEquals(activity.getString(R.string.download_dialog_message), Screens.message(download));
		Screens.click(download, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private String nextStarted() throws Exception {
		Screens.settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Names a started intent by its class, or by its action and data when it has no component.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
	}

	@Test
	public void linksToTheOtherAppTheStoreAndTheWeb() throws Exception {
		String other = "com.valvirio.android_googleplay.FF4AY_GP";
		// linkFF4A opens the other app's store page. Once a launcher activity for that package is
		// registered, openFF4A starts it directly.
		MainActivity.linkFF4A();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + other, nextStarted());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(other, other + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher.getComponent());
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher.getComponent(),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		MainActivity.openFF4A();
		assertEquals(other + ".Main", nextStarted());
		MainActivity.webTo();
		assertTrue(nextStarted().startsWith(Intent.ACTION_VIEW + " http"));
		// With checkActivities on, starting an intent that nothing resolves would throw. openStore
		// with such a path is expected to start nothing and not throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.openStore("/nostore/details?id=x/rest");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void playGamesSignInFailsOnceAndRemembersARefusal() throws Exception {
		// Sign-in fails at start-up here and shows sign_in_failed. A restart through onStop and
		// onStart shows no second dialog, but an explicit signIn shows it again.
		assertEquals(activity.getString(R.string.sign_in_failed), Screens.message(Screens.dialog()));
		Screens.dialog().dismiss();
		ShadowDialog.reset();
		activity.onStop();
		activity.onStart();
		assertNull(Screens.dialog());
		MainActivity.signIn();
		assertEquals(activity.getString(R.string.sign_in_failed), Screens.message(Screens.dialog()));
		assertFalse(activity.GetAutoLoginRefusal());
		// The achievement calls are made while signed out and must not throw. signOut then records
		// a refusal, so a new activity starts without a sign-in dialog.
		assertFalse(MainActivity.isOKAchievement());
		MainActivity.unlockAchievement("a");
		MainActivity.showAchievements();
		MainActivity.signOut();
		assertTrue(activity.GetAutoLoginRefusal());
		ShadowDialog.reset();
		Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(Screens.dialog());
		second.finish();
	}

	@Test
	public void signInResultsAndTheirFailureDialogs() throws Exception {
		// Each result code from 10002 to 10004 on request 9001 shows its own message and records a
		// refusal. RESULT_OK clears the refusal, and 10001 on request 9002 sets it again.
		int[][] failures = {{10002, 2131165337}, {10003, 2131165339}, {10004, 2131165338}};
		for (int[] failure : failures) {
			activity.onActivityResult(9001, failure[0], null);
			assertEquals(activity.getString(failure[1]), Screens.message(Screens.dialog()));
			assertTrue(activity.GetAutoLoginRefusal());
		}
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		assertFalse(activity.GetAutoLoginRefusal());
		activity.onActivityResult(9002, 10001, null);
		assertTrue(activity.GetAutoLoginRefusal());
	}

	@Test
	public void startCloudOpensTheCloudScreenForItsResult() throws Exception {
		// startCloud opens the cloud screen for a result with request code 20000 and sets
		// signInPending. The result arriving under that code clears it.
		MainActivity.startCloud();
		Screens.settle();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("net.lorvivik.ff4cloud.ActivityCloudMain", started.intent.getComponent().getClassName());
		assertEquals(20000, started.requestCode);
		assertTrue(activity.signInPending);
		activity.onActivityResult(20000, Activity.RESULT_OK, null);
		assertFalse(activity.signInPending);
	}
}
