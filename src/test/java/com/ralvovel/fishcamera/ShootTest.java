/*
 * Drives shooting on the camera screen. press sends a touch down to the shoot button, and shoot
 * then answers the autofocus, checks that the progress dialog comes and goes as the save finishes,
 * and returns the intent that opened the saved screen with its preview and full photo paths. The
 * tests check the saved photo's turn and mirroring, a failed save, tap-to-focus, the flash cycle,
 * a camera switch kept across recreation, and buttons hidden on a camera without flash or a second
 * camera.
 */
package com.ralvovel.fishcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.ralvovel.stubs.ShadowCameraDevice;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ShootTest extends AppTest {

	static void press(CamActivity activity) {
		// A touch down alone, with no up, is enough to start a shot.
		activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Presses shoot, answers the autofocus, and returns the saved screen's intent once the save is reported. */
	static Intent shoot(CamActivity activity) throws Exception {
		press(activity);
		assertTrue(activity.focusIndicatorVisible);
		// A successful focus lets the picture be taken.
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		// Commits the fragment transaction so the progress dialog can be found at once.
		activity.getFragmentManager().executePendingTransactions();
		assertNotNull(activity.getFragmentManager().findFragmentByTag(CamActivity.DIALOG_PROGRESS));
		// Running the main looper delivers the save result, which closes the dialog and opens the
		// saved screen.
		idle();
		assertNull(activity.getFragmentManager().findFragmentByTag(CamActivity.DIALOG_PROGRESS));
		assertFalse(activity.capturing);
		Intent saved = shadowOf(activity).getNextStartedActivity();
		assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
		File preview = new File(saved.getStringExtra("previewPath"));
		assertEquals(320, ImageIO.read(preview).getWidth());
		assertEquals(activity.saveDir, new File(saved.getStringExtra("fullPath")).getParent());
		// The full photo must also have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getStringExtra("fullPath")));
		return saved;
	}

	static BufferedImage photo(Intent saved) throws Exception {
		return ImageIO.read(new File(saved.getStringExtra("fullPath")));
	}

	static boolean white(BufferedImage image, int x, int y) {
		// Tests the blue channel, the lowest byte of the ARGB value.
		return (image.getRGB(x, y) & 0xff) > 200;
	}

	@Test
	public void shootFocusesTakesAndSavesTheTurnedPicture() throws Exception {
		CamActivity activity = startConsented().get();
		BufferedImage photo = photo(shoot(activity));
		// 800x600 from a back camera at 90: turned clockwise, its top left quarter is top right
		assertEquals(600, photo.getWidth());
		assertEquals(800, photo.getHeight());
		// x 450 of 600 and y 200 of 800 lie in the top right quarter.
		assertTrue(white(photo, 450, 200));
		assertFalse(white(photo, 150, 200));
		assertEquals("0", hits().get(hits().size() - 1).get("&cd"));
	}

	@Test
	public void aFailedSaveToastsAndTheNextPressShoots() {
		CamActivity activity = startConsented().get();
		// Marks a shot as under way; three bytes are no JPEG, so the save fails.
		activity.capturing = true;
		activity.jpegCallback.onPictureTaken(new byte[] { 1, 2, 3 }, activity.camera);
		idle();
		assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.capturing);
		// After the failure a press starts a new focus, so the capture state was reset.
		press(activity);
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
	}

	@Test
	public void tapOnThePreviewFocusesWithoutShooting() {
		CamActivity activity = startConsented().get();
		// A tap on the preview focuses and shows the focus image; success hides it and no save
		// starts.
		activity.glView.performClick();
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, activity.focusImage.getVisibility());
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		idle();
		assertEquals(View.GONE, activity.focusImage.getVisibility());
		assertNull(activity.getFragmentManager().findFragmentByTag(CamActivity.DIALOG_PROGRESS));
	}

	@Test
	public void flashCyclesAutoOnOffAndTheSwitchedCameraSurvivesRecreation() throws Exception {
		ActivityController<CamActivity> controller = startConsented();
		CamActivity activity = controller.get();
		// Flash starts at auto, so each click steps on, off, auto, on.
		String[] modes = { "on", "off", "auto", "on" };
		int[] icons = { R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_automatic, R.drawable.flash_on };
		for (int i = 0; i < modes.length; i++) {
			activity.flashButton.performClick();
			assertEquals(modes[i], activity.camera.getParameters().getFlashMode());
			assertEquals(icons[i], shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
		}

		assertEquals(View.VISIBLE, activity.switchCamButton.getVisibility());
		activity.switchCamButton.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// After recreation the front camera and the on flash remain.
		controller.recreate();
		activity = controller.get();
		assertEquals(1, activity.cameraId);
		assertEquals("on", activity.camera.getParameters().getFlashMode());

		// A front camera at 270 turns the picture back and mirrors it: the top left quarter is bottom right
		BufferedImage photo = photo(shoot(activity));
		// x 450 of 600 and y 600 of 800 fall in the bottom right quarter.
		assertTrue(white(photo, 450, 600));
		assertFalse(white(photo, 150, 600));
	}

	@Implements(Camera.class)
	public static class NoFlashCamera extends ShadowCameraDevice {
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters params = super.getParameters();
			// Only off is supported, which the screen treats as no flash.
			shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
			return params;
		}
	}

	@Test
	@Config(shadows = NoFlashCamera.class)
	public void flashAndSwitchAreHiddenWhereTheCameraLacksThem() {
		// A single back camera leaves nothing to switch to.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		CamActivity activity = startConsented().get();
		assertEquals(View.GONE, activity.flashButton.getVisibility());
		assertEquals(View.GONE, activity.switchCamButton.getVisibility());
	}
}
