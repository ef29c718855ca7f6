/*
 * Runnable that shows details for one AudioItem without looked-up track info: it closes dialog 3,
 * ends the lookup, clears the old details dialog first, sets only title and URL from the item, and
 * shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class AudioItemDialogRunnable implements Runnable {
	final Audioplayer_1595754078_5e433e08a9 audioPlayer;
	final AudioItem item;
			 	 			 	
	AudioItemDialogRunnable(Audioplayer_1595754078_5e433e08a9 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Audioplayer_1595754078_5e433e08a9.endTrackInfoLookup(audioPlayer);
		Audioplayer_1595754078_5e433e08a9.removeDetailsDialog(audioPlayer);
		audioPlayer.detailTitle = item.title;
		audioPlayer.detailArtist = "";
		audioPlayer.detailAlbum = "";
		audioPlayer.detailYear = "";
		audioPlayer.detailComment = "";
		audioPlayer.detailUrl = item.url;
		Audioplayer_1595754078_5e433e08a9.fillDetailsDialog(audioPlayer);			 		
		audioPlayer.detailsReady = true;
		audioPlayer.showDialog(2);
	}
}
