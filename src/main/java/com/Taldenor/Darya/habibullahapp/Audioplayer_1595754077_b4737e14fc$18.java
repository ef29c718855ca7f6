/*
 * Shows the details dialog for one AudioItem without any track info. It dismisses dialog 3 and
 * ends the lookup, then fills only title and url from the item before showing dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4737e14fc$18 implements Runnable
{
    final Audioplayer_1595754077_b4737e14fc this$0;
    final AudioItem val$item;

    Audioplayer_1595754077_b4737e14fc$18(Audioplayer_1595754077_b4737e14fc player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1595754077_b4737e14fc.endTrackInfoLookup(this$0);
        // Unlike the details callback path, removeDetailsDialog runs here before the fields are filled and
        // before detailsReady is set.
        Audioplayer_1595754077_b4737e14fc.removeDetailsDialog(this$0);
        // Artist, album, year and comment are overwritten with empty strings, so nothing from an
        // earlier lookup carries over into this dialog.
        this$0.detailTitle = val$item.title;
        this$0.detailArtist = "";
        this$0.detailAlbum = "";
        this$0.detailYear = "";
        this$0.detailComment = "";
        this$0.detailUrl = val$item.url;
        Audioplayer_1595754077_b4737e14fc.fillDetailsDialog(this$0);
        this$0.detailsReady = true;
        this$0.showDialog(2);
    }
}
