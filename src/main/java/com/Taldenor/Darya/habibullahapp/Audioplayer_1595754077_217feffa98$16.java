/*
 * A track callback bound to one player and one item. On success it hands both of them, with the
 * track info, to readTrackDetails. An ERROR_IO or ERROR_UNREADABLE error stores the track id in
 * player.failedTrackId, and other error codes are ignored.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_217feffa98$16 implements TrackInfoFetcher.TrackCallback
{

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo)
    {
        Audioplayer_1595754077_217feffa98.readTrackDetails(player, item, trackinfo);
    }

    @Override
    public final void onError(String trackId, int errorCode)
    {
        if(errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE)
            player.failedTrackId = trackId;
    }

    Audioplayer_1595754077_217feffa98$16(Audioplayer_1595754077_217feffa98 audioplayer_1595754077_217feffa98_1, AudioItem audioitem)
    {
        player = audioplayer_1595754077_217feffa98_1;
        item = audioitem;
    }

    final Audioplayer_1595754077_217feffa98 player;
    final AudioItem item;
}
