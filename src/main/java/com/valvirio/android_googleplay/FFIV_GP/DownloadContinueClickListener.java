/*
 * Retry button of the download error dialog. It clears paused and asks downloaderService to
 * continue the download.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DownloadContinueClickListener
  implements DialogInterface.OnClickListener
{
  final DownloadErrorDialogRunnable parent;

  DownloadContinueClickListener(DownloadErrorDialogRunnable paramDownloadErrorDialogRunnable)
  {
    this.parent = paramDownloadErrorDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Clearing paused first lets DownloadErrorDialogRunnable show its dialog again if the download
    // fails once more.
    this.parent.activity.paused = false;
    this.parent.activity.downloaderService.requestContinueDownload();
  }
}
