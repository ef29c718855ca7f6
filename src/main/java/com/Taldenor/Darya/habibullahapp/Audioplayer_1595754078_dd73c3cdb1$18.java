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
        // Shows dialog 2 with only the item's title and url. Artist, album, genre and comment are
        // cleared so values from an earlier track do not appear.
        this$0.removeDialog(3);
        this$0.cancelTrackInfoRequest();
        this$0.prepareTrackInfoDialog();
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$a.url;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
