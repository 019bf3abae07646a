/*
 * Decodes one 20-byte party member entry into a validity flag, a name looked up in string
 * resources and a level.
 */
package net.lorvivik.ff4cloud;

import android.content.res.Resources;

public class PartyMember {
	final private SaveData owner;
	private boolean valid;
	private String name;
	private int level;

	public PartyMember(SaveData owner) {
		this.owner = owner;
	}

	public void reset() {
		valid = false;
		name = null;
		level = 0;
	}

	public boolean parse(byte[] buffer) {
		// A nonzero byte 2 marks the entry valid, but name and level are read either way. Byte 0
		// is signed, so 0x80 looks up charname_-128, and getString needs that resource to exist.
		valid = buffer[2] != 0;
		int charCode = buffer[0];
		String strID = "charname_" + charCode;
		Resources res = owner.activity.getResources();
		int resID = res.getIdentifier(strID, "string",
			owner.activity.getPackageName());
		name = owner.activity.getString(resID);
		level = buffer[1];
		return valid;
	}

	public boolean isValid() {
		return valid;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}
}
