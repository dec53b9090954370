package com.ralvovel.fishcamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvovel.lib.Capture;

import java.io.IOException;

/**
 * The camera's preview surface. Each NV21 frame goes to Capture.frame, and the listener is asked
 * for a redraw.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraPreview";

	final RedrawListener listener;
	Camera camera;
	Camera.Size previewSize;
	boolean flipped;
	int displayOrientation;
	boolean ready;

	CameraPreview(Context context, RedrawListener listener) {
		super(context);
		this.listener = listener;
		getHolder().addCallback(this);
	}

	void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	void setDisplayOrientation(int degrees) {
		displayOrientation = degrees;
	}

	void start(Camera camera, int bufferSize, Camera.Size previewSize) throws IOException {
		this.camera = camera;
		this.previewSize = previewSize;
		camera.setDisplayOrientation(displayOrientation);
		// Until the surface exists this sets no target; surfaceCreated sets it again.
		camera.setPreviewDisplay(getHolder());
		camera.addCallbackBuffer(new byte[bufferSize]);
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
		ready = true;
	}

	boolean isReady() {
		return ready;
	}

	/**
	 * The preview stops while a picture is taken, so no more frames are handed on.
	 */
	void prepareCapture() {
		ready = false;
		camera.setPreviewCallbackWithBuffer(null);
	}

	void stop() {
		ready = false;
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Capture.frame(data, displayOrientation % 180 != 0 ? 1 : 0, previewSize.width, previewSize.height, flipped);
		camera.addCallbackBuffer(data);
		listener.requestRedraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e(TAG, "setPreviewDisplay", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
