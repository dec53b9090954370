package com.ralvovel.fishcamera;

import android.hardware.Camera;

/**
 * Postview callback. The preview image is made by Capture.save from the JPEG, so the postview
 * frame is not used.
 */
class PictureCallback implements Camera.PictureCallback {
	final CamActivity activity;

	PictureCallback(CamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
