package com.ralvovel.fishcamera;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. It sizes the containers through the subclass, shows toasts and sends
 * screens, events and reports to the application's analytics tracker.
 */
public abstract class BaseActivity extends Activity {

	abstract void resizeContainers();

	/**
	 * Screens without dialogs have nothing to dismiss; CamActivity overrides this.
	 */
	void dismissDialog(String tag) {
	}

	/**
	 * Gives the preview the whole screen.
	 */
	void prepareScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	void refreshViews() {
		getWindow().getDecorView().invalidate();
	}

	/**
	 * No further prompt is kept beside the rate dialog, so nothing is due here.
	 */
	void showNextPrompt() {
	}

	/**
	 * Nothing in the base screen updates by itself, so there is nothing to stop.
	 */
	void stopUpdates() {
	}

	void showToast(int resourceId) {
		Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
	}

	void trackScreen() {
		trackScreen(getClass().getSimpleName());
	}

	void trackScreen(String name) {
		Tracker tracker = ((CamApplication) getApplication()).getTracker();
		tracker.setScreenName(name);
		tracker.send(Collections.singletonMap("&t", "screenview"));
	}

	void logEvent(String action) {
		sendEvent("action", action);
	}

	void reportWarning(String warning) {
		sendEvent("warning", warning);
	}

	void reportDebugInfo(String info) {
		sendEvent("debug", info);
	}

	private void sendEvent(String category, String action) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		((CamApplication) getApplication()).getTracker().send(hit);
	}
}
