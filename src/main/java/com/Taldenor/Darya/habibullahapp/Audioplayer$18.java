/*
 * Shows the details dialog with only the item's title and URL. It closes dialog 3, ends the
 * lookup, empties the other detail fields and then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer$18 implements Runnable {
	final Audioplayer player;
	final AudioItem item;

	Audioplayer$18(Audioplayer player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer.endTrackInfoLookup(player);
		Audioplayer.removeDetailsDialog(player);
		player.detailTitle = item.title;
		player.detailArtist = "";
		player.detailAlbum = "";
		player.detailYear = "";
		player.detailComment = "";
		player.detailUrl = item.url;
		Audioplayer.fillDetailsDialog(player);
		player.detailsReady = true;
		player.showDialog(2);
	}
}
