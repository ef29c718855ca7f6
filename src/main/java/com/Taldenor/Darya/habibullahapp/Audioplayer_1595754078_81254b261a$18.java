package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_81254b261a$18 implements Runnable {
    final Audioplayer_1595754078_81254b261a this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_81254b261a$18(Audioplayer_1595754078_81254b261a activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // This is the no-info path. It shows the same dialog as $17 with only title and location
        // filled. Here removeDetailsDialog runs before the fields are set, unlike in $17.
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_81254b261a.endTrackInfoLookup(this.this$0);
        Audioplayer_1595754078_81254b261a.removeDetailsDialog(this.this$0);
        this.this$0.detailTitle = this.val$item.title;
        this.this$0.detailArtist = "";
        this.this$0.detailAlbum = "";
        this.this$0.detailYear = "";
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.val$item.url;
        Audioplayer_1595754078_81254b261a.fillDetailsDialog(this.this$0);
        this.this$0.detailsReady = true;
        this.this$0.showDialog(2);
    }
}
