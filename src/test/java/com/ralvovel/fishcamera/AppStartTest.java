/*
 * Checks the start of the app and of the camera screen on the device that AppTest sets up. The
 * application must register itself as the singleton, build its prefs and tracker, and give Capture
 * its callback target and the save directory. The camera screen must count one launch per
 * application start, open and configure the back camera, size its containers, pass each preview
 * frame on with a render request, and give up the camera and wake lock on pause and take them back
 * on resume.
 */
package com.ralvovel.fishcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.ralvovel.stubs.ShadowCapture;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class AppStartTest extends AppTest {

	@Test
	public void appStartCountsTheLaunchOnce() {
		assertSame(app, CamApplication.getInstance());
		assertNotNull(app.getPrefs());
		assertNotNull(app.getTracker());
		assertSame(app, ShadowCapture.callbackTarget);
		assertEquals(Storage.getSaveDirectory(), ShadowCapture.appPath);

		ActivityController<CamActivity> controller = startConsented();
		// Fresh prefs hold no count, so this first read stores and shows 1.
		assertEquals(1, controller.get().launchCount);
		// Back from another screen: no new launch
		controller.pause().stop().restart().start().resume();
		// The restart reads through the same Prefs, whose launchCounted is already set; a new
		// Prefs starts unset and turns the stored 1 into 2.
		assertEquals(1, controller.get().launchCount);
		// The next start of the application is the next launch
		assertEquals(2, new Prefs(app).getLaunchCount());
	}

	@Test
	public void cameraScreenOpensConfiguresAndPreviewsTheBackCamera() {
		ActivityController<CamActivity> controller = startConsented();
		CamActivity activity = controller.get();
		assertEquals(0, activity.backCameraId);
		assertEquals(1, activity.frontCameraId);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		Camera.Parameters params = activity.camera.getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, params.getFlashMode());
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
		assertEquals(320, params.getPreviewSize().width);
		assertEquals(240, params.getPreviewSize().height);
		assertEquals(800, params.getPictureSize().width);
		assertEquals(600, params.getPictureSize().height);
		// 470 px high screen less the 48 and 100 px bars leaves 322: the container is 322 - 72 wide
		assertEquals(250, activity.previewContainer.getLayoutParams().width);
		assertEquals(322, activity.findViewById(R.id.center_overlay_container).getLayoutParams().height);
		assertEquals(100, ScreenInfo.getInstance().bottomHeight);
		ShadowCamera camera = shadowOf(activity.camera);
		assertTrue(camera.isPreviewing());

		// The GL thread, with no surface here, keeps a requested render pending
		Object glThread = ReflectionHelpers.getField(activity.glView, "mGLThread");
		// Cleared first, so the true read below can only come from this frame's redraw request.
		ReflectionHelpers.setField(glThread, "mRequestRender", false);
		// An NV21 buffer for 320x240: 76800 luma bytes plus half as many chroma bytes, 115200 in
		// all.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		camera.invokePreviewCallback(frame);
		assertArrayEquals(frame, ShadowCapture.frame);
		assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));

		Camera opened = activity.camera;
		controller.pause();
		assertTrue(shadowOf(opened).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertNotNull(activity.camera);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
