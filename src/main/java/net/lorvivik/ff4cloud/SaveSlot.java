/*
 * Pairs one slot's header with its party data; a slot is valid only when the header parses and at
 * least one party member is valid. parseBackup differs from parse only in calling parsePartyCopy.
 * getTime, getDate and getGold pass through to the parsed parts.
 */
package net.lorvivik.ff4cloud;

import java.util.Calendar;

public class SaveSlot {
	final private SaveData owner;
	private boolean valid;
	private SaveHeader header;
	private PartyInfo party;

	public SaveSlot(SaveData owner) {
		this.owner = owner;
		header = new SaveHeader(owner);
		party = new PartyInfo(owner);
	}

	public PartyMember getMember(int n) {
		return party.getMember(n);
	}

	public void reset() {
		valid = false;
		header.reset();
		party.reset();

	}

	public boolean parse(byte[] buffer) {
		valid = false;
		if (header.parse(buffer) == true) {
			if (party.parseParty(buffer) == true) {
				valid = true;
			}
		}
		return valid;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean parseBackup(byte[] buffer) {
		valid = false;
		if (header.parse(buffer) == true) {
			if (party.parsePartyCopy(buffer) == true) {
				valid = true;
			}
		}
		return valid;
	}

	public long getTime() {
		return header.getTimeMillis();
	}

	public Calendar getDate() {
		return header.getDate();
	}

	public long getGold() {
		return party.getGold();
	}
}
