package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_de1a67b5f9$17
implements DetailsCallback {
    final Audioplayer_1595754078_de1a67b5f9 activity;
    final AudioItem audioItem;

    Audioplayer_1595754078_de1a67b5f9$17(Audioplayer_1595754078_de1a67b5f9 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null trackInfo blanks artist, album and year
     * so values from an earlier track are not shown.
     */
    @Override
    public final void onDetails(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1595754078_de1a67b5f9.access$5300(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // infoExtra is always cleared, and trackInfoShown is set before access$5500 and
        // showDialog.
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.audioItem.description;
        Audioplayer_1595754078_de1a67b5f9.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1595754078_de1a67b5f9.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
