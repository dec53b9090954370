package com.ralvovel.fishcamera;

import android.hardware.Camera;

/**
 * Given to takePicture so that the device plays its shutter sound.
 */
class ShutterCallback implements Camera.ShutterCallback {
	final CamActivity activity;

	ShutterCallback(CamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
	}
}
