/*
 * Opens a fixed web address from MainActivity.instance, in whichever app handles ACTION_VIEW for
 * it.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.Intent;
import android.net.Uri;

final class OpenAppRecommendRunnable
  implements Runnable
{
  public void run()
  {
    MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://recommend.example/apprecommend")));
  }
}
