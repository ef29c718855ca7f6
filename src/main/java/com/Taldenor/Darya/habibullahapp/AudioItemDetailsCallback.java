/*
 * Handles the result of a track-details lookup for one AudioItem. It closes dialog 3 and ends the
 * lookup on the player. It then copies the item's title and URL, plus any returned artist, album
 * and year, into the player's detail fields, fills the details dialog and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class AudioItemDetailsCallback implements DetailsCallback {
	final Audioplayer_1595754078_5e433e08a9 audioPlayer;
	final AudioItem item;
	
	AudioItemDetailsCallback(Audioplayer_1595754078_5e433e08a9 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onDetails(TrackInfo trackInfo) {
		audioPlayer.removeDialog(3);
		Audioplayer_1595754078_5e433e08a9.endTrackInfoLookup(audioPlayer);
		// Title and URL always come from the item, never from trackInfo.
		audioPlayer.detailTitle = item.title;
		String album = "";
		String artist = "";
		// With no details, artist, album and year are set to empty strings rather than left
		// unchanged.
		if (trackInfo != null) {
			artist = trackInfo.artist;
			album = trackInfo.album;
			audioPlayer.detailYear = trackInfo.year;
		}
		else {
			artist = "";
			album = "";
			audioPlayer.detailYear = "";
		}		
		audioPlayer.detailArtist = artist;
		audioPlayer.detailAlbum = album;
		audioPlayer.detailComment = "";
		audioPlayer.detailUrl = item.url;
		Audioplayer_1595754078_5e433e08a9.fillDetailsDialog(audioPlayer);
		
		// detailsReady is set before showDialog(2) is called.
		audioPlayer.detailsReady = true;
		Audioplayer_1595754078_5e433e08a9.removeDetailsDialog(audioPlayer);
		audioPlayer.showDialog(2);		
	};
}
