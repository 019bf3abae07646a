/*
 * Opens another installed app through its launch intent. If the package manager returns none, it
 * opens that app's store listing through a market URI instead.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.Intent;
import android.net.Uri;

final class LaunchFf4aOrMarketRunnable
  implements Runnable
{
  public void run()
  {
    Intent localIntent = MainActivity.instance.getPackageManager().getLaunchIntentForPackage("com.valvirio.android_googleplay.FF4AY_GP");
    // A null launch intent means the package is not installed or has no launcher entry.
    if (localIntent != null)
      MainActivity.instance.startActivity(localIntent);
    else
      MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvirio.android_googleplay.FF4AY_GP")));
  }
}
