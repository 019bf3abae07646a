/*
 * Builds a text input dialog on MainActivity.instance, filled in with a given string and capped at
 * a given length. While the dialog is open, its EditText is stored in inputField. Confirming
 * copies the text into pendingText, and both cancel paths reset inputField to null.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

final class ShowTextInputDialogRunnable
  implements Runnable
{
  final String text;
  final int maxLength;

  ShowTextInputDialogRunnable(String paramString, int paramInt)
  {
    this.text = paramString;
    this.maxLength = paramInt;
  }

  public void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(MainActivity.instance);
    EditText localEditText = new EditText(MainActivity.instance);
    localEditText.setText(this.text, TextView.BufferType.NORMAL);
    localEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    InputFilter[] arrayOfInputFilter = new InputFilter[1];
    // LengthFilter rejects input beyond maxLength. For example, with 8 a ninth character is
    // dropped. The filter is added after setText, so it limits later edits but not the initial
    // text.
    arrayOfInputFilter[0] = new InputFilter.LengthFilter(this.maxLength);
    localEditText.setFilters(arrayOfInputFilter);
    localEditText.setWidth(100);
    localEditText.setTextSize(16.0F);
    // inputField is set before the dialog is shown. TextInputConfirmListener and the two cancel
    // listeners each reset it to null.
    MainActivity.instance.inputField = localEditText;
    localBuilder.setTitle(MainActivity.instance.getString(R.string.text_input_title));
    localBuilder.setView(localEditText);
    localBuilder.setPositiveButton(MainActivity.instance.getString(R.string.ok), new TextInputConfirmListener(this, localEditText));
    localBuilder.setNegativeButton(MainActivity.instance.getString(R.string.cancel), new TextInputCancelClickListener(this));
    // Catches a cancel by back press or an outside touch, which never reaches the negative button.
    localBuilder.setOnCancelListener(new TextInputCancelListener(this));
    localBuilder.show();
  }
}
