/*
 * Track-info callback for one AudioItem: successful info is passed with the item to the outer
 * class's readTrackDetails, and certain error codes record the failing track id on the outer
 * instance.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_ef4b478073$16
implements TrackInfoFetcher.TrackCallback {
    final /* synthetic */ Audioplayer_1595754077_ef4b478073 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595754077_ef4b478073$16(Audioplayer_1595754077_ef4b478073 audioplayer_1595754077_ef4b478073, AudioItem audioItem) {
        this.this$0 = audioplayer_1595754077_ef4b478073;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        // Hands the item captured at construction together with the fetched info to the static
        // helper, so it knows which item the details belong to.
        Audioplayer_1595754077_ef4b478073.readTrackDetails(this.this$0, this.val$item, trackInfo2);
    }

    @Override
    public final void onError(String trackId, int code) {
        // Only codes -3 and -1 record the message in failedTrackId; any other code is ignored.
        if (code == TrackInfoFetcher.ERROR_IO || code == TrackInfoFetcher.ERROR_UNREADABLE) {
            this.this$0.failedTrackId = trackId;
        }
    }
}
