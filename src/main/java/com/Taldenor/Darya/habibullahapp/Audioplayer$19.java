/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	final Audioplayer player;

	Audioplayer$19(Audioplayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
