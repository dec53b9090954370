package com.ralvovel.fishcamera;

import android.opengl.GLSurfaceView;

import com.ralvovel.lib.Capture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface and its draws to Capture, which draws the lens effect.
 */
class GlRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Capture.surface(height > width ? 1 : 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Capture.draw();
	}
}
