/*
 * A single-button message dialog; pressing OK stores 1 in result, which show() returns.
 */
package android.mywidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog extends BaseDialog {
	private String message;
	int result = -1;

	DialogInterface.OnClickListener okListener = new MessageDialogClickListener(this);

	public MessageDialog(Context activity) {
		super(activity);
	}

	@Override
	public void configure(AlertDialog.Builder builder) {
		builder.setMessage(this.message);
		builder.setPositiveButton("Ok", okListener);
		// Cancelable, so dismissing with back or an outside touch leaves the result at -1.
		builder.setCancelable(true);
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getResult() {
		return result;
	}
	
}
