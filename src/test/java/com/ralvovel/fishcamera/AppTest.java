package com.ralvovel.fishcamera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The device the app starts on: a back camera mounted at 90, a front one at 270, mounted storage
 * with 8 GB free. The app's start is Robolectric's: CamApplication, then CamActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	CamApplication app;

	@Before
	public void device() {
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setFreeGb(8);
		app = (CamApplication) RuntimeEnvironment.getApplication();
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	static void setFreeGb(int gb) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), gb * 262144, gb * 262144, gb * 262144);
	}

	/** Starts the camera screen with consent given, as from the second launch on. */
	ActivityController<CamActivity> startConsented() {
		app.getPrefs().setConsented(true);
		return Robolectric.buildActivity(CamActivity.class).setup();
	}

	List<Map<String, String>> hits() {
		return app.getTracker().hits;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
