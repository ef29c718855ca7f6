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
			// Closes dialog 3 before showing details in dialog 2.
			this.player.removeDialog(3);
			
			Audioplayer_1595754078_8d6c5ff07f.access$5300(this.player);
			
			this.player.trackTitle = item.title;

			if (trackInfo != null) 
			{
				this.player.trackArtist = trackInfo.artist;
				this.player.trackAlbum = trackInfo.album;
				this.player.trackYear = trackInfo.year;
			}
			else 
			{
				this.player.trackArtist = "";
				this.player.trackAlbum = "";
				this.player.trackYear = "";
			}
			
			this.player.trackComment = "";
			this.player.trackLocation = item.location;

			Audioplayer_1595754078_8d6c5ff07f.access$5100(this.player);

			// Set before dialog 2 is shown.
			this.player.showingDetails = true;

			Audioplayer_1595754078_8d6c5ff07f.access$5500(this.player);
			
			this.player.showDialog(2);
		}
	}
