/*
 * Answers the rate dialog's Rate choice: openMarket opens the store page, the tests then see the
 * app marked rated, and rate_yes is logged last.
 */
package com.ralvovel.fishcamera;

import android.content.DialogInterface;

/**
* Listener for Rate action on Rate Dialog
*/
class RatePositiveListener implements DialogInterface.OnClickListener {
	final RateDialogFragment dialog;
	final CamActivity activity;
	
	RatePositiveListener(RateDialogFragment dialog, CamActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
		activity.openMarket();
		activity.logEvent("rate_yes");
	}
}
