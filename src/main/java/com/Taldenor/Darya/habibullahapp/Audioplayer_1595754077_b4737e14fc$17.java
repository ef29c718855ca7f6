/*
 * Handles a finished details lookup for one AudioItem. It dismisses dialog 3 and ends the track
 * info lookup, copies the result into the player's detail fields, fills the details dialog and
 * then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4737e14fc$17 implements DetailsCallback
{
    final Audioplayer_1595754077_b4737e14fc this$0;
    final AudioItem val$item;

    Audioplayer_1595754077_b4737e14fc$17(Audioplayer_1595754077_b4737e14fc player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void onDetails(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1595754077_b4737e14fc.endTrackInfoLookup(this$0);
        this$0.detailTitle = val$item.title;
        // A null result still opens the dialog. Artist, album and year become empty strings, while
        // title and url come from the item.
        if(trackinfo != null)
        {
            this$0.detailArtist = trackinfo.artist;
            this$0.detailAlbum = trackinfo.album;
            this$0.detailYear = trackinfo.year;
        } else
        {
            this$0.detailArtist = "";
            this$0.detailAlbum = "";
            this$0.detailYear = "";
        }
        this$0.detailComment = "";
        this$0.detailUrl = val$item.url;
        // fillDetailsDialog runs only after all six detail fields are set, so it sees this
        // result's values.
        Audioplayer_1595754077_b4737e14fc.fillDetailsDialog(this$0);
        // detailsReady is set before removeDetailsDialog and showDialog(2) run.
        this$0.detailsReady = true;
        Audioplayer_1595754077_b4737e14fc.removeDetailsDialog(this$0);
        this$0.showDialog(2);
    }
}
