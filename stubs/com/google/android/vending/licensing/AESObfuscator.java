/* Stand-in for Play licensing (not served): keyed as the real obfuscator, it obfuscates nothing here. */
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
