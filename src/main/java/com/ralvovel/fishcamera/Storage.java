package com.ralvovel.fishcamera;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where photos are saved, and the state and free space of the external storage.
 */
class Storage {

	static String getSaveDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fisheye").getAbsolutePath();
	}

	static float freeSpaceGb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (float) stat.getAvailableBytes() / (1024 * 1024 * 1024);
	}

	static boolean isMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
