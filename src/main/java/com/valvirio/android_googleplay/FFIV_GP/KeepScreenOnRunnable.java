/*
 * Sets or clears the keep-screen-on window flag on MainActivity.instance, based on the static
 * backLightOn value.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.view.WindowManager;

final class KeepScreenOnRunnable
  implements Runnable
{
  /**
   * backLightOn is read when this runs, not when the runnable is created.
   */
  public void run()
  {
    // The flag follows backLightOn each time this runs.
    if (MainActivity.backLightOn)
      MainActivity.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    else
      MainActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
