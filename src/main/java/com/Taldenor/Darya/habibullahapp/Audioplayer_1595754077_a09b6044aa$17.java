package com.Taldenor.Darya.habibullahapp;

final
class Audioplayer_1595754077_a09b6044aa$17 implements InfoCallback {
    private final Audioplayer_1595754077_a09b6044aa player;
    private final AudioItem item;

    Audioplayer_1595754077_a09b6044aa$17(Audioplayer_1595754077_a09b6044aa player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null trackInfo yields empty strings, so no fields remain from an earlier track. Dialog 3
     * is removed first, and dialog 2 is shown only after all fields are set and trackInfoReady is
     * true.
     */
    @Override
    final public void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.finishTrackInfoRequest();
        player.infoTitle = item.title;
        if (trackInfo != null) {
            player.infoHeading = trackInfo.heading;
            player.infoSubheading = trackInfo.subheading;
            player.infoDetails = trackInfo.details;
        } else {
            player.infoHeading = "";
            player.infoSubheading = "";
            player.infoDetails = "";
        }
        player.infoExtra = "";
        player.infoPath = item.path;
        player.updateTrackInfoFields();
        player.trackInfoReady = true;
        player.refreshTrackInfo();
        player.showDialog(2);
    }
}
