package com.ralvovel.fishcamera;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Shows the frames with the lens effect. It draws only when a redraw is requested.
 */
class GlView extends GLSurfaceView {

	GlView(Context context, GlRenderer renderer) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
