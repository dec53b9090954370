package com.ralvovel.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera device, on top of Robolectric's ShadowCamera: open fails for a camera
 * that was not added, and takePicture(shutter, raw, postview, jpeg) calls its callbacks, the JPEG
 * one with a picture of the parameters' picture size whose top left quarter is white.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) throws IOException {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (postview != null) {
			postview.onPictureTaken(null, camera);
		}
		Camera.Size size = getParameters().getPictureSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, size.width / 2, size.height / 2);
		ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpegBytes);
		if (jpeg != null) {
			jpeg.onPictureTaken(jpegBytes.toByteArray(), camera);
		}
	}
}
