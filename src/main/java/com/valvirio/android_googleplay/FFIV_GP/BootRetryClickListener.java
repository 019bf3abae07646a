/*
 * Positive-button handler of the retry dialog. It calls licenseChecker.checkAccess again, passing
 * the boot activity as BootWaitThread does on its first check.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class BootRetryClickListener
  implements DialogInterface.OnClickListener
{
  final BootRetryDialogRunnable parent;

  BootRetryClickListener(BootRetryDialogRunnable paramBootRetryDialogRunnable)
  {
    this.parent = paramBootRetryDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.licenseChecker.checkAccess(this.parent.activity);
  }
}
