/*
 * Runnable wrapper that calls the static MainActivity.openFF4A.
 */
package com.valvirio.android_googleplay.FFIV_GP;

final class OpenFf4aRunnable
  implements Runnable
{
  public void run()
  {
    MainActivity.openFF4A();
  }
}
