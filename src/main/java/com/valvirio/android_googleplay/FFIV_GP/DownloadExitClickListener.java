/*
 * Click handler that finishes the download activity, whatever dialog button it is attached to.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DownloadExitClickListener
  implements DialogInterface.OnClickListener
{
  final DLActivity activity;

  DownloadExitClickListener(DLActivity paramDLActivity)
  {
    this.activity = paramDLActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
