package com.ralvovel.fishcamera;

import android.hardware.Camera;

/**
 * Hands the JPEG of a shot to the activity to be saved.
 */
class JpegCallback implements Camera.PictureCallback {
	final CamActivity activity;

	JpegCallback(CamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		activity.savePicture(data);
	}
}
