/*
 * Wraps a dismiss listener: it runs the delegate, if any, and counts the latch down in finally, so
 * the thread waiting in showAndWait is released even when the delegate throws.
 */
package android.mywidget;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

class LatchDismissListener implements DialogInterface.OnDismissListener {
	final BaseDialog owner;
	final DialogInterface.OnDismissListener delegate;
	final CountDownLatch latch;
	
	LatchDismissListener(BaseDialog baseDialog, DialogInterface.OnDismissListener listener, CountDownLatch latch) {
		this.owner = baseDialog;
		this.delegate = listener;
		this.latch = latch;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			if (delegate != null) {
				delegate.onDismiss(dialog);
			}
		}finally{
			latch.countDown();
		}
	}
}
