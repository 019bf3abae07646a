/*
 * Alarm receiver that restarts the expansion-file download service when the downloader library
 * says it is needed; a missing package during that check is only logged.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class CustomAlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, CustomDownloaderService.class);
			return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
