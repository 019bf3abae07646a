/*
 * Stand-in for the APK expansion downloader's service (not served; it downloads from Google
 * Play). It may fetch nothing without a licence, so each start or continue asks the licensing
 * stand-in, keyed with the subclass's public key and salt, and reports its answer to the
 * clients as the download's state.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service implements Handler.Callback, LicenseCheckerCallback {
	private final List<Messenger> clients = new ArrayList<Messenger>();
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
	private int state = IDownloaderClient.STATE_IDLE;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		return START_NOT_STICKY;
	}

	void checkLicense() {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
				getPublicKey()).checkAccess(this);
	}

	/** A licence would let it ask Google Play for the file's address, which can't be had here. */
	public void allow(int reason) {
		setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
	}

	public void dontAllow(int reason) {
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	public void applicationError(int errorCode) {
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	void setState(int newState) {
		state = newState;
		for (Messenger client : clients) {
			sendState(client);
		}
	}

	void sendState(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
			clients.add(msg.replyTo);
			sendState(msg.replyTo);
			return true;
		case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
			// Nothing is fetched here, so there is no network to choose.
			return true;
		case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
			checkLicense();
			return true;
		}
		return false;
	}
}
