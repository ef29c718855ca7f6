/*
 * Receives looked-up details for one AudioItem and fills the detail fields of
 * Audioplayer_1595754078_31019ef23f before showing dialog 2. Title and url always come from the
 * item; artist, album and year come from the TrackInfo, or become empty strings when it is null,
 * and the comment is always empty.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_31019ef23f$17
    implements DetailsCallback
{

    @Override
    public final void onDetails(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1595754078_31019ef23f.endTrackInfoLookup(activity);
        activity.detailTitle = val$item.title;
        if(trackinfo != null)
        {
            activity.detailArtist = trackinfo.artist;
            activity.detailAlbum = trackinfo.album;
            activity.detailYear = trackinfo.year;
        } else
        {
            activity.detailArtist = "";
            activity.detailAlbum = "";
            activity.detailYear = "";
        }
        activity.detailComment = "";
        activity.detailUrl = val$item.url;
        Audioplayer_1595754078_31019ef23f.fillDetailsDialog(activity);
        // Set only after every detail field is written and fillDetailsDialog has run.
        activity.detailsReady = true;
        Audioplayer_1595754078_31019ef23f.removeDetailsDialog(activity);
        activity.showDialog(2);
    }

    final Audioplayer_1595754078_31019ef23f activity;
    final AudioItem val$item;

    Audioplayer_1595754078_31019ef23f$17(Audioplayer_1595754078_31019ef23f audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        val$item = audioitem;
    }
}
