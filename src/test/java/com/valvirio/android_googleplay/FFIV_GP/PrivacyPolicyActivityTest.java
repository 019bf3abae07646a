/*
 * Opens PrivacyPolicyActivity under Robolectric and checks that its policy WebView uses
 * PolicyWebViewClient and has loaded the English page from the app's assets.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
	@Test
	public void showsThePolicyPageThatRawLanguageSelects() throws Exception {
		PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.pw_policy_web_view);
		assertTrue(shadowOf(web).getWebViewClient() instanceof PolicyWebViewClient);
		// raw/language holds 1, so the English page
		assertEquals("file:///android_asset/policy/en/index.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if the page is missing from the assets, so the test also fails
		// when the loaded URL points at nothing.
		activity.getAssets().open("policy/en/index.html").close();
	}
}
