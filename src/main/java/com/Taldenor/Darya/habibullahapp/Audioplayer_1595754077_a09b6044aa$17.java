package com.Taldenor.Darya.habibullahapp;

final
class Audioplayer_1595754077_a09b6044aa$17 implements DetailsCallback {
    private final Audioplayer_1595754077_a09b6044aa player;
    private final AudioItem item;

    Audioplayer_1595754077_a09b6044aa$17(Audioplayer_1595754077_a09b6044aa player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null trackInfo yields empty strings, so no fields remain from an earlier track. Dialog 3
     * is removed first, and dialog 2 is shown only after all fields are set and detailsReady is
     * true.
     */
    @Override
    final public void onDetails(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1595754077_a09b6044aa.endTrackInfoLookup(player);
        player.detailTitle = item.title;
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
        player.detailUrl = item.url;
        Audioplayer_1595754077_a09b6044aa.fillDetailsDialog(player);
        player.detailsReady = true;
        Audioplayer_1595754077_a09b6044aa.removeDetailsDialog(player);
        player.showDialog(2);
    }
}
