/*
 * Static helpers that turn Google Play games and services failures into dialogs. showFailureDialog
 * maps a games result status to a message, while resolveConnectionResult starts the connection's
 * own resolution or falls back to a Play services error dialog, then a plain alert; all alerts
 * share one OK button.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

public class BaseGameUtils {

	/**
	 * Only statusCode picks the message; requestCode, errorCode and detailCode are not read.
	 */
	public static void showFailureDialog(Activity activity, int requestCode, int statusCode, int errorCode, int detailCode) {
		if (activity == null) {
			Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
		}
		else {
			Dialog errorDialog = null;
			// Only the sign-in, licence and misconfiguration failures produce a dialog; any other
			// status shows nothing.
			switch (statusCode) {
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				errorDialog = createAlertDialog(activity, activity.getString(R.string.sign_in_failed));
				break;

			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				errorDialog = createAlertDialog(activity, activity.getString(R.string.license_failed));
				break;

			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				errorDialog = createAlertDialog(activity, activity.getString(R.string.app_misconfigured));
				break;
			}

			if (errorDialog != null) errorDialog.show();
		}
	}

	public static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	public static boolean resolveConnectionResult(Activity activity, GoogleApiClient client, ConnectionResult connectionResult, int requestCode, String message) {
		boolean resolve;
		// Returns true only when a resolution activity was started, so the caller should wait for
		// its result under requestCode; if sending that intent fails, the client reconnects and
		// false is returned.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(activity, requestCode);
				resolve = true;
			} catch (IntentSender.SendIntentException e) {
				client.connect();
				resolve = false;
			}
		}
		else {
			// With no resolution, the Play services dialog is preferred and the caller's message
			// appears only when no dialog exists for the error code.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, requestCode);
			if (errorDialog != null) {
				errorDialog.show();
			}
			else {
				showAlert(activity, message);
			}
			resolve = false;
		}
		return resolve;
	}

	public static Dialog createAlertDialog(Activity activity, String message) {
		return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
	}
}
