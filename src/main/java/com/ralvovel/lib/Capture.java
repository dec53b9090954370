package com.ralvovel.lib;

/**
 * Any first use of this class fails unless both native libraries are packaged.
 */
public class Capture {
	static {
		// The shared C++ runtime is loaded first so it is already present when the Capture
		// library, which may link against it, loads.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("Capture");
	}
	
	/** Initialize the library */
	public static native void onCreate(Object context, Object assets, String appPath);
	/** Configure the surface */
	public static native void surface(int portrait, int width, int height);
	/** Handle touch over menu */
	public static native void onMenuTouch(int action, int id, int item);
	/** Draw */
	public static native void draw();
	/** Process new frame */
	public static native void frame(byte[] bytes, int portrait, int width, int height, boolean frontCamera);
	/** Save frame */
	public static native void save(byte[] bytes, String filename, int rotation, boolean mirror, String previewPath, int previewSide);
}
