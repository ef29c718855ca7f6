package com.Taldenor.Darya.habibullahapp;

/**
 * The item's title and path are always used. Artist, album and year come from the details, or are
 * blank when the details are null.
 */
final class Audioplayer_1595754077_a1ec3f2174$17 implements DetailsCallback {

    Audioplayer_1595754077_a1ec3f2174$17(Audioplayer_1595754077_a1ec3f2174 argaudioplayer, AudioItem argitem) {
        this.audioplayer = argaudioplayer;
        this.item = argitem;
    }

    private final Audioplayer_1595754077_a1ec3f2174 audioplayer;

    private final AudioItem item;


    @Override
    public final void onDetailsLoaded(TrackDetails trackDetails) {
        // Dialog 3 is removed first. Dialog 2 is shown last, only after setFileInfo and
        // trackInfoAvailable are set.
        audioplayer.removeDialog(3);

        audioplayer.restoreWakeStrategy();
        audioplayer.infoTitle = item.title;

        if (trackDetails != null) {
            audioplayer.infoArtist = trackDetails.artist;

            audioplayer.infoAlbum = trackDetails.album;

            audioplayer.infoYear = trackDetails.year;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }

        // The comment field is cleared on both paths.
        audioplayer.infoComment = "";

        audioplayer.infoPath = item.path;

        audioplayer.setFileInfo();

        audioplayer.trackInfoAvailable = true;

        audioplayer.startGetTrackInfoService();

        audioplayer.showDialog(2);
    }
}
