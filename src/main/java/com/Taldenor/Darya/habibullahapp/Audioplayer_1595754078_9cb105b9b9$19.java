/*
 * Closes dialog 3 and shows a long toast saying track information could not be fetched, leaving
 * every detail field as it is.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_9cb105b9b9$19 implements Runnable {

	final Audioplayer_1595754078_9cb105b9b9 activity;

	Audioplayer_1595754078_9cb105b9b9$19(Audioplayer_1595754078_9cb105b9b9 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
