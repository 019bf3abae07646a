/*
 * OK handler for the dialog from DownloadMessageDialogRunnable. It reaches the download activity
 * through that runnable's field and finishes it.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DownloadMessageOkListener
  implements DialogInterface.OnClickListener
{
  final DownloadMessageDialogRunnable parent;

  DownloadMessageOkListener(DownloadMessageDialogRunnable paramDownloadMessageDialogRunnable)
  {
    this.parent = paramDownloadMessageDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.finish();
  }
}
