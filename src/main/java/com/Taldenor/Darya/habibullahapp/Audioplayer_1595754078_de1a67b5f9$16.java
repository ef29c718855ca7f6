/*
 * Callback for one track-info fetch, bound to an activity and an AudioItem: a successful result
 * goes with both to the activity's static readTrackDetails, while an IO or unreadable error
 * records the failing track id on the activity.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_de1a67b5f9$16
implements TrackInfoFetcher.TrackCallback {
    final Audioplayer_1595754078_de1a67b5f9 activity;
    final AudioItem audioItem;

    Audioplayer_1595754078_de1a67b5f9$16(Audioplayer_1595754078_de1a67b5f9 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 track) {
        Audioplayer_1595754078_de1a67b5f9.readTrackDetails(this.activity, this.audioItem, track);
    }

    @Override
    public final void onError(String trackId, int errorCode) {
        // Only codes -3 and -1 store the message. Any other code leaves failedTrackId
        // unchanged.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.activity.failedTrackId = trackId;
        }
    }
}
