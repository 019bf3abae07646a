/* Stand-in for Google Plus (not served): the names that a client asks for. */
package com.google.android.gms.plus;

public class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
