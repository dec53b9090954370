package com.ralvovel.fishcamera;

/**
 * Asked for a redraw when a new preview frame has been handed to Capture.
 */
interface RedrawListener {
	void requestRedraw();
}
