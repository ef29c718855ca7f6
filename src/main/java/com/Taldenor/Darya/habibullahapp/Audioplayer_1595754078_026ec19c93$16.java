/*
 * Receives the result of a track-info request made for one item. Track info goes to
 * readTrackDetails along with the captured item and owning screen; an error may record the failing
 * track id on the owner.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_026ec19c93$16 implements TrackInfoFetcher.TrackCallback {
    final /* synthetic */ Audioplayer_1595754078_026ec19c93 this$0;
    final /* synthetic */ AudioItem item;
    
    Audioplayer_1595754078_026ec19c93$16(final Audioplayer_1595754078_026ec19c93 audioplayer_1595754078_026ec19c93, final AudioItem item) {
        this.this$0 = audioplayer_1595754078_026ec19c93;
        this.item = item;
    }
    
    @Override
    public final void onError(final String trackId, final int code) {
        // Only error codes -3 and -1 record the message. Any other code leaves failedTrackId
        // unchanged.
        if(code == TrackInfoFetcher.ERROR_IO || code == TrackInfoFetcher.ERROR_UNREADABLE) {
            // The stored id comes from the callback argument, not from the captured item.
            this.this$0.failedTrackId = trackId;
        }
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo2) {
        Audioplayer_1595754078_026ec19c93.readTrackDetails(this.this$0, this.item, trackInfo2);
    }
}
