/*
 * Receives looked-up track details for one AudioItem and copies them into the player's detail
 * fields. onDetails closes dialog 3 and ends the lookup, fills the fields and the details dialog,
 * sets the ready flag, then swaps the details dialog for dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

	final class AudioPlayerDetailsCallback implements DetailsCallback 
	{
		final AudioItem item;
		final Audioplayer_1595754078_8d6c5ff07f player;
		
		AudioPlayerDetailsCallback(Audioplayer_1595754078_8d6c5ff07f player, AudioItem item)
		{
			this.player = player;
			this.item = item;
		}
		
		@Override
		public final void onDetails(TrackInfo trackInfo)
		{
			this.player.removeDialog(3);
			
			Audioplayer_1595754078_8d6c5ff07f.endTrackInfoLookup(this.player);
			
			this.player.detailTitle = item.title;

			// A null result still opens the details, with blank artist, album and year rather than
			// values left over from an earlier track.
			if (trackInfo != null) 
			{
				this.player.detailArtist = trackInfo.artist;
				this.player.detailAlbum = trackInfo.album;
				this.player.detailYear = trackInfo.year;
			}
			else 
			{
				this.player.detailArtist = "";
				this.player.detailAlbum = "";
				this.player.detailYear = "";
			}
			
			this.player.detailComment = "";
			this.player.detailUrl = item.url;

			Audioplayer_1595754078_8d6c5ff07f.fillDetailsDialog(this.player);

			this.player.detailsReady = true;

			Audioplayer_1595754078_8d6c5ff07f.removeDetailsDialog(this.player);
			
			this.player.showDialog(2);
		}
	}
