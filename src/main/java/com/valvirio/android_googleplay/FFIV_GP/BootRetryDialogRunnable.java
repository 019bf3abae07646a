/*
 * Shows a dialog on the boot activity with a title, a message and two buttons. The positive button
 * reruns the license check through BootRetryClickListener, and the negative button finishes the
 * activity through BootQuitClickListener.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.AlertDialog;

class BootRetryDialogRunnable
  implements Runnable
{
  final BootActivity activity;

  BootRetryDialogRunnable(BootActivity paramBootActivity)
  {
    this.activity = paramBootActivity;
  }

  public void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    localBuilder.setTitle(this.activity.getString(2131165219));
    localBuilder.setMessage(this.activity.getString(2131165326));
    // Cancelling is off, so the user must pick one of the two buttons.
    localBuilder.setCancelable(false);
    localBuilder.setPositiveButton(this.activity.getString(2131165318), new BootRetryClickListener(this));
    localBuilder.setNegativeButton(this.activity.getString(2131165319), new BootQuitClickListener(this));
    localBuilder.show();
  }
}
