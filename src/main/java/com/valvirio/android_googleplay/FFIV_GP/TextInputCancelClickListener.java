/*
 * Negative-button handler of the text input dialog. It clears MainActivity.instance.inputField and
 * leaves pendingText untouched, so nothing typed is delivered.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class TextInputCancelClickListener
  implements DialogInterface.OnClickListener
{
  final ShowTextInputDialogRunnable parent;

  TextInputCancelClickListener(ShowTextInputDialogRunnable paramShowTextInputDialogRunnable)
  {
    this.parent = paramShowTextInputDialogRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    MainActivity.instance.inputField = null;
  }
}
