/*
 * Callback handed to TrackInfoFetcher for one AudioItem: track info is passed with the activity
 * and item given at construction to Audioplayer_1595754078_31019ef23f.readTrackDetails, and an I/O
 * or unreadable error stores the track id in failedTrackId on that activity, while other error
 * types change nothing.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_31019ef23f$16
    implements com.Taldenor.Darya.habibullahapp.TrackInfoFetcher.TrackCallback
{

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Audioplayer_1595754078_31019ef23f.readTrackDetails(this$0, val$item, trackinfo2);
    }

    @Override
    public final void onError(String trackId, int errType)
    {
        if(errType == TrackInfoFetcher.ERROR_IO || errType == TrackInfoFetcher.ERROR_UNREADABLE)
        {
            this$0.failedTrackId = trackId;
        }
    }

    final Audioplayer_1595754078_31019ef23f this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_31019ef23f$16(Audioplayer_1595754078_31019ef23f audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }
}
