/*
 * Runs when track info is unavailable: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1595754078_ead87b6f60 activity;

	TrackInfoErrorTask(Audioplayer_1595754078_ead87b6f60 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
