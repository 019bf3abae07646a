/*
 * Asks MainActivity.instance to show its managed dialog with id 2.
 */
package com.valvirio.android_googleplay.FFIV_GP;

final class ShowDialogRunnable
  implements Runnable
{
  public void run()
  {
    MainActivity.instance.showDialog(2);
  }
}
