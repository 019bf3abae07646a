/*
 * Stand-in for Play licensing's checker (not served; its server is Google Play). No licence
 * server can be reached here, so every check is refused as not licensed: it never allows and
 * never asks for a retry.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason given with a refusal: the user holds no licence. */
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
