/*
 * Negative-button handler of the retry dialog from BootRetryDialogRunnable. Clicking it finishes
 * the boot activity without starting another license check.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class BootQuitClickListener
  implements DialogInterface.OnClickListener
{
  final BootRetryDialogRunnable parent;

  BootQuitClickListener(BootRetryDialogRunnable paramBootRetryDialogRunnable)
  {
    this.parent = paramBootRetryDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.finish();
  }
}
