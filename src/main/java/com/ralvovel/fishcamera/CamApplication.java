/*
 * Exposes the application through a static instance set in onCreate, so getInstance returns null
 * before that. It creates the preferences, starts the Capture library with the assets and save
 * directory, and builds an analytics tracker. callback packs its five arguments into a local
 * "callback" broadcast, which CamActivity's receiver picks up, and scan hands a saved file to the
 * media scanner.
 */
package com.ralvovel.fishcamera;

import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralvovel.lib.Capture;

public class CamApplication extends Application {

	Tracker tracker;
	Prefs prefs;
	static CamApplication instance;

	public static CamApplication getInstance() {
		return instance;
	}
	
	Tracker getTracker() {
		return tracker;
	}
	
	Prefs getPrefs() {
		return prefs;
	}
	
	public void callback(int type, int intArg0, int intArg1, String strArg0, String strArg1) {
		Intent intent = new Intent("callback");

		// Data passed to the activity
		intent.putExtra("type", type);
		intent.putExtra("intArg0", intArg0);
		intent.putExtra("intArg1", intArg1);
		intent.putExtra("strArg0", strArg0);
		intent.putExtra("strArg1", strArg1);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		prefs = new Prefs(this);
		
		Capture.onCreate(this, getAssets(), Storage.getSaveDirectory());
		
		tracker = GoogleAnalytics.getInstance(this)
			.newTracker(R.xml.app_tracker);
	}

	public void scan(String path) {
		MediaScannerConnection.scanFile(this, 
				new String[] { path },
				null,
				null);
	}
	
}
