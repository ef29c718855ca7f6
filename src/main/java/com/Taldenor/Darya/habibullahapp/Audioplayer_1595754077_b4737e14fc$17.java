package com.Taldenor.Darya.habibullahapp;

/**
 * Fills the player's info fields for the captured item and shows dialog 2.
 */
final class Audioplayer_1595754077_b4737e14fc$17 implements InfoCallback
{
    final Audioplayer_1595754077_b4737e14fc this$0;
    final AudioItem val$item;

    Audioplayer_1595754077_b4737e14fc$17(Audioplayer_1595754077_b4737e14fc player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1595754077_b4737e14fc.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // Without track info, artist, album and year become empty strings, never null. Title and
        // location always come from the item.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1595754077_b4737e14fc.access$5100(this$0);
        // showTrackInfo is set before access$5500 and showDialog(2) run.
        this$0.showTrackInfo = true;
        Audioplayer_1595754077_b4737e14fc.access$5500(this$0);
        this$0.showDialog(2);
    }
}
