/*
 * Decodes the fixed header at the start of a slot buffer: two signature checks, a packed
 * timestamp, a step count, gold and play time. parse returns false at the first signature
 * mismatch, before any field is updated. getTimeMillis turns the parsed date into a time, where
 * zero means no usable time.
 */
package net.lorvivik.ff4cloud;

import java.util.Calendar;
import java.util.TimeZone;

public class SaveHeader {
	final private SaveData owner;
	// expected bytes at offset 0
	final private char[] signatureHead = {
	};
	// expected bytes at offset 7
	final private char[] signatureTail = {
	};
	private char[] nameBuffer = new char[7];
	private char[] titleBuffer = new char[7];
	private Calendar date;
	private int stepCount;
	private int gold;
	private int playTime;

	public SaveHeader(SaveData owner) {
		this.owner = owner;
	}

	public void reset() {
		for (int i = 0; i < nameBuffer.length; i++) {
			nameBuffer[i] = 0;
		}
		for (int i = 0; i < titleBuffer.length; i++) {
			titleBuffer[i] = 0;
		}
		stepCount = 0;
		gold = 0;
		playTime = 0;
	}

	public boolean parse(byte[] buffer) {
		int offset = 0;

		for (int i = 0; i < signatureHead.length; i++) {
			if (buffer[offset + i] != signatureHead[i]) {
				return false;
			}
		}
		offset = 7;
		for (int i = 0; i < signatureTail.length; i++) {
			if (buffer[offset + i] != signatureTail[i]) {
				return false;
			}
		}

		offset = 14;
		// Bytes 14 to 19 hold year, month, day, hour, minute and second, each masked to its bit
		// width.
		int year = buffer[offset + 0] & 0x7F;
		int month = buffer[offset + 1] & 0x0F;
		int day = buffer[offset + 2] & 0x1F;
		int hour = buffer[offset + 3] & 0x1F;
		int minute = buffer[offset + 4] & 0x3F;
		int second = buffer[offset + 5] & 0x3F;
		// The 7-bit year counts from 80. Raw 80 gives 2000 and 100 gives 2020, while 5 wraps to
		// 133 and gives 2053. Raw 0 is read as 80, so it also gives 2000.
		if (year == 0) {
			year = 80;
		}
		if (year < 80) {
			year += 128;
		}
		year -= 80;
		year += 2000;
		// The fields are read as UTC, and the same instant is placed in a default-zone calendar.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.set(year, month - 1, day, hour, minute, second);
		long utcInMills = utc.getTimeInMillis();
		Calendar date = Calendar.getInstance(TimeZone.getDefault());
		date.setTimeInMillis(utcInMills);
		this.date = date;

		offset = 20;
		stepCount = 0x0001 * (buffer[offset + 0] & 0xFF) + 0x0100 * (buffer[offset + 1] & 0xFF);

		offset = 24;
		// Little-endian 32-bit value held in an int, so a top byte of 0x80 or more makes it
		// negative.
		gold = 0x01 * (buffer[offset + 0] & 0xFF) + 0x100 * (buffer[offset + 1] & 0xFF)
			+ 0x10000 * (buffer[offset + 2] & 0xFF) + 0x1000000
			* (buffer[offset + 3] & 0xFF);

		offset = 32;
		playTime = 0x01 * (buffer[offset + 0] & 0xFF) + 0x100 * (buffer[offset + 1] & 0xFF)
			+ 0x10000 * (buffer[offset + 2] & 0xFF) + 0x1000000
			* (buffer[offset + 3] & 0xFF);

		return true;
	}

	/**
	 * Returns 0 without a parsed date, or for a date before local midnight on 1 January 2000.
	 */
	public long getTimeMillis() {
		long t = 0;
		if (date != null) {
			t = date.getTimeInMillis();
			Calendar limit = Calendar.getInstance();
			limit.set(2000, 0, 1, 0, 0, 0);
			long nLimit = limit.getTimeInMillis();
			if (t < nLimit) {
				t = 0;
			}
		}
		return t;
	}

	public Calendar getDate() {
		return date;
	}
}
