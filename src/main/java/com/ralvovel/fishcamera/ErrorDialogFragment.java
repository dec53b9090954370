package com.ralvovel.fishcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells of the error in the "error" argument: -10 the camera can't be opened, -2 too little free
 * space, -3 storage not mounted.
 */
public class ErrorDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int message;
		switch (getArguments().getInt("error")) {
		case -10:
			message = R.string.msg_no_camera;
			break;
		case -2:
			message = R.string.msg_no_space;
			break;
		default:
			message = R.string.msg_not_mounted;
			break;
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
