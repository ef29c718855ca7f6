/*
 * Track-info callback bound to one activity and one AudioItem: a result is passed with both to the
 * activity's static readTrackDetails, and an error may record the failed track id on the activity.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_dd73c3cdb1$16 implements TrackInfoFetcher.TrackCallback
{
    final Audioplayer_1595754078_dd73c3cdb1 this$0;
    /**
     * Fixed at construction, so each callback reports against the item the lookup was started for.
     */
    final AudioItem val$a;

    Audioplayer_1595754078_dd73c3cdb1$16(Audioplayer_1595754078_dd73c3cdb1 audioplayer_1595754078_dd73c3cdb, AudioItem item)
    {
        this$0 = audioplayer_1595754078_dd73c3cdb ;
        val$a = item ;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 t)
    {
        Audioplayer_1595754078_dd73c3cdb1.readTrackDetails(this$0, val$a, t);
    }

    @Override
    public final void onError(String trackId, int errorCode)
    {
        // Only result codes -3 and -1 store the path; any other code leaves failedTrackId unchanged.
        if(errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE)
            this$0.failedTrackId = trackId;
    }
}
