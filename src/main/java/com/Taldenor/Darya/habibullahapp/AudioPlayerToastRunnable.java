/*
 * Closes dialog 3 on the player and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying
 * the track info could not be fetched.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

	final class AudioPlayerToastRunnable implements Runnable 
	{
		final Audioplayer_1595754078_8d6c5ff07f player;
		
		AudioPlayerToastRunnable(Audioplayer_1595754078_8d6c5ff07f player)
		{
			this.player = player;
		}

		@Override
		public final void run()
		{
			this.player.removeDialog(3);
			
			Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
		}
	}
