package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_026ec19c93$18 implements Runnable {
    final /* synthetic */ Audioplayer_1595754078_026ec19c93 this$0;
    final /* synthetic */ AudioItem item;
    
    Audioplayer_1595754078_026ec19c93$18(final Audioplayer_1595754078_026ec19c93 audioplayer_1595754078_026ec19c93, final AudioItem item) {
        this.this$0 = audioplayer_1595754078_026ec19c93;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Unlike the callback, this fills only the title and location and blanks the other fields.
        // It still sets detailsReady before showing dialog 2.
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_026ec19c93.endTrackInfoLookup(this.this$0);
        Audioplayer_1595754078_026ec19c93.removeDetailsDialog(this.this$0);
        this.this$0.detailTitle = this.item.title;
        this.this$0.detailArtist = "";
        this.this$0.detailAlbum = "";
        this.this$0.detailYear = "";
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.item.url;
        Audioplayer_1595754078_026ec19c93.fillDetailsDialog(this.this$0);
        // The flag is set after all fields are assigned, so dialog 2 never shows a partial set.
        this.this$0.detailsReady = true;
        this.this$0.showDialog(2);
    }
}
