/* Stand-in for Play Games (not served). A client never connects here, so nothing is sent. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static void signOut(GoogleApiClient client) {
	}

	public static class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent();
		}
	}
}
