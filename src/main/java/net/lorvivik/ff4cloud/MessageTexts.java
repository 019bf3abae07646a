/*
 * Gathers the string resource ids that a message panel reads: five message texts, one label for a
 * lone button and a yes/no pair of labels for two buttons, all taken from the app's R class.
 */
package net.lorvivik.ff4cloud;

import com.valvirio.android_googleplay.FFIV_GP.R;

/**
 * The texts and labels that MessagePanel shows.
 */
public class MessageTexts {
	public static final int emptyMessage = R.string.cloud_empty;
	public static final int promptMessage = R.string.cloud_prompt;
	public static final int questionMessage = R.string.cloud_question;
	public static final int noticeMessage = R.string.cloud_notice;
	public static final int detailMessage = R.string.cloud_detail;
	public static final int singleButtonLabel = R.string.cloud_close;
	public static final int firstButtonLabel = R.string.cloud_yes;
	public static final int secondButtonLabel = R.string.cloud_no;
}
