/*
 * Details callback for one item. It closes dialog 3 and ends the track-info lookup, then fills the
 * player's detail fields: the title and URL come from the item, the artist, album and year come
 * from the result, and the comment is left blank. It then marks the details ready and shows dialog
 * 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_190ed40004$17 implements DetailsCallback
{
  final AudioItem item;
  final Audioplayer_1595754077_190ed40004 player;
  
  Audioplayer_1595754077_190ed40004$17(Audioplayer_1595754077_190ed40004 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onDetails(TrackInfo info)
  {
    this.player.removeDialog(3);
    Audioplayer_1595754077_190ed40004.endTrackInfoLookup(this.player);
    this.player.detailTitle = this.item.title;
    // A null result still shows the dialog, with artist, album and year blank.
    if (info != null)
    {
      this.player.detailArtist = info.artist;
      this.player.detailAlbum = info.album;
      this.player.detailYear = info.year;
    }
    else
    {
      this.player.detailArtist = "";
      this.player.detailAlbum = "";
      this.player.detailYear = "";
    }
    this.player.detailComment = "";
    this.player.detailUrl = this.item.description;
    Audioplayer_1595754077_190ed40004.fillDetailsDialog(this.player);
    this.player.detailsReady = true;
    Audioplayer_1595754077_190ed40004.removeDetailsDialog(this.player);
    this.player.showDialog(2);
  }
}
