/*
 * Turns a details lookup for one AudioItem into the activity's detail fields and shows the details
 * dialog. It first removes a dialog and ends the lookup, then fills the fields from the item and
 * the TrackInfo, and finally replaces the old details dialog with a newly shown one.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_de1a67b5f9$17
implements DetailsCallback {
    final Audioplayer_1595754078_de1a67b5f9 activity;
    final AudioItem audioItem;

    Audioplayer_1595754078_de1a67b5f9$17(Audioplayer_1595754078_de1a67b5f9 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDetails(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1595754078_de1a67b5f9.endTrackInfoLookup(this.activity);
        this.activity.detailTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.detailArtist = trackInfo.artist;
            this.activity.detailAlbum = trackInfo.album;
            this.activity.detailYear = trackInfo.year;
        } else {
            this.activity.detailArtist = "";
            this.activity.detailAlbum = "";
            this.activity.detailYear = "";
        }
        // detailComment is always cleared, and detailsReady is set before removeDetailsDialog and
        // showDialog.
        this.activity.detailComment = "";
        this.activity.detailUrl = this.audioItem.description;
        Audioplayer_1595754078_de1a67b5f9.fillDetailsDialog(this.activity);
        this.activity.detailsReady = true;
        Audioplayer_1595754078_de1a67b5f9.removeDetailsDialog(this.activity);
        this.activity.showDialog(2);
    }
}
