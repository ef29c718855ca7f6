/*
 * Shows the details dialog for one AudioItem once details arrive: it removes dialog 3, ends the
 * lookup, fills the detail fields from the item and the TrackInfo, then marks details ready and
 * shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_dd73c3cdb1$17
    implements DetailsCallback
{
    final Audioplayer_1595754078_dd73c3cdb1 this$0;
    final AudioItem val$a;

    Audioplayer_1595754078_dd73c3cdb1$17(Audioplayer_1595754078_dd73c3cdb1 audioplayer_1595754078_dd73c3cdb1, AudioItem item)
    {
        this$0 = audioplayer_1595754078_dd73c3cdb1 ;
        val$a = item;
    }

    @Override
    public final void onDetails(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1595754078_dd73c3cdb1.endTrackInfoLookup(this$0);
        this$0.detailTitle = val$a.title;

        // Every detail field is assigned on both branches, so a null result shows empty values
        // rather than those of an earlier item.
        if(trackInfo != null) {
            this$0.detailArtist = trackInfo.artist;
            this$0.detailAlbum = trackInfo.album;
            this$0.detailYear = trackInfo.year;
        } else {
            this$0.detailArtist = "";
            this$0.detailAlbum = "";
            this$0.detailYear = "";
        }
        this$0.detailComment = "";
        this$0.detailUrl = val$a.url;
        Audioplayer_1595754078_dd73c3cdb1.fillDetailsDialog(this$0);
        this$0.detailsReady = true;
        Audioplayer_1595754078_dd73c3cdb1.removeDetailsDialog(this$0);
        this$0.showDialog(2);
    }
}
