/*
 * Handles cancelling the text input dialog by back press or an outside touch. Like the cancel
 * button, it clears inputField and sets no pendingText.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class TextInputCancelListener
  implements DialogInterface.OnCancelListener
{
  final ShowTextInputDialogRunnable parent;

  TextInputCancelListener(ShowTextInputDialogRunnable paramShowTextInputDialogRunnable)
  {
    this.parent = paramShowTextInputDialogRunnable;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    MainActivity.instance.inputField = null;
  }
}
