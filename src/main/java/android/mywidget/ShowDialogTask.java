/*
 * A runnable that showAndWait posts to the handler, so show runs on the handler's thread.
 */
package android.mywidget;

import android.app.Dialog;

class ShowDialogTask implements Runnable {
	final BaseDialog owner;
	final Dialog dialog;
	
	ShowDialogTask(BaseDialog baseDialog, Dialog dialog) {
		this.owner = baseDialog;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.show();
	}
}
