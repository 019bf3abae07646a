package net.lorvivik.ff4cloud;

import com.valvirio.android_googleplay.FFIV_GP.R;

/**
 * The layout that LayoutDialog shows while the cloud is being reached.
 */
public class LayoutResources {
	public static final int dialogLayout = R.layout.cloud_progress;
}
