package com.ralvovel.fishcamera;

/**
 * Receives the button pressed in a dialog: 1 accept, 2 exit, 3 privacy policy.
 */
interface DialogListener {
	void onDialogAction(int which);
}
