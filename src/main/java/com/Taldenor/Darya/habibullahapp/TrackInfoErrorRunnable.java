/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the player as context.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1595754078_5e433e08a9 audioPlayer;
	
	TrackInfoErrorRunnable(Audioplayer_1595754078_5e433e08a9 audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
