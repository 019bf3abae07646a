/*
 * Stand-in for the APK expansion downloader library (not served). It starts the download
 * service when the main expansion file is missing, and hands the service's state and progress
 * messages to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		// Only the main file's existence is checked here, and this never answers
		// LVL_CHECK_REQUIRED, which the library can return.
		if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		// The library wraps this Intent in a new PendingIntent. This stub instead reads a
		// PendingIntent already stored in the EXTRA_PENDING_INTENT extra, so a plain Intent yields
		// null.
		PendingIntent pending = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, pending, serviceClass);
	}

	public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
		return new Stub(client, serviceClass);
	}

	static class Stub implements IStub, ServiceConnection, Handler.Callback {
		final IDownloaderClient client;
		final Class<?> serviceClass;
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
		boolean bound;

		Stub(IDownloaderClient client, Class<?> serviceClass) {
			this.client = client;
			this.serviceClass = serviceClass;
		}

		public Messenger getMessenger() {
			return messenger;
		}

		public void connect(Context c) {
			bound = c.bindService(new Intent(c, serviceClass), this, Context.BIND_AUTO_CREATE);
		}

		public void disconnect(Context c) {
			if (bound) {
				c.unbindService(this);
				bound = false;
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			client.onServiceConnected(new Messenger(service));
		}

		public void onServiceDisconnected(ComponentName name) {
		}

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ONDOWNLOADSTATE_CHANGED:
				client.onDownloadStateChanged(msg.arg1);
				return true;
			case MSG_ONDOWNLOADPROGRESS:
				client.onDownloadProgress(new DownloadProgressInfo(msg.getData().getLong(PARAM_OVERALL_TOTAL),
						msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
				return true;
			}
			return false;
		}
	}
}
