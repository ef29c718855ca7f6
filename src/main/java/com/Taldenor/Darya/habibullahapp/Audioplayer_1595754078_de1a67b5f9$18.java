/*
 * Shows the details dialog when no track info is available, filling the activity's detail fields
 * from the AudioItem alone and leaving the others empty. Unlike the details callback, it removes
 * the old details dialog before filling the fields rather than after.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_de1a67b5f9$18
implements Runnable {
    final Audioplayer_1595754078_de1a67b5f9 activity;
    final AudioItem audioItem;

    Audioplayer_1595754078_de1a67b5f9$18(Audioplayer_1595754078_de1a67b5f9 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1595754078_de1a67b5f9.endTrackInfoLookup(this.activity);
        Audioplayer_1595754078_de1a67b5f9.removeDetailsDialog(this.activity);
        this.activity.detailTitle = this.audioItem.title;
        this.activity.detailArtist = "";
        this.activity.detailAlbum = "";
        this.activity.detailYear = "";
        this.activity.detailComment = "";
        this.activity.detailUrl = this.audioItem.description;
        Audioplayer_1595754078_de1a67b5f9.fillDetailsDialog(this.activity);
        this.activity.detailsReady = true;
        this.activity.showDialog(2);
    }
}
