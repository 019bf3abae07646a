/*
 * Stand-in for the APK expansion downloader library (not served): sends a client's requests to
 * the download service as messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 2;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 3;

	public static IDownloaderService CreateProxy(Messenger service) {
		return new Proxy(service);
	}

	static class Proxy implements IDownloaderService {
		final Messenger service;

		Proxy(Messenger service) {
			this.service = service;
		}

		void send(int what, int arg, Messenger replyTo) {
			Message message = Message.obtain(null, what, arg, 0);
			message.replyTo = replyTo;
			try {
				service.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void requestContinueDownload() {
			send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
		}

		public void setDownloadFlags(int flags) {
			send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
		}

		public void onClientUpdated(Messenger clientMessenger) {
			// The library puts the client's messenger in the message's data bundle; this stub
			// passes it as replyTo instead.
			send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
		}
	}
}
