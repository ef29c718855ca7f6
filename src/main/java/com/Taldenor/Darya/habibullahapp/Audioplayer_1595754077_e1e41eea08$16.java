/*
 * Receives a track info lookup result for one AudioItem on behalf of the outer player. Success
 * passes the item and info to readTrackDetails; only I/O and unreadable errors are recorded, as
 * the outer failedTrackId, and other error codes are ignored.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_e1e41eea08$16 implements TrackInfoFetcher.TrackCallback {
    final AudioItem item;
    final Audioplayer_1595754077_e1e41eea08 outer;


    Audioplayer_1595754077_e1e41eea08$16(final Audioplayer_1595754077_e1e41eea08 outer, final AudioItem audioItem) {
        this.outer = outer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        Audioplayer_1595754077_e1e41eea08.readTrackDetails(this.outer, this.item, trackInfo);
    }

    @Override
    public final void onError(final String trackId, final int errorCode) {
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.outer.failedTrackId = trackId;
        }
    }
}
