/*
 * Handles the result of a track details lookup for one AudioItem: it closes dialog 3, ends the
 * lookup, copies artist, album and year into the player's detail fields, and then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Callback for track information.
 */
final class Audioplayer_1595754078_a6deb02e3b$17
        implements DetailsCallback {
    final Audioplayer_1595754078_a6deb02e3b player;
    final AudioItem val$item;
    Audioplayer_1595754078_a6deb02e3b$17(Audioplayer_1595754078_a6deb02e3b audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onDetails(final TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1595754078_a6deb02e3b.endTrackInfoLookup(player);
        player.detailTitle = val$item.title;
        // A null trackInfo is handled like an empty result, so artist, album and year are blanked
        // rather than left over from an earlier item.
        if (trackInfo != null) {
            player.detailArtist = trackInfo.artist;
            player.detailAlbum = trackInfo.album;
            player.detailYear = trackInfo.year;
        } else {
            player.detailArtist = "";
            player.detailAlbum = "";
            player.detailYear = "";
        }
        player.detailComment = "";
        // The detail URL comes from the item's description, not from the fetched info.
        player.detailUrl = val$item.description;
        Audioplayer_1595754078_a6deb02e3b.fillDetailsDialog(player);
        player.detailsReady = true;
        Audioplayer_1595754078_a6deb02e3b.removeDetailsDialog(player);
        player.showDialog(2);
    }

}
