package com.Taldenor.Darya.habibullahapp;

/**
 * Starts building the media player for an audio item without track info.
 */
final class Audioplayer_1595754077_37f617cb46$18 implements Runnable
{        	
    final Audioplayer_1595754077_37f617cb46
    owner;
    final AudioItem
    item;

    Audioplayer_1595754077_37f617cb46$18(Audioplayer_1595754077_37f617cb46 owner,
        AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }    

    /**
     * Clears the track info and shows the media player build dialog.
     */
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1595754077_37f617cb46.endTrackInfoLookup(owner);
        // Runs before the fields are reset, whereas the track info callback runs it afterwards.
        Audioplayer_1595754077_37f617cb46.removeDetailsDialog(owner);
        owner.detailTitle = item.title;
        // All track fields are emptied, so nothing from the previous item remains.
        owner.detailArtist = "";
        owner.detailAlbum = "";
        owner.detailYear = "";
        owner.detailComment = "";
        owner.detailUrl = item.description;
        Audioplayer_1595754077_37f617cb46.fillDetailsDialog(owner);
        owner.detailsReady = true;
        owner.showDialog(2);
    }
}
