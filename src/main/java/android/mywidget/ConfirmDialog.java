/*
 * A yes/no dialog whose two buttons share one listener that stores 1 or 0 in result, which show()
 * returns.
 */
package android.mywidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.lorvivik.ff4cloud.ButtonStrings;

public class ConfirmDialog extends BaseDialog {
	private String message;
	/**
	 * Stays -1 until a button is pressed.
	 */
	int result = -1;

	DialogInterface.OnClickListener okListener = new ConfirmDialogClickListener(this);
		
	public ConfirmDialog(Context activity) {
		super(activity);
	}

	@Override
	public void configure(AlertDialog.Builder builder) {
        builder.setMessage(message);
        builder.setPositiveButton(ButtonStrings.positiveLabel, okListener);
        builder.setNegativeButton(ButtonStrings.negativeLabel, okListener);
        // Not cancelable, so back or outside touches cannot dismiss it without a button.
        builder.setCancelable(false);
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getResult() {
		return result;
	}
	
}
