/*
 * Shows the details dialog with only what the item itself provides. It ends the lookup and removes
 * the details dialog, blanks artist, album, year and comment, and copies the title and url. It
 * then fills the dialog and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_217feffa98$18 implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1595754077_217feffa98.endTrackInfoLookup(player);
        Audioplayer_1595754077_217feffa98.removeDetailsDialog(player);
        // Every detail field is written here, so nothing from a previous item is left in the
        // dialog.
        player.detailTitle = item.title;
        player.detailArtist = "";
        player.detailAlbum = "";
        player.detailYear = "";
        player.detailComment = "";
        player.detailUrl = item.url;
        Audioplayer_1595754077_217feffa98.fillDetailsDialog(player);
        // This follows fillDetailsDialog so that showDialog sees complete fields.
        player.detailsReady = true;
        player.showDialog(2);
    }

    Audioplayer_1595754077_217feffa98$18(Audioplayer_1595754077_217feffa98 audioplayer_1595754077_217feffa98_1, AudioItem audioitem)
    {
        player = audioplayer_1595754077_217feffa98_1;
        item = audioitem;
    }

    final Audioplayer_1595754077_217feffa98 player;
    final AudioItem item;
}
