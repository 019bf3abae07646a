/*
 * Holds the gold total and five party members read from one save slot buffer. reset must run
 * before either parse method, because the member array starts with empty entries that reset fills.
 * Both parse methods decode the same layout and report whether any member is valid.
 */
package net.lorvivik.ff4cloud;

public class PartyInfo {
	final private SaveData owner;
	private boolean valid;
	private long gold;
	private PartyMember[] members;

	public PartyInfo(SaveData owner) {
		this.owner = owner;
		valid = false;
		members = new PartyMember[5];
	}

	/**
	 * Indexes 5 and above give null; a negative index throws ArrayIndexOutOfBoundsException.
	 */
	public PartyMember getMember(int index) {
		if (index >= 5) {
			return null;
		}
		return members[index];
	}

	public void reset() {
		for (int i = 0; i < members.length; i++) {
			if (members[i] == null) {
				members[i] = new PartyMember(owner);
			}
			members[i].reset();
		}
		gold = 0;
		valid = false;
	}

	public boolean parseParty(byte[] buffer) {
		// Little-endian 32-bit value at 0x21E4. The long factor on the top byte keeps it
		// non-negative, so bytes 00 00 00 80 give 2147483648.
		gold = 0x01 * (buffer[0x21E4] & 0xFF) + 0x100 * (buffer[0x21E5] & 0xFF)
			+ 0x10000 * (buffer[0x21E6] & 0xFF) + 0x1000000L
			* (buffer[0x21E7] & 0xFF);
		valid = false;
		for (int i = 0; i < 5; i++) {
			PartyMember e = members[i];
			byte[] block = new byte[20];
			// Member i takes the 20 bytes from 0x24 + 20*i, so member 2 starts at 0x4C.
			System.arraycopy(buffer, 20 * i + 0x24, block, 0, block.length);
			if (e.parse(block) == true) {
				valid = true;
			}
		}
		return valid;
	}

	public long getGold() {
		return gold;
	}

	public boolean parsePartyCopy(byte[] buffer) {
		gold = 0x01 * (buffer[0x21E4] & 0xFF) + 0x100 * (buffer[0x21E5] & 0xFF)
			+ 0x10000 * (buffer[0x21E6] & 0xFF) + 0x1000000L
			* (buffer[0x21E7] & 0xFF);
		valid = false;
		for (int i = 0; i < 5; i++) {
			PartyMember e = members[i];
			byte[] block = new byte[20];
			System.arraycopy(buffer, 20 * i + 0x24, block, 0, block.length);
			if (e.parse(block) == true) {
				valid = true;
			}
		}
		return valid;
	}
}
