/*
 * Receives track-info lookup results for one AudioItem and hands them, with the player and item,
 * to Audioplayer_1595754078_5e433e08a9.readTrackDetails. Errors never reach the UI here; they only
 * update the player's failedTrackId.
 */
package com.Taldenor.Darya.habibullahapp;

final class AudioItemTrackCallback implements TrackInfoFetcher.TrackCallback {
	final Audioplayer_1595754078_5e433e08a9 audioPlayer;
	final AudioItem item;
	
	AudioItemTrackCallback(final Audioplayer_1595754078_5e433e08a9 audioPlayer, final AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		Audioplayer_1595754078_5e433e08a9.readTrackDetails(audioPlayer, item, trackInfo); 
	}

    @Override
    public final void onError(String trackId, int errorCode) {
        // Only event types -3 and -1 store the text as failedTrackId. Other events are ignored.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            audioPlayer.failedTrackId = trackId;
        }
    }
}
