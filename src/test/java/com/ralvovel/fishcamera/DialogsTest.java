/*
 * Drives the camera screen's dialogs through new launches: consent, the three errors and the rate
 * prompt. A launch is faked by storing a count and replacing the app's Prefs; dialog() asserts the
 * latest alert shows a given message, and click() presses a button and runs what it posted.
 */
package com.ralvovel.fishcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

public class DialogsTest extends AppTest {

	/** A new start of the app after the given number of launches. */
	ActivityController<CamActivity> launchAfter(int launches) {
		app.prefs.preferences.edit().putInt("launchCount", launches).commit();
		// A new Prefs has launchCounted false, so launchAfter(29) makes the screen see launch 30.
		app.prefs = new Prefs(app);
		return Robolectric.buildActivity(CamActivity.class).setup();
	}

	static AlertDialog dialog(int message, CamActivity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void consentDialogOpensPolicyExitsOrAccepts() {
		ActivityController<CamActivity> controller = launchAfter(0);
		CamActivity activity = controller.get();
		// Neutral is the privacy button; it opens the policy URL in a view intent.
		click(dialog(R.string.consent, activity), AlertDialog.BUTTON_NEUTRAL);
		Intent policy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(activity.getString(R.string.url_privacy), policy.getDataString());

		// After a pause and resume the consent dialog still shows, as nothing was answered.
		controller.pause().resume();
		click(dialog(R.string.consent, activity), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(CamActivity.class).setup().get();
		// Accepting stores consent and the screen goes fullscreen, as prepareScreen does.
		click(dialog(R.string.consent, activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.getPrefs().isConsented());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void consentIsAssumedFromTheSecondLaunchUnlessTrackingIsDisabledAndWhenOffline() {
		// With tracking disabled, launch 2 leaves consent unset and launch 3 still asks.
		app.prefs.preferences.edit().putBoolean("trackingDisabled", true).commit();
		launchAfter(1);
		assertFalse(app.getPrefs().isConsented());
		dialog(R.string.consent, launchAfter(2).get());

		// With tracking allowed, launch 4 takes consent as given.
		app.prefs.preferences.edit().putBoolean("trackingDisabled", false).commit();
		launchAfter(3);
		assertTrue(app.getPrefs().isConsented());

		// Consent cleared and no active network: even the first launch takes consent as given.
		app.prefs.preferences.edit().putBoolean("consented", false).commit();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		launchAfter(0);
		assertTrue(app.getPrefs().isConsented());
	}

	@Test
	public void errorDialogsTellNoCameraTooLittleSpaceAndNoStorage() {
		CamActivity activity = startConsented().get();
		// 4 GB free, down from the device's 8, is too little: the press shows the no-space dialog
		// before any focus or progress dialog.
		setFreeGb(4);
		ShootTest.press(activity);
		idle();
		dialog(R.string.msg_no_space, activity);
		assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertNull(activity.getFragmentManager().findFragmentByTag(CamActivity.DIALOG_PROGRESS));

		// Unmounted storage is reported when a new screen starts, and OK closes the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = Robolectric.buildActivity(CamActivity.class).setup().get();
		click(dialog(R.string.msg_not_mounted, activity), AlertDialog.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With no cameras listed, the no-camera dialog shows.
		ShadowCamera.clearCameraInfo();
		dialog(R.string.msg_no_camera, Robolectric.buildActivity(CamActivity.class).setup().get());
	}

	@Test
	public void rateDialogOnEvery30thLaunchUntilRated() {
		app.getPrefs().setConsented(true);
		// Launch 30 shows the prompt; the negative button is not now and leaves the app unrated.
		CamActivity activity = launchAfter(29).get();
		click(dialog(R.string.help_rate, activity), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(app.getPrefs().isRated());
		assertEquals("rate_no", hits().get(hits().size() - 1).get("&ea"));

		AlertDialog notNow = ShadowAlertDialog.getLatestAlertDialog();
		// Launch 31 shows nothing new: the latest alert is still the one answered.
		launchAfter(30);
		assertEquals(notNow, ShadowAlertDialog.getLatestAlertDialog());

		// Launch 60 prompts again; neutral is never and marks the app rated.
		click(dialog(R.string.help_rate, launchAfter(59).get()), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(app.getPrefs().isRated());
		assertEquals("rate_never", hits().get(hits().size() - 1).get("&ea"));
		AlertDialog never = ShadowAlertDialog.getLatestAlertDialog();
		// Launch 90 stays silent because the app is rated.
		launchAfter(89);
		assertEquals(never, ShadowAlertDialog.getLatestAlertDialog());

		// Cleared again, launch 120 prompts; rate marks the app rated and opens the market URL.
		app.getPrefs().setRated(false);
		activity = launchAfter(119).get();
		click(dialog(R.string.help_rate, activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.getPrefs().isRated());
		assertEquals("rate_yes", hits().get(hits().size() - 1).get("&ea"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.market_url), market.getDataString());
	}
}
