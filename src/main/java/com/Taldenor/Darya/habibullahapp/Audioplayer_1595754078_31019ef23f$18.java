/*
 * Runnable that removes dialog 3 and shows dialog 2 for one AudioItem using only the item's title
 * and url, with artist, album, year and comment cleared to empty strings; unlike the details
 * callback, it calls removeDetailsDialog before the fields are filled.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_31019ef23f$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1595754078_31019ef23f.endTrackInfoLookup(this$0);
        Audioplayer_1595754078_31019ef23f.removeDetailsDialog(this$0);
        this$0.detailTitle = val$item.title;
        this$0.detailArtist = "";
        this$0.detailAlbum = "";
        this$0.detailYear = "";
        this$0.detailComment = "";
        this$0.detailUrl = val$item.url;
        Audioplayer_1595754078_31019ef23f.fillDetailsDialog(this$0);
        this$0.detailsReady = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1595754078_31019ef23f this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_31019ef23f$18(Audioplayer_1595754078_31019ef23f audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }
}
