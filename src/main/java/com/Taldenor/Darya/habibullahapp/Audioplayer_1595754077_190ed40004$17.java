package com.Taldenor.Darya.habibullahapp;

/**
 * Fills the player's track fields from loaded info, then shows dialog 2.
 */
final class Audioplayer_1595754077_190ed40004$17 implements InfoCallback
{
  final AudioItem item;
  final Audioplayer_1595754077_190ed40004 player;
  
  Audioplayer_1595754077_190ed40004$17(Audioplayer_1595754077_190ed40004 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onInfoLoaded(TrackInfo info)
  {
    this.player.removeDialog(3);
    Audioplayer_1595754077_190ed40004.access$5300(this.player);
    this.player.trackTitle = this.item.title;
    // A null info blanks artist, album and genre so the previous track's values are not shown.
    if (info != null)
    {
      this.player.trackArtist = info.artist;
      this.player.trackAlbum = info.album;
      this.player.trackGenre = info.genre;
    }
    else
    {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    // Comment is always cleared, and description always comes from the item.
    this.player.trackComment = "";
    this.player.trackDescription = this.item.description;
    Audioplayer_1595754077_190ed40004.access$5100(this.player);
    // Set before showDialog(2) runs.
    this.player.trackInfoShown = true;
    Audioplayer_1595754077_190ed40004.access$5500(this.player);
    this.player.showDialog(2);
  }
}
