/*
 * Handles a details result for one audio item: it closes dialog 3, ends the lookup, copies title,
 * url and any artist, album and year onto the activity, then fills and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_81254b261a$17 implements DetailsCallback {
    final Audioplayer_1595754078_81254b261a this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_81254b261a$17(Audioplayer_1595754078_81254b261a activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onDetails(TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_81254b261a.endTrackInfoLookup(this.this$0);
        this.this$0.detailTitle = this.val$item.title;
        if (info != null) {
            this.this$0.detailArtist = info.artist;
            this.this$0.detailAlbum = info.album;
            this.this$0.detailYear = info.year;
        } else {
            this.this$0.detailArtist = "";
            this.this$0.detailAlbum = "";
            this.this$0.detailYear = "";
        }
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.val$item.url;
        Audioplayer_1595754078_81254b261a.fillDetailsDialog(this.this$0);
        this.this$0.detailsReady = true;
        Audioplayer_1595754078_81254b261a.removeDetailsDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
