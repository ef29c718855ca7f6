/*
 * Fallback for when no details are fetched: it closes dialog 3, ends the lookup and shows dialog 2
 * with only the item's title and description, leaving every other detail field empty.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Shows the track info dialog without fetched details.
 */
final class Audioplayer_1595754078_a6deb02e3b$18
        implements Runnable {
    final Audioplayer_1595754078_a6deb02e3b player;
    final AudioItem val$item;
    Audioplayer_1595754078_a6deb02e3b$18(Audioplayer_1595754078_a6deb02e3b audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1595754078_a6deb02e3b.endTrackInfoLookup(player);
        // Unlike the details callback, this removes the old details dialog before the fields are
        // refilled rather than after.
        Audioplayer_1595754078_a6deb02e3b.removeDetailsDialog(player);
        player.detailTitle = val$item.title;
        player.detailArtist = "";
        player.detailAlbum = "";
        player.detailYear = "";
        player.detailComment = "";
        player.detailUrl = val$item.description;
        Audioplayer_1595754078_a6deb02e3b.fillDetailsDialog(player);
        player.detailsReady = true;
        player.showDialog(2);
    }

}
