/*
 * Click handler with an empty body, so a press only closes the dialog through the default button
 * behavior.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class IgnoreClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  IgnoreClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
