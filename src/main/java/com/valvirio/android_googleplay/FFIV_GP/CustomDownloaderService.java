/*
 * Gives the expansion downloader the salt shared with BootActivity, this package's alarm receiver
 * and the licence public key.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CustomDownloaderService extends DownloaderService {

	public byte[] getSALT() {
		return BootActivity.salt;
	}

	public String getAlarmReceiverClassName() {
		return CustomAlarmReceiver.class.getName();
	}

	public String getPublicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}
}
