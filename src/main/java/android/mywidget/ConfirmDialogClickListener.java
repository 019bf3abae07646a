/*
 * Records the confirm dialog's answer: positive stores 1 and negative stores 0 in the owner's
 * result, and any other button code leaves the result unchanged.
 */
package android.mywidget;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialog owner;

	ConfirmDialogClickListener(ConfirmDialog confirmDialog) {
		this.owner = confirmDialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			this.owner.result = 1;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			this.owner.result = 0;
			break;
		}
	}
}
