/*
 * Takes the track-info lookup result for the one audio item captured at construction: metadata
 * goes, together with the activity and that item, to readTrackDetails, and failures can set the
 * activity's failedTrackId.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_81254b261a$16 implements TrackInfoFetcher.TrackCallback {
    final Audioplayer_1595754078_81254b261a this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_81254b261a$16(Audioplayer_1595754078_81254b261a activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 metadata) {
        // The stored item is passed along so the metadata is matched to the track that was
        // requested.
        Audioplayer_1595754078_81254b261a.readTrackDetails(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the url in failedTrackId. Every other error code is dropped
        // here.
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.this$0.failedTrackId = url;
        }
    }
}
