/*
 * Callback bound to one Audioplayer_1595754077_b4a83e5c0d instance and one AudioItem that passes a
 * track lookup's outcome back to that instance.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4a83e5c0d$16 implements TrackInfoFetcher.TrackCallback {
    final Audioplayer_1595754077_b4a83e5c0d outer;
    final AudioItem item;

    Audioplayer_1595754077_b4a83e5c0d$16(Audioplayer_1595754077_b4a83e5c0d audioplayer_1595754077_b4a83e5c0d, AudioItem audioItem) {
        outer = audioplayer_1595754077_b4a83e5c0d;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        // Passing the captured item ties the returned info to the item this lookup was started
        // for.
        Audioplayer_1595754077_b4a83e5c0d.readTrackDetails(outer, item, trackInfo);
    }

    @Override
    public final void onError(String trackId, int errorCode) {
        // Only error codes -3 and -1 keep the track id in failedTrackId; other errors are dropped.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            outer.failedTrackId = trackId;
        }
    }
}
