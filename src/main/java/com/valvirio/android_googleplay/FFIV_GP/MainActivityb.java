package com.valvirio.android_googleplay.FFIV_GP;

/**
 * Declares only a native method; calling it before its library loads throws UnsatisfiedLinkError.
 */
public class MainActivityb{
	/* Implemented in native code */
	public static native int a( int value);
}
