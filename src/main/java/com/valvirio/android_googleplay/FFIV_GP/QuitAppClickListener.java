/*
 * Click handler that ends the app by calling appEnd on the MainActivity it was built with.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class QuitAppClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  QuitAppClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.appEnd();
  }
}
