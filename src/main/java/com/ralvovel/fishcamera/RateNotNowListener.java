/*
 * Logs a "rate_no" event for the Not now button and saves nothing, so CamActivity can offer the
 * rate prompt again.
 */
package com.ralvovel.fishcamera;

import android.content.DialogInterface;

/**
* Listener for NotNow action on Rate Dialog
*/
class RateNotNowListener implements DialogInterface.OnClickListener {
	final RateDialogFragment dialog;
	final CamActivity activity;
	
	RateNotNowListener(RateDialogFragment dialog, CamActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
		activity.logEvent("rate_no");
	}
}
