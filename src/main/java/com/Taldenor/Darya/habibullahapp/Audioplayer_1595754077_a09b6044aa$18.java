package com.Taldenor.Darya.habibullahapp;

final
class Audioplayer_1595754077_a09b6044aa$18 implements Runnable {
    private final Audioplayer_1595754077_a09b6044aa player;
    private final AudioItem item;

    Audioplayer_1595754077_a09b6044aa$18(Audioplayer_1595754077_a09b6044aa player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and path, all other info fields empty.
     * removeDetailsDialog runs here before the fields are filled.
     */
    @Override
    final public void run() {
        player.removeDialog(3);
        Audioplayer_1595754077_a09b6044aa.endTrackInfoLookup(player);
        Audioplayer_1595754077_a09b6044aa.removeDetailsDialog(player);
        player.detailTitle = item.title;
        player.detailArtist = "";
        player.detailAlbum = "";
        player.detailYear = "";
        player.detailComment = "";
        player.detailUrl = item.url;
        Audioplayer_1595754077_a09b6044aa.fillDetailsDialog(player);
        player.detailsReady = true;
        player.showDialog(2);
    }
}
