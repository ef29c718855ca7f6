/*
 * Shows an AudioItem's details without any lookup result: it closes dialog 3, ends the lookup and
 * removes the details dialog, then fills only the title and URL before showing dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

	final class AudioPlayerRefreshRunnable implements Runnable 
	{
		final AudioItem item;
		final Audioplayer_1595754078_8d6c5ff07f player;
		
		AudioPlayerRefreshRunnable(Audioplayer_1595754078_8d6c5ff07f player, AudioItem item)
		{
			this.player = player;
			this.item = item;
		}
		
		@Override
		public final void run()
		{
			this.player.removeDialog(3);

			Audioplayer_1595754078_8d6c5ff07f.endTrackInfoLookup(this.player);
			
			Audioplayer_1595754078_8d6c5ff07f.removeDetailsDialog(this.player);
			
			this.player.detailTitle = item.title;
			// The remaining detail fields are blanked so nothing from a previously shown track
			// stays visible.
			this.player.detailArtist = "";
			this.player.detailAlbum = "";
			this.player.detailYear = "";
			this.player.detailComment = "";
			this.player.detailUrl = item.url;
			
			Audioplayer_1595754078_8d6c5ff07f.fillDetailsDialog(this.player);

			this.player.detailsReady = true;

			this.player.showDialog(2);
		}
	}
