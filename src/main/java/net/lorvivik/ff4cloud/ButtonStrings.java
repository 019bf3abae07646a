/*
 * String resource ids for a two-button dialog's positive and negative labels.
 */
package net.lorvivik.ff4cloud;

import com.valvirio.android_googleplay.FFIV_GP.R;

/**
 * ConfirmDialog's button labels.
 */
public class ButtonStrings {
	public static final int positiveLabel = R.string.cloud_yes;
	public static final int negativeLabel = R.string.cloud_no;
}
