package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_dd73c3cdb1$17
    implements InfoCallback
{
    final Audioplayer_1595754078_dd73c3cdb1 this$0;
    final AudioItem val$a;

    Audioplayer_1595754078_dd73c3cdb1$17(Audioplayer_1595754078_dd73c3cdb1 audioplayer_1595754078_dd73c3cdb1, AudioItem item)
    {
        this$0 = audioplayer_1595754078_dd73c3cdb1 ;
        val$a = item;
    }

    @Override
    public final void onTrackInfoReady(TrackInfo trackInfo)
    {
        // Dialog 3 is removed and the request cancelled before filling fields. A null result
        // leaves artist, album and genre empty. All fields are set before showDialog(2).
        this$0.removeDialog(3);
        this$0.cancelTrackInfoRequest();
        this$0.infoTitle = val$a.title;

        if(trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = val$a.url;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }
}
