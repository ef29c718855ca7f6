/*
 * Runnable that ends a details lookup with no track info: it closes dialog 3, ends the lookup,
 * removes the details dialog, fills the detail fields with only the item's title and URL, and
 * shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_ef4b478073$18
implements Runnable {
    final /* synthetic */ Audioplayer_1595754077_ef4b478073 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595754077_ef4b478073$18(Audioplayer_1595754077_ef4b478073 audioplayer_1595754077_ef4b478073, AudioItem audioItem) {
        this.this$0 = audioplayer_1595754077_ef4b478073;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1595754077_ef4b478073.endTrackInfoLookup(this.this$0);
        // Unlike the details callback, the details dialog is removed here before the fields are
        // filled instead of after.
        Audioplayer_1595754077_ef4b478073.removeDetailsDialog(this.this$0);
        this.this$0.detailTitle = this.val$item.title;
        this.this$0.detailArtist = "";
        this.this$0.detailAlbum = "";
        this.this$0.detailYear = "";
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.val$item.url;
        Audioplayer_1595754077_ef4b478073.fillDetailsDialog(this.this$0);
        this.this$0.detailsReady = true;
        this.this$0.showDialog(2);
    }
}
