/*
 * Relays a TrackInfoFetcher lookup back to the captured player: track info goes to
 * readTrackDetails together with the item, and an I/O or unreadable error stores the failing track
 * id on the player for later use.
 */
package com.Taldenor.Darya.habibullahapp;

final
class Audioplayer_1595754077_a09b6044aa$16 implements TrackInfoFetcher.TrackCallback {
    private final Audioplayer_1595754077_a09b6044aa player;
    private final AudioItem item;

    Audioplayer_1595754077_a09b6044aa$16(Audioplayer_1595754077_a09b6044aa player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    final public void onTrackInfo(TrackInfo2 trackInfo) {
        Audioplayer_1595754077_a09b6044aa.readTrackDetails(player, item, trackInfo);
    }

    @Override
    final public void onError(String trackId, int code) {
        // Only codes -3 and -1 update failedTrackId. Every other code is ignored.
        if (code == TrackInfoFetcher.ERROR_IO
            || code == TrackInfoFetcher.ERROR_UNREADABLE) {
            player.failedTrackId = trackId;
        }
    }
}
