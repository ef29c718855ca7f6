/*
 * Forwards track info fetched for one AudioItem to the player's readTrackDetails, pairing it with
 * the item held since construction.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4737e14fc$16 implements TrackInfoFetcher.TrackCallback
{
    final Audioplayer_1595754077_b4737e14fc this$0;
    final AudioItem val$item;

    Audioplayer_1595754077_b4737e14fc$16(Audioplayer_1595754077_b4737e14fc player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Audioplayer_1595754077_b4737e14fc.readTrackDetails(this$0, val$item, trackinfo2);
    }

    /**
     * Any error code other than ERROR_IO or ERROR_UNREADABLE is dropped with no effect, leaving
     * failedTrackId unchanged.
     */
    @Override
    public final void onError(String trackId, int errorCode)
    {
        // Only these error codes keep their message
        if(errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE)
            this$0.failedTrackId = trackId;
    }
}
