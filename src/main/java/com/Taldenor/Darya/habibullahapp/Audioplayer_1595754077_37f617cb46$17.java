package com.Taldenor.Darya.habibullahapp;

/**
 * Receives the track info of an audio item and starts building the media player.
 */
final class Audioplayer_1595754077_37f617cb46$17 implements DetailsCallback
{        	
    final Audioplayer_1595754077_37f617cb46
    owner;
    final AudioItem
    item;

    Audioplayer_1595754077_37f617cb46$17(Audioplayer_1595754077_37f617cb46 owner,
        AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }    

    /**
     * Takes over the received track info, which may be null, and shows the media player build dialog.
     */
    @Override
    public final void onDetails(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before the player fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1595754077_37f617cb46.endTrackInfoLookup(owner);
        owner.detailTitle = item.title;
        // With no track info, the fields are set to empty strings, so no values from an earlier
        // item stay visible.
        if (trackInfo != null)
        {
            owner.detailArtist = trackInfo.artist;
            owner.detailAlbum = trackInfo.album;
            owner.detailYear = trackInfo.year;
        }
        else
        {
            owner.detailArtist = "";
            owner.detailAlbum = "";
            owner.detailYear = "";
        }
        // Cleared even when track info is present.
        owner.detailComment = "";
        owner.detailUrl = item.description;
        Audioplayer_1595754077_37f617cb46.fillDetailsDialog(owner);
        // Marked pending before removeDetailsDialog runs, unlike the order in the runnable without track
        // info.
        owner.detailsReady = true;
        Audioplayer_1595754077_37f617cb46.removeDetailsDialog(owner);
        owner.showDialog(2);
    }
}
