/*
 * Click handler with an empty body, so a press only gets the dialog's default dismissal.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  DismissClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
