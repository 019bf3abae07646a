/*
 * Builds a modal AlertDialog and lets a background thread wait for its answer as an int. create()
 * must run first: it makes the handler for the current thread's looper and builds the dialog from
 * the title, theme and subclass configure. show() then posts the dialog to that handler and blocks
 * on a latch that the dismiss listener releases, then returns getResult().
 */
package android.mywidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.util.concurrent.CountDownLatch;

public abstract class BaseDialog {
	
	protected AlertDialog dialog;
	protected Handler handler;
	protected Context context; 

	protected String title;
	protected View customTitle = null;
	/**
	 * The theme is used only on API 11 and up; older builders take no theme.
	 */
	protected int theme = AlertDialog.THEME_HOLO_LIGHT;

	BaseDialog(Context context) {
		this.context = context;
	}
	
	abstract void configure(AlertDialog.Builder builder);
	abstract int getResult();

	// Shows the dialog on the UI thread and blocks the calling thread until it is dismissed.
	private final void showAndWait(Handler handler, Dialog dialog, DialogInterface.OnDismissListener listener) {
        CountDownLatch latch = new CountDownLatch(1);
        dialog.setOnDismissListener(new LatchDismissListener(this, listener, latch));
        // On the handler's own thread the wait would block the thread that must process the
        // dismiss, so the dialog is shown and an exception is thrown instead of waiting.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            dialog.show();
            throw new IllegalThreadStateException("use from non-UI thread.");
        } else {
            handler.post(new ShowDialogTask(this, dialog));
        }
        try {
            // An interrupt ends the wait quietly, and the result may still be the subclass
            // default.
            latch.await();
        } catch (InterruptedException e) {
        }
    }
	
	@SuppressLint("NewApi")
	public void create() {
        handler = new Handler();
        if (Thread.currentThread() != handler.getLooper().getThread()) { 
        	throw new IllegalThreadStateException("use from UI thread.");
        }
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context, theme);
		}
        builder.setTitle(title);
        configure(builder);
        dialog = builder.create();
        // Applied after create, so it replaces the plain text title.
        if (customTitle != null) { dialog.setCustomTitle(customTitle); }
	}
	
    public int show() {
		showAndWait(handler, dialog, new EmptyDismissListener(this));
		return getResult();
	}
	
}
