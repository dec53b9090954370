package com.ralvovel.fishcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "callback" broadcasts of CamApplication.callback: intArg0 is the save result,
 * intArg1 its code and strArg0 the saved file.
 */
class CallbackReceiver extends BroadcastReceiver {
	final CamActivity activity;

	CallbackReceiver(CamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onImageSaved(intent.getIntExtra("intArg0", -1), intent.getIntExtra("intArg1", 0), intent.getStringExtra("strArg0"));
	}
}
