package com.Taldenor.Darya.habibullahapp;

/**
 * Fills the details fields for one item and shows dialog 2 after removing dialog 3.
 */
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
        Audioplayer_Activity.access$5300(this.outer);
        this.outer.detailsTitle = this.item.title;
        // A null TrackInfo gives empty strings rather than nulls.
        if (trackInfo != null) {
            this.outer.detailsArtist = trackInfo.artist;
            this.outer.detailsAlbum = trackInfo.album;
            this.outer.detailsGenre = trackInfo.genre;
        } else {
            this.outer.detailsArtist = "";
            this.outer.detailsAlbum = "";
            this.outer.detailsGenre = "";
        }
        // The comment field is always empty here.
        this.outer.detailsComment = "";
        this.outer.detailsPath = this.item.path;
        Audioplayer_Activity.access$5100(this.outer);
        this.outer.detailsShown = true;
        Audioplayer_Activity.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
