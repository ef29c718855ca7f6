package com.Taldenor.Darya.habibullahapp;

/**
 * Shows the details dialog with only title and path. Artist, album, genre and comment are always
 * empty.
 */
final class Audioplayer_Activity$18 implements Runnable {
    Audioplayer_Activity$18(Audioplayer_Activity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_Activity outer;
    final AudioItem item;

    @Override // java.lang.Runnable
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_Activity.access$5300(this.outer);
        // This runs before the fields are set, unlike the TrackInfo path.
        Audioplayer_Activity.access$5500(this.outer);
        this.outer.detailsTitle = this.item.title;
        this.outer.detailsArtist = "";
        this.outer.detailsAlbum = "";
        this.outer.detailsGenre = "";
        this.outer.detailsComment = "";
        this.outer.detailsPath = this.item.path;
        Audioplayer_Activity.access$5100(this.outer);
        this.outer.detailsShown = true;
        this.outer.showDialog(2);
    }
}
