package com.valvirio.android_googleplay.FFIV_GP;

import android.webkit.WebViewClient;

/**
 * Keeps the policy page's own navigation inside the activity's WebView.
 */
class PolicyWebViewClient extends WebViewClient
{
  final PrivacyPolicyActivity activity;

  PolicyWebViewClient(PrivacyPolicyActivity paramPrivacyPolicyActivity)
  {
    this.activity = paramPrivacyPolicyActivity;
  }
}
