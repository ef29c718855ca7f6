/*
 * Fallback that shows the details dialog for one AudioItem with only its title and URL, all other
 * detail fields set to empty.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_dd73c3cdb1$18
    implements Runnable
{
    final Audioplayer_1595754078_dd73c3cdb1 this$0;
    final AudioItem val$a;

    Audioplayer_1595754078_dd73c3cdb1$18(Audioplayer_1595754078_dd73c3cdb1 audioplayer_1595754078_dd73c3cdb1, AudioItem item)
    {
        this$0 = audioplayer_1595754078_dd73c3cdb1 ;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1595754078_dd73c3cdb1.endTrackInfoLookup(this$0);
        // removeDetailsDialog runs here before the fields are filled, whereas the DetailsCallback
        // runs it after fillDetailsDialog.
        Audioplayer_1595754078_dd73c3cdb1.removeDetailsDialog(this$0);
        this$0.detailTitle = val$a.title;
        this$0.detailArtist = "";
        this$0.detailAlbum = "";
        this$0.detailYear = "";
        this$0.detailComment = "";
        this$0.detailUrl = val$a.url;
        Audioplayer_1595754078_dd73c3cdb1.fillDetailsDialog(this$0);
        this$0.detailsReady = true;
        this$0.showDialog(2);
    }
}
