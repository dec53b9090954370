/*
 * Supplies the activity's saving dialog as a ProgressDialog with no known end.
 */
package com.ralvovel.fishcamera;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Shown while a photo is saved.
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.saving));
		// Indeterminate: it spins with no percentage, since nothing feeds it progress.
		dialog.setIndeterminate(true);
		return dialog;
	}
}
