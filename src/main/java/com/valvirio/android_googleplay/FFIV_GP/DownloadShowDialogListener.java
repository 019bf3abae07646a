/*
 * Click handler that asks the download activity to show its managed dialog with id 1.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DownloadShowDialogListener
  implements DialogInterface.OnClickListener
{
  final DLActivity activity;

  DownloadShowDialogListener(DLActivity paramDLActivity)
  {
    this.activity = paramDLActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showDialog(1);
  }
}
