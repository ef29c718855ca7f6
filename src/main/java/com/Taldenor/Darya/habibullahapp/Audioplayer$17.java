/*
 * Handles fetched details for one item. It closes dialog 3 and ends the lookup, then copies the
 * title, the URL and, when present, the artist, album and year onto the player. Finally it fills
 * the details dialog, marks it ready and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer$17 implements DetailsCallback {
	final Audioplayer player;
	final AudioItem item;

	Audioplayer$17(Audioplayer player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onDetails(TrackInfo trackinfo) {
		player.removeDialog(3);
		Audioplayer.endTrackInfoLookup(player);
		player.detailTitle = item.title;
		if (trackinfo != null) {
			player.detailArtist = trackinfo.artist;
			player.detailAlbum = trackinfo.album;
			player.detailYear = trackinfo.year;
		} else {
			player.detailArtist = "";
			player.detailAlbum = "";
			player.detailYear = "";
		}
		player.detailComment = "";
		player.detailUrl = item.url;
		Audioplayer.fillDetailsDialog(player);
		player.detailsReady = true;
		Audioplayer.removeDetailsDialog(player);
		player.showDialog(2);
	}
}
