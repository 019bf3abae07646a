/*
 * Stores 1 in the message dialog's result for the positive button; other button codes change
 * nothing.
 */
package android.mywidget;

import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener {
	final MessageDialog owner;

	MessageDialogClickListener(MessageDialog messageDialog) {
		this.owner = messageDialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			this.owner.result = 1;
			break;
		}
	}
}
