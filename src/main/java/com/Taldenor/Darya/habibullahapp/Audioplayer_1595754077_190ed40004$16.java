package com.Taldenor.Darya.habibullahapp;

/**
 * Receives track details for the item captured at construction.
 */
final class Audioplayer_1595754077_190ed40004$16 implements TrackInfoFetcher.TrackCallback
{
  final AudioItem item;
  final Audioplayer_1595754077_190ed40004 player;
  
  Audioplayer_1595754077_190ed40004$16(Audioplayer_1595754077_190ed40004 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 details)
  {
    // Passes on the item captured at construction, not the player's current one.
    Audioplayer_1595754077_190ed40004.readTrackDetails(this.player, this.item, details);
  }
  
  @Override
  public final void onError(String trackId, int code)
  {
    // Only the codes -3 and -1 keep their message
    if ((code == TrackInfoFetcher.ERROR_IO) || (code == TrackInfoFetcher.ERROR_UNREADABLE)) {
      // Messages with other codes are dropped, and the previous failedTrackId stays.
      this.player.failedTrackId = trackId;
    }
  }
}
