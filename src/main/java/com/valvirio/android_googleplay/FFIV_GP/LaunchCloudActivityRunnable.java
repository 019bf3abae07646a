package com.valvirio.android_googleplay.FFIV_GP;

import android.content.Intent;

final class LaunchCloudActivityRunnable
  implements Runnable
{
  public void run()
  {
    Intent localIntent = new Intent();
    localIntent.setClassName(MainActivity.instance.getPackageName(), "net.lorvivik.ff4cloud.ActivityCloudMain");
    // SYNC_CLOUD_MSG identifies this result, and signInPending is set after
    // startActivityForResult returns.
    MainActivity.instance.startActivityForResult(localIntent, MainActivity.SYNC_CLOUD_MSG);
    MainActivity.instance.signInPending = true;
  }
}
