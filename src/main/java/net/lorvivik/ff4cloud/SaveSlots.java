/*
 * Splits a 64 KiB save image into four fixed-size slots, parses the fourth as a backup, and
 * reports the current slot and the latest save time. reset must precede parse, since reset creates
 * the slot objects.
 */
package net.lorvivik.ff4cloud;

public class SaveSlots {
	final private SaveData owner;
	private boolean valid;
	private int currentSlot;
	private SaveSlot[] slots;

	// expected bytes at offset 0xFFE0 of the image
	final private char[] signature = {
		};

	public SaveSlots(SaveData owner) {
		this.owner = owner;
		slots = new SaveSlot[4];
	}

	public void reset() {
		valid = false;
		currentSlot = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = new SaveSlot(owner);
			}
			slots[i].reset();
		}
	}

	public boolean parse(byte[] image) {
		valid = false;
		int offset = 0;

		// The signature sits 0x20 bytes before the end, at 0xFFE0, so the image must be at least
		// 0x10000 bytes long.
		offset = 0x10000 - 0x20;
		for (int i = 0; i < signature.length; i++) {
			if (image[offset + i] != signature[i]) {
				return valid;
			}
		}

		for (int i = 0; i < 4; i++) {
			SaveSlot slot = slots[i];
			byte[] buffer = new byte[0x3DC0];
			// Slot i covers 0x3DC0 bytes from 0x3DC0*i; slot 3 starts at 0xB940 and ends at
			// 0xF700.
			System.arraycopy(image, 0x3DC0 * i, buffer, 0, buffer.length);
			if (i == 3) {
				if (slot.parseBackup(buffer) == true) {
					valid = true;
				}
			} else {
				if (slot.parse(buffer) == true) {
					valid = true;
				}
			}
		}
		// The current slot number comes from byte 0xFF54. getCurrentIndex expects a value from 0
		// to 3 and reports -1 when that slot is invalid.
		currentSlot = image[0xFF54];
		return valid;
	}

	public int getCurrentIndex() {
		if (slots[currentSlot].isValid() == false) {
			return -1;
		}
		return currentSlot;
	}

	public SaveSlot getCurrentSlot() {
		SaveSlot currentSlot = null;
		int index = getCurrentIndex();
		if (index >= 0) {
			currentSlot = slots[index];
		}
		return currentSlot;
	}

	public SaveSlot getBackupSlot() {
		SaveSlot backupSlot = null;
		SaveSlot slot = slots[3];
		if (slot.isValid() == true) {
			backupSlot = slot;
		}
		return backupSlot;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Takes the later of the current and backup slot times, using gold*1000 wherever a time is 0;
	 * for example, gold 500 gives 500000. Returns 0 when neither slot is valid.
	 */
	public long getLatestTime() {
		long t = 0;
		SaveSlot currentSlot = getCurrentSlot();
		if (currentSlot != null && currentSlot.isValid() == true) {
			t = currentSlot.getTime();
			if (t == 0) {
				t = currentSlot.getGold() * 1000;
			}
		}
		SaveSlot backupSlot = getBackupSlot();
		if (backupSlot != null && backupSlot.isValid() == true) {
			long t2 = backupSlot.getTime();
			if (t2 == 0) {
				t2 = backupSlot.getGold() * 1000;
			}
			if (t < t2) {
				t = t2;
			}
		}
		return t;
	}
}
