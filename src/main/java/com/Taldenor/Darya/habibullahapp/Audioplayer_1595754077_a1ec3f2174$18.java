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
        audioplayer.restoreWakeStrategy();
        // Here the service starts before the info fields are set, whereas in the details callback
        // it starts after trackInfoAvailable is set.
        audioplayer.startGetTrackInfoService();
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoComment = "";

        audioplayer.infoPath = item.path;

        audioplayer.setFileInfo();

        audioplayer.trackInfoAvailable = true;
        audioplayer.showDialog(2);
    }
}
