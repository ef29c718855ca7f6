/*
 * Receives the result of a track info fetch for one item: success passes the info to the player's
 * readTrackDetails, and an I/O or unreadable error stores the failed track id on the player.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer$16 implements TrackInfoFetcher.TrackCallback {
	final Audioplayer player;
	final AudioItem item;

	Audioplayer$16(Audioplayer player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		Audioplayer.readTrackDetails(player, item, info);
	}

	@Override
	public final void onError(String trackId, int errorcode) {
		// Only these error codes remember the failed id.
		if (errorcode == TrackInfoFetcher.ERROR_IO || errorcode == TrackInfoFetcher.ERROR_UNREADABLE) {
			player.failedTrackId = trackId;
		}
	}
}
