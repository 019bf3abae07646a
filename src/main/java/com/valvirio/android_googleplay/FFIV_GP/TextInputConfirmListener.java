/*
 * OK handler of the text input dialog. It copies the EditText contents into
 * MainActivity.instance.pendingText and then clears inputField.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;
import android.widget.EditText;

class TextInputConfirmListener
  implements DialogInterface.OnClickListener
{
  final ShowTextInputDialogRunnable owner;
  final EditText input;

  TextInputConfirmListener(ShowTextInputDialogRunnable paramShowTextInputDialogRunnable, EditText paramEditText)
  {
    this.owner = paramShowTextInputDialogRunnable;
    this.input = paramEditText;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The text is read from the EditText held by this listener, not from inputField, so it is
    // taken before inputField is reset to null.
    MainActivity.instance.pendingText = this.input.getText().toString();
    MainActivity.instance.inputField = null;
  }
}
