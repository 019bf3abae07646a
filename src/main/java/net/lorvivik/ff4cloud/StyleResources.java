package net.lorvivik.ff4cloud;

import com.valvirio.android_googleplay.FFIV_GP.R;

/**
 * The theme that LayoutDialog uses.
 */
public class StyleResources {
	public static final int dialogTheme = R.style.CloudDialog;
}
