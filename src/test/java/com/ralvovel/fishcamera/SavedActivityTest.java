/*
 * Checks the screen opened after a shot and the analytics hits. A real shot feeds the saved
 * screen, which must show the preview, match the recorded bottom bar height, and share the full
 * photo to Instagram alone or through a chooser; the second test looks for camera, preview-size,
 * screen and share hits.
 */
package com.ralvovel.fishcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class SavedActivityTest extends AppTest {

	@Test
	public void savedScreenShowsThePreviewAndShares() throws Exception {
		Intent shot = ShootTest.shoot(startConsented().get());
		SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, shot).setup().get();
		// The preview image is 320 px wide, like the preview the shot saved.
		assertEquals(320, ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		assertEquals(ScreenInfo.getInstance().bottomHeight, saved.findViewById(R.id.bottom_container).getLayoutParams().height);
		Uri full = Uri.fromFile(new File(shot.getStringExtra("fullPath")));

		// With no Instagram app installed the button only toasts and starts nothing.
		saved.findViewById(R.id.share_instagram).performClick();
		assertEquals(saved.getString(R.string.no_instgram), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(saved).getNextStartedActivity());

		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		// Registering an app for image/jpeg sends under the Instagram package makes the button
		// find it.
		shadowOf(saved.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), instagram);
		saved.findViewById(R.id.share_instagram).performClick();
		// The started intent carries the send intent, aimed at that package, with the full photo's
		// URI.
		Intent send = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", send.getPackage());
		assertEquals(full, send.getParcelableExtra(Intent.EXTRA_STREAM));

		saved.findViewById(R.id.share_any).performClick();
		Intent chooser = shadowOf(saved).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(send.getPackage());
		assertEquals(full, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * True if any recorded hit holds the value under the key.
	 */
	boolean sent(String key, String value) {
		for (Map<String, String> hit : hits()) {
			if (value.equals(hit.get(key))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screensEventsAndReportsReachTheTracker() {
		Camera.Parameters params = Camera.open(0).getParameters();
		shadowOf(params).initSupportedPreviewSizes();
		// Only 1920x1080 is offered, wider than the screen.
		shadowOf(params).addSupportedPreviewSize(1920, 1080);
		try {
			startConsented();
			// Each camera of the device setup appears as id, facing and orientation: back facing 0
			// at 90, front facing 1 at 270.
			assertTrue(sent("&ea", "0.0.90=x;1.1.270=x;"));
			// No preview size fits the 320 px wide screen: the largest is used and reported
			assertTrue(sent("&ea", "max_size_preview"));
		} finally {
			// Puts back the usual two preview sizes so the parameters changed above don't reach
			// later tests.
			shadowOf(params).initSupportedPreviewSizes();
			shadowOf(params).addSupportedPreviewSize(320, 240);
			shadowOf(params).addSupportedPreviewSize(640, 480);
		}
		// Paths to no file still let the screen start and track itself.
		Intent intent = new Intent().putExtra("fullPath", "/none.jpg").putExtra("previewPath", "/none.jpg");
		SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
		assertTrue(sent("&cd", "SavedActivity"));
		saved.findViewById(R.id.share_any).performClick();
		assertTrue(sent("&ea", "share_any"));
	}
}
