/*
 * Button handler for the dialog built by BootMessageDialogRunnable. It reaches the boot activity
 * through that runnable's field and finishes it.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class BootMessageOkListener
  implements DialogInterface.OnClickListener
{
  final BootMessageDialogRunnable parent;

  BootMessageOkListener(BootMessageDialogRunnable paramBootMessageDialogRunnable)
  {
    this.parent = paramBootMessageDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.finish();
  }
}
