/*
 * Handles track details for one audio item. It closes dialog 3 and ends the lookup, then copies
 * the item's title and URL and the track's artist, album and year into the activity's detail
 * fields. Finally it opens dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_Activity$17 implements DetailsCallback {
    Audioplayer_Activity$17(Audioplayer_Activity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_Activity outer;
    final AudioItem item;

    @Override
    public final void onDetails(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_Activity.endTrackInfoLookup(this.outer);
        this.outer.detailTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.detailArtist = trackInfo.artist;
            this.outer.detailAlbum = trackInfo.album;
            this.outer.detailYear = trackInfo.year;
        } else {
            this.outer.detailArtist = "";
            this.outer.detailAlbum = "";
            this.outer.detailYear = "";
        }
        this.outer.detailComment = "";
        this.outer.detailUrl = this.item.url;
        Audioplayer_Activity.fillDetailsDialog(this.outer);
        // detailsReady is set after the fields are filled and before showDialog(2).
        this.outer.detailsReady = true;
        Audioplayer_Activity.removeDetailsDialog(this.outer);
        this.outer.showDialog(2);
    }
}
