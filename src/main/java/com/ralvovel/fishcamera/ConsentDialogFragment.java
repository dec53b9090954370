package com.ralvovel.fishcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks for consent on the first launch. The activity's DialogListener gets 1 for accept, 2 for
 * exit and 3 for the privacy policy.
 */
public class ConsentDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.consent)
				.setPositiveButton(R.string.accept, this)
				.setNegativeButton(R.string.exit, this)
				.setNeutralButton(R.string.privacy, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int action = which == DialogInterface.BUTTON_POSITIVE ? 1 : which == DialogInterface.BUTTON_NEGATIVE ? 2 : 3;
		((DialogListener) getActivity()).onDialogAction(action);
	}
}
