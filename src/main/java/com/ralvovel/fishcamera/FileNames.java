package com.ralvovel.fishcamera;

import java.text.SimpleDateFormat;
import java.util.Locale;

class FileNames {

	/** Names a photo by the date and time it was taken. */
	static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
}
