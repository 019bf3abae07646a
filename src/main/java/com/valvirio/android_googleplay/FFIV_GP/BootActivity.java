/*
 * Launch activity that stops a second copy of the app from starting, then either opens the
 * download activity when expansionReady is set or runs a licence check behind a spinner. onCreate
 * builds the LicenseChecker and calls showDialog(0); building that dialog resets the licence state
 * and starts BootWaitThread. Licence errors and retry prompts are posted with runOnUiThread so
 * their dialogs are made on the UI thread.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

public class BootActivity extends Activity implements LicenseCheckerCallback {
	public static final byte[] salt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	private static String versionCode = "";
	LicenseChecker licenseChecker = null;
	static boolean expansionReady = false;
	/**
	 * Set to 1 by allow and reset to 0 before each check; volatile so writes from a callback
	 * thread are seen elsewhere.
	 */
	volatile int licenseResponse = 0;
	volatile boolean checkingLicense = false;
	ProgressDialog progressDialog;

	void startLicenseCheck() {
		checkingLicense = false;
		licenseResponse = 0;
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(2131165219));
		progressDialog.setMessage(getString(2131165329));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnCancelListener(new BootCancelListener(this));
		new BootWaitThread(this).start();
	}

	void showErrorMessage(String message) {
		runOnUiThread(new BootMessageDialogRunnable(this, message));
	}

	public void allow(int arg0) {
		// Callbacks after finish are dropped, so a closing activity gets no state change or
		// dialog.
		if (!isFinishing()) licenseResponse = 1;
	}

	public void applicationError(int arg0) {
		if (!isFinishing()) showErrorMessage(getString(2131165330));
	}

	public void openDownloadActivity() {
		DLActivity.launch(this, false);
		finish();
	}

	public void readVersionCode() {
		try {
			versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dontAllow(int errorCode) {
		if (!isFinishing()) switch (errorCode) {
			// license server asked to retry
			case 291:
				runOnUiThread(new BootRetryDialogRunnable(this));
				break;
			default:
				showErrorMessage(getString(2131165330));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		String selfString = toString();
		// Cuts toString() at its last dot, e.g. "a.b.BootActivity@1f" becomes "a.b", to recognise
		// this app's own base activities below.
		String selfPackage = selfString.substring(0, selfString.lastIndexOf("."));
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(5);
		readVersionCode();
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				ActivityManager.RunningTaskInfo info = tasks.get(i);
				ComponentName top = info.topActivity;
				ComponentName base = info.baseActivity;
				int counter = info.numRunning;
				// Only the first task whose top activity is in this package is checked; the loop
				// breaks there. A base activity from elsewhere lowers numRunning by one, so
				// numRunning 2 with a foreign base counts as 1 and launch goes on.
				if (top != null && base != null && top.getPackageName().equals(packageName)) {

					String baseString = base.getClassName();
					if (baseString.indexOf(packageName) < 0 && baseString.indexOf(selfPackage) < 0) counter--;
					// another instance of this app is already running
					if (info != null && counter > 1) {
						finish();
						return;
					}
					break;
				}
			}
		}

		if (expansionReady) {
			openDownloadActivity();
		}
		else {
			String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
			licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(salt, getPackageName(), deviceId)), "YOUR_LICENSE_PUBLIC_KEY");
			showDialog(0);
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is the only dialog built, and building it starts the licence check.
		if (id == 0) {
			startLicenseCheck();
			dialog = progressDialog;
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) licenseChecker.onDestroy();
	}

	/**
	 * Consumes every touch, so touches do nothing on this screen.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		}
		return true;
	}
}
