/*
 * Base activity that owns one GameHelper, built lazily from clientFlags and debugLog, and hands it
 * the activity's lifecycle: onCreate builds it and registers the activity as listener, then
 * onStart, onStop and onActivityResult pass through.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseGameActivity extends FragmentActivity implements GameHelperListener {
	protected GameHelper helper;

	protected int clientFlags = 1;
	protected boolean debugLog = false;

	protected BaseGameActivity() {
	}

	/**
	 * Subclasses must set clientFlags and debugLog before onCreate, since they are read only when
	 * the helper is first built.
	 */
	public GameHelper getHelper() {
		if (helper == null) {
			helper = new GameHelper(this, clientFlags);
			helper.enableDebugLog(debugLog);
		}
		return helper;
	}

	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		helper.onActivityResult(requestCode, responseCode, intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (helper == null) {
			getHelper();
		}
		helper.setListener(this);
	}

	protected void onStart() {
		super.onStart();
		helper.onStart(this);
	}

	protected void onStop() {
		super.onStop();
		helper.onStop();
	}
}
