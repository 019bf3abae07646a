/* Stand-in for Play Games (not served): the result that asks for a new sign-in. */
package com.google.android.gms.games;

public class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
