/*
 * Relays the result of a track-info lookup for one audio item to the player activity. Success is
 * passed on with the stored item, and an I/O or unreadable failure records the track id.
 */
package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$16 implements TrackInfoFetcher.TrackCallback {
    final AudioplayerActivity activity;
    final AudioItem item;
    AudioplayerActivity$16(AudioplayerActivity audioplayer, final AudioItem item) {
        this.activity = audioplayer;
        this.item = item;
    }
    
    @Override
	public final void onTrackInfo(final TrackInfo2 trackInfo) {
        AudioplayerActivity.readTrackDetails(this.activity, this.item, trackInfo);
    }
    
    @Override
	public final void onError(final String trackId, final int errorCode) {
        // Other error codes are ignored, so failedTrackId keeps its previous value.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.activity.failedTrackId = trackId;
        }
    }
}
