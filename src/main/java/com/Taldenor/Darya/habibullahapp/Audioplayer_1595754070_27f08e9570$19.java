package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

// Runnable used to report that the track info could not be obtained.
final class Audioplayer_1595754070_27f08e9570$19 implements Runnable {

	final Audioplayer_1595754070_27f08e9570 activity;

	Audioplayer_1595754070_27f08e9570$19(Audioplayer_1595754070_27f08e9570 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast is shown. No detail fields change.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
