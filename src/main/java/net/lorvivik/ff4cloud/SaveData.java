/*
 * Owns one raw save image and its parsed slots, and moves the image between memory and a file in
 * the app's private files directory chosen by type. Each change to the image through setImage or
 * loadFromFile resets the slots and parses them again. As a result, hasSlots and getSlots describe
 * the latest image, and a failed load leaves the slots reset. Two instances can be compared by
 * content with isSameData or by latest slot time with isNewerThan.
 */
package net.lorvivik.ff4cloud;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class SaveData {
	/**
	 * Read directly by PartyMember through its owner to look up name resources.
	 */
	Activity activity;
	private int type;
	private byte[] image = null;
	private SaveSlots slots;

	public SaveData(Activity a, int type) {
		this.slots = new SaveSlots(this);
		this.activity = a;
		this.type = type;
	}

	private String formatTimestamp(long timeInMillis) {
		Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(timeInMillis);
		int year = timestamp.get(Calendar.YEAR);
		int month = timestamp.get(Calendar.MONTH) + 1;
		int day = timestamp.get(Calendar.DAY_OF_MONTH);
		int hour = timestamp.get(Calendar.HOUR_OF_DAY);
		int minute = timestamp.get(Calendar.MINUTE);
		int second = timestamp.get(Calendar.SECOND);
		String str = String.format("",
			year, month, day,
			hour, minute, second);
		return str;
	}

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

	/**
	 * Types 0, 1 and 2 map to three fixed file names; any other type is logged and yields null.
	 */
	private File getSaveFile() {
		final String FILE_NAME_SAVE = "save.bin";
		final String FILE_NAME_SAVE_CLOUD = "save_cloud.bin";
		final String FILE_NAME_SAVE_BACKUP = "save_backup.bin";
		String fileName = null;
		switch (type) {
		case 0:
			fileName = FILE_NAME_SAVE;
			break;
		case 1:
			fileName = FILE_NAME_SAVE_CLOUD;
			break;
		case 2:
			fileName = FILE_NAME_SAVE_BACKUP;
			break;
		default:
			Log.e("ff4SaveDatas", callerTag() + ": failed: invalid type("
				+ type + ")");
			return null;
		}
		String dir = activity.getFilesDir().getPath();
		File f = new File(dir + "/" + fileName);
		return f;
	}

	public int getType() {
		return type;
	}

	/**
	 * Compares fresh copies byte for byte; if either instance has no image, the result is false.
	 */
	public boolean isSameData(SaveData saveData) {
		boolean same = false;
		byte[] image1 = copyImage();
		byte[] image2 = saveData.copyImage();
		if (image1 != null && image2 != null) {
			same = Arrays.equals(image1, image2);
		}
		return same;
	}

	public boolean setImage(byte[] arrayCopy) {
		if (arrayCopy == null) {
			Log.e("ff4SaveDatas", callerTag() + ": failed: no image");
			return false;
		}
		// Stores a private copy, so later changes to the caller's array do not reach this image.
		image = new byte[arrayCopy.length];
		System.arraycopy(arrayCopy, 0, image, 0, image.length);
		// reset creates the slot objects on first use and clears old results; parse relies on
		// those objects existing.
		slots.reset();
		slots.parse(image);
		return true;
	}

	public boolean deleteSaveFile() {
		slots.reset();
		File saveFile = getSaveFile();
		if (saveFile == null) {
			return false;
		}
		// Returns true whenever the type maps to a file, whatever File.delete reports; the image
		// itself is kept.
		saveFile.delete();
		return true;
	}

	/**
	 * True only when both have valid slots and this latest time is strictly greater; equal times
	 * give false.
	 */
	public boolean isNewerThan(SaveData saveData) {
		boolean newer = false;
		boolean isValid1 = this.hasSlots();
		boolean isValid2 = saveData.hasSlots();
		if (isValid1 == false || isValid2 == false) {
			newer = false;
		} else {
			long t1 = this.getSlots().getLatestTime();
			long t2 = saveData.getSlots().getLatestTime();
			formatTimestamp(t1);
			formatTimestamp(t2);
			if (t2 < t1) {
				newer = true;
			} else {
				newer = false;
			}
		}
		return newer;
	}

	public boolean loadFromFile() {
		slots.reset();
		// A reused image keeps its length; a first load allocates 0x10000 bytes.
		if (image == null) {
			image = new byte[0x10000];
		}
		boolean loaded = false;
		File f = getSaveFile();
		try {
			FileInputStream in = new FileInputStream(f);
			// Zeroing first means any bytes the read does not fill stay zero instead of holding
			// the previous image.
			Arrays.fill(image, (byte) 0);
			in.read(image);
			in.close();
			loaded = true;
		} catch (FileNotFoundException e) {
			Log.e("ff4SaveDatas",
				callerTag() + ": failed: no file [" + f.getAbsolutePath()
					+ "]");
			loaded = false;
		} catch (IOException e) {
			Log.e("ff4SaveDatas", callerTag() + ": failed: load error ["
				+ f.getAbsolutePath() + "]");
			e.printStackTrace();
			loaded = false;
		}
		// Slots are parsed only after a successful read; otherwise they stay reset from the start
		// of the method.
		if (loaded) {
			slots.parse(image);
		}
		return loaded;
	}

	public boolean saveToFile() {
		boolean saved = false;
		// With no image present, a zero-filled 0x10000-byte image is created and written.
		if (image == null) {
			image = new byte[0x10000];
		}
		File f = getSaveFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(image);
			saved = true;
		} catch (FileNotFoundException e) {
			Log.e("ff4SaveDatas",
				callerTag() + ": failed: no file [" + f.getAbsolutePath()
					+ "]");
			saved = false;
		} catch (IOException e) {
			Log.e("ff4SaveDatas", callerTag() + ": failed: save error ["
				+ f.getAbsolutePath() + "]");
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * Returns a copy, or null without an image, so callers cannot change the stored bytes.
	 */
	public byte[] copyImage() {
		byte[] arrayCopy = null;
		if (image == null) {
			arrayCopy = null;
		} else {
			arrayCopy = new byte[image.length];
			System.arraycopy(image, 0, arrayCopy, 0, image.length);
		}
		return arrayCopy;
	}

	public void clear() {
		image = null;
		slots.reset();
	}

	public SaveSlots getSlots() {
		return slots;
	}

	public boolean hasSlots() {
		boolean hasSlots = (slots != null);
		if (hasSlots == true) {
			hasSlots = slots.isValid();
		}
		return hasSlots;
	}
}
