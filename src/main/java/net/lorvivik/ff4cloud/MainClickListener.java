/*
 * Click handler that dismisses the main activity's message and then refreshes its views.
 */
package net.lorvivik.ff4cloud;

import android.view.View;

class MainClickListener implements View.OnClickListener {
	final private ActivityCloudMain mainActivity;

	MainClickListener(ActivityCloudMain a) {
		mainActivity = a;
	}

	@Override
	public void onClick(View v) {
		mainActivity.dismissMessage();
		mainActivity.refreshViews();
	}
}
