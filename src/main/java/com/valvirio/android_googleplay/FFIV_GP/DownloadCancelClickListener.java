/*
 * Negative-button handler of the download error dialog built by DownloadErrorDialogRunnable. It
 * finishes the download activity instead of resuming the download.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DownloadCancelClickListener
  implements DialogInterface.OnClickListener
{
  final DownloadErrorDialogRunnable parent;

  DownloadCancelClickListener(DownloadErrorDialogRunnable paramDownloadErrorDialogRunnable)
  {
    this.parent = paramDownloadErrorDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.finish();
  }
}
