package com.valvirio.android_googleplay.FFIV_GP;

final class KeepScreenOnRunnable
  implements Runnable
{
  public void run()
  {
    // Flag 128 is FLAG_KEEP_SCREEN_ON; it follows backLightOn each time this runs.
    if (MainActivity.backLightOn)
      MainActivity.instance.getWindow().addFlags(128);
    else
      MainActivity.instance.getWindow().clearFlags(128);
  }
}
