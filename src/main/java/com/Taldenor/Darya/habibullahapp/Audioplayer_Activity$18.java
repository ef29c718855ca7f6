/*
 * Opens the details dialog for one audio item when no track info is available. Title and URL come
 * from the item, and every other detail field is blanked.
 */
package com.Taldenor.Darya.habibullahapp;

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
        Audioplayer_Activity.endTrackInfoLookup(this.outer);
        // Here the details dialog is removed before the fields are filled, unlike the
        // DetailsCallback path, which removes it afterwards.
        Audioplayer_Activity.removeDetailsDialog(this.outer);
        this.outer.detailTitle = this.item.title;
        this.outer.detailArtist = "";
        this.outer.detailAlbum = "";
        this.outer.detailYear = "";
        this.outer.detailComment = "";
        this.outer.detailUrl = this.item.url;
        Audioplayer_Activity.fillDetailsDialog(this.outer);
        // As in the callback path, detailsReady is set before showDialog(2).
        this.outer.detailsReady = true;
        this.outer.showDialog(2);
    }
}
