package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_a1ec3f2174$18 implements Runnable {

    Audioplayer_1595754077_a1ec3f2174$18(Audioplayer_1595754077_a1ec3f2174 argaudioplayer, AudioItem argitem) {
        this.audioplayer = argaudioplayer;
        this.item = argitem;
    }

    private final Audioplayer_1595754077_a1ec3f2174 audioplayer;

    private final AudioItem item;


    @Override
    public final void run() {
        // The track details could not be obtained: show the info dialog with the
        // details left empty.
        audioplayer.removeDialog(3);
        Audioplayer_1595754077_a1ec3f2174.endTrackInfoLookup(audioplayer);
        // Here removeDetailsDialog runs before the info fields are set, whereas in the details callback
        // it runs after detailsReady is set.
        Audioplayer_1595754077_a1ec3f2174.removeDetailsDialog(audioplayer);
        audioplayer.detailTitle = item.title;
        audioplayer.detailArtist = "";
        audioplayer.detailAlbum = "";
        audioplayer.detailYear = "";
        audioplayer.detailComment = "";

        audioplayer.detailUrl = item.url;

        Audioplayer_1595754077_a1ec3f2174.fillDetailsDialog(audioplayer);

        audioplayer.detailsReady = true;
        audioplayer.showDialog(2);
    }
}
