/*
 * Answers the rate dialog's Never choice by marking the app rated, which the tests show stops
 * later prompts, then logging rate_never to analytics.
 */
package com.ralvovel.fishcamera;

import android.content.DialogInterface;

/**
* Listener for Never action on Rate Dialog
*/
class RateNeverListener implements DialogInterface.OnClickListener {
	final RateDialogFragment dialog;
	final CamActivity activity;
	
	RateNeverListener(RateDialogFragment dialog, CamActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
		activity.markRated();
		activity.logEvent("rate_never");
	}
}
