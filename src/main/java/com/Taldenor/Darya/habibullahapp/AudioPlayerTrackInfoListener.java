/*
 * Passes TrackInfoFetcher results for one AudioItem back to the player. A result goes with the
 * item to readTrackDetails. An error only records the failing track id on the player, and only for
 * the two codes tested.
 */
package com.Taldenor.Darya.habibullahapp;

	final class AudioPlayerTrackInfoListener implements TrackInfoFetcher.TrackCallback 
	{
		final AudioItem item;
		final Audioplayer_1595754078_8d6c5ff07f player;
		
		AudioPlayerTrackInfoListener(Audioplayer_1595754078_8d6c5ff07f player, AudioItem item)
		{
			this.player = player;
			this.item = item;
		}
		
		@Override
		public final void onTrackInfo(TrackInfo2 result)
		{
			Audioplayer_1595754078_8d6c5ff07f.readTrackDetails(this.player, this.item, result);
		}

		@Override
		public final void onError(String trackId, int code)
		{
			// only codes -3 and -1 keep the message
			if (code == TrackInfoFetcher.ERROR_IO || code == TrackInfoFetcher.ERROR_UNREADABLE)
				this.player.failedTrackId = trackId;
		}
	}
