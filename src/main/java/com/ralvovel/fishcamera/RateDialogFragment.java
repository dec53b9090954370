/*
 * Builds the rating prompt as a cancelable alert dialog with three buttons. Each button has a
 * listener that holds this fragment and the host activity: OK goes to RatePositiveListener, Never
 * to RateNeverListener and Not now to RateNotNowListener. The cast means the fragment must be
 * shown from a CamActivity.
 */
package com.ralvovel.fishcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.os.Bundle;

public class RateDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CamActivity activity = (CamActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Resources resources = activity.getResources();

		// Listener for Rate action
		OnClickListener rateListener = new RatePositiveListener(this, activity);
		OnClickListener notNowListener = new RateNotNowListener(this, activity);
		OnClickListener neverListener = new RateNeverListener(this, activity);
		
		// Dialog options
		builder.setMessage(resources.getString(R.string.help_rate))
				.setCancelable(true)
				.setPositiveButton(resources.getString(R.string.ok),
						rateListener)
				.setNeutralButton(resources.getString(R.string.never),
						neverListener)
				.setNegativeButton(resources.getString(R.string.not_now),
						notNowListener);
		
		return builder.create();
	}
	
}
