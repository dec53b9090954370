package com.ralvovel.fishcamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A launch is counted the first time the count is read after the
 * application starts, so later reads in the same launch give the same number.
 */
class Prefs {

	final SharedPreferences preferences;
	boolean launchCounted;

	Prefs(Context context) {
		preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	boolean isConsented() {
		return preferences.getBoolean("consented", false);
	}

	void setConsented(boolean consented) {
		preferences.edit().putBoolean("consented", consented).apply();
	}

	boolean isTrackingDisabled() {
		return preferences.getBoolean("trackingDisabled", false);
	}

	boolean isRated() {
		return preferences.getBoolean("rated", false);
	}

	void setRated(boolean rated) {
		preferences.edit().putBoolean("rated", rated).apply();
	}

	void setLaunchCounted(boolean counted) {
		launchCounted = counted;
	}

	int getLaunchCount() {
		int count = preferences.getInt("launchCount", 0);
		if (!launchCounted) {
			count++;
			preferences.edit().putInt("launchCount", count).apply();
			launchCounted = true;
		}
		return count;
	}
}
