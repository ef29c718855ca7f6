/*
 * Runnable that shows item details without a lookup result: only the title and URL come from the
 * item, and every other detail field is set to an empty string.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Same result as receiving null info, but removeDetailsDialog runs before the fields are assigned, not
 * after.
 */
final class Audioplayer_1595754077_190ed40004$18
  implements Runnable
{
  final AudioItem item;
  final Audioplayer_1595754077_190ed40004 player;
  
  Audioplayer_1595754077_190ed40004$18(Audioplayer_1595754077_190ed40004 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1595754077_190ed40004.endTrackInfoLookup(this.player);
    Audioplayer_1595754077_190ed40004.removeDetailsDialog(this.player);
    this.player.detailTitle = this.item.title;
    this.player.detailArtist = "";
    this.player.detailAlbum = "";
    this.player.detailYear = "";
    this.player.detailComment = "";
    this.player.detailUrl = this.item.description;
    Audioplayer_1595754077_190ed40004.fillDetailsDialog(this.player);
    // The details are marked ready before showDialog(2), so the dialog opens with the fields
    // above.
    this.player.detailsReady = true;
    this.player.showDialog(2);
  }
}
