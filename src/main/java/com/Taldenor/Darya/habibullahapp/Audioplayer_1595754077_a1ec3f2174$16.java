/*
 * Callback for one track-info lookup on an AudioItem: a successful fetch passes the player, item
 * and info to readTrackDetails, while an I/O or unreadable error records the failing track id on
 * the player.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_a1ec3f2174$16 implements TrackInfoFetcher.TrackCallback {

    Audioplayer_1595754077_a1ec3f2174$16(Audioplayer_1595754077_a1ec3f2174 argaudioplayer, AudioItem argitem) {
        this.audioplayer = argaudioplayer;
        this.item = argitem;
    }

    private final Audioplayer_1595754077_a1ec3f2174 audioplayer;

    private final AudioItem item;


    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        Audioplayer_1595754077_a1ec3f2174.readTrackDetails(audioplayer, item, trackInfo);
    }

    @Override
    public final void onError(String trackId, int errorCode) {
        // Only the status codes -3 and -1 keep the title.
        if ((errorCode == TrackInfoFetcher.ERROR_IO) ||
            (errorCode == TrackInfoFetcher.ERROR_UNREADABLE)) {
            // Other error codes leave failedTrackId unchanged.
            audioplayer.failedTrackId = trackId;
        }
    }
}
