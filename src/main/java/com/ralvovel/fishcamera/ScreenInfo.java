package com.ralvovel.fishcamera;

/**
 * Screen measures that CamActivity records for the other screens.
 */
public class ScreenInfo {

	int bottomHeight;
	int density;

	private static ScreenInfo instance = null;

	public static ScreenInfo getInstance() {
		if (instance == null) {
			instance = new ScreenInfo();
		}
		return instance;
	}
}
