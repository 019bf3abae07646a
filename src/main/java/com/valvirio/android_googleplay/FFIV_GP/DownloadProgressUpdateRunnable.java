/*
 * Rewrites the progress dialog message as the downloading text followed by zero to three dots.
 */
package com.valvirio.android_googleplay.FFIV_GP;

class DownloadProgressUpdateRunnable
  implements Runnable
{
  final DownloadProgressTask task;

  DownloadProgressUpdateRunnable(DownloadProgressTask paramDownloadProgressTask)
  {
    this.task = paramDownloadProgressTask;
  }

  public void run()
  {
    // attempts & 3 cycles through 0, 1, 2, 3. For example, attempts 5 gives index 1 and one dot.
    // The mask keeps the index in range even if attempts overflows to a negative value.
    String[] dots = { "", ".", "..", "..." };
    // Animate trailing dots after the progress message
    this.task.activity.progressDialog.setMessage(this.task.activity.getString(R.string.downloading) + dots[this.task.activity.attempts++ & 3]);
  }
}
