/*
 * A no-op dismiss listener passed by show() as the delegate of the latch wrapper.
 */
package android.mywidget;

import android.content.DialogInterface;

class EmptyDismissListener implements DialogInterface.OnDismissListener {
	final BaseDialog owner;
	
	EmptyDismissListener(BaseDialog baseDialog) {
		this.owner = baseDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
