/*
 * Click handler that calls exitApp through the static MainActivity.instance rather than its own
 * activity field.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class RetryActionClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  RetryActionClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    MainActivity.instance.exitApp();
  }
}
