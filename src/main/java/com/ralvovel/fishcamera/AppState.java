/*
 * Holds an active flag and a timestamp in one lazily created instance that getInstance shares.
 */
package com.ralvovel.fishcamera;

public class AppState {
	
	boolean active;
	long timestamp;
	
	private static AppState instance = null;

	protected AppState() {
		// Exists only to defeat instantiation.
	}
	
	public static AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}
	
}
