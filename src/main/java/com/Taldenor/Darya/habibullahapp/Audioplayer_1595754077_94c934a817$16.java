/*
 * Receives the track-info lookup result for one AudioItem: on success it passes the outer
 * Audioplayer_1595754077_94c934a817, the item and the info to readTrackDetails, and on error it
 * may record the failing track id on the outer object.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_94c934a817$16 implements TrackInfoFetcher.TrackCallback {
    final Audioplayer_1595754077_94c934a817 outer;

    final AudioItem item;

    Audioplayer_1595754077_94c934a817$16(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_94c934a817 outer,
                                         final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        Audioplayer_1595754077_94c934a817.readTrackDetails(outer, item, trackInfo);
    }

    @Override
    public final void onError(final String trackId, final int errorCode) {
        // Only codes -3 and -1 keep their track id in failedTrackId. Other error codes are
        // dropped here.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            // Each such error overwrites failedTrackId, so it holds only the most recent failing
            // id.
            outer.failedTrackId = trackId;
        }
    }
}
