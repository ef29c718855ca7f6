/*
 * Forwards the result of a track-info lookup for one audio item to the activity; errors only
 * record which track failed.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_Activity$16 implements TrackInfoFetcher.TrackCallback {
    Audioplayer_Activity$16(Audioplayer_Activity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_Activity outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        Audioplayer_Activity.readTrackDetails(this.outer, this.item, trackInfo);
    }

    @Override
    public final void onError(String trackId, int errorCode) {
        // Only I/O and unreadable errors set failedTrackId; any other error code leaves it
        // unchanged.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.outer.failedTrackId = trackId;
        }
    }
}
