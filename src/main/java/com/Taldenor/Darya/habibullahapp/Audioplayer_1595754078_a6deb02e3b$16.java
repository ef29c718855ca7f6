package com.Taldenor.Darya.habibullahapp;

/**
 * Track info listener.
 */
final class Audioplayer_1595754078_a6deb02e3b$16
        implements TrackInfoFetcher.TrackCallback {
    /**
     * The player and item are captured once at construction and used by both callbacks.
     */
    final Audioplayer_1595754078_a6deb02e3b player;
    final AudioItem val$item;
    Audioplayer_1595754078_a6deb02e3b$16(Audioplayer_1595754078_a6deb02e3b audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        Audioplayer_1595754078_a6deb02e3b.readTrackDetails(player, val$item, trackInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Remember the URL for error codes -3 and -1
        if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
            // Only codes -3 and -1 record the URL in failedTrackId; other codes are ignored here.
            player.failedTrackId = url;
        }
    }

}
