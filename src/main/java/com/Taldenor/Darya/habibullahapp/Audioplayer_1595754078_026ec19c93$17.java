/*
 * Receives looked-up details for one captured item. It closes dialog 3, ends the lookup, copies
 * title and url from the item and artist, album and year from the result, fills the details
 * dialog, marks it ready and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_026ec19c93$17 implements DetailsCallback {
    final /* synthetic */ Audioplayer_1595754078_026ec19c93 this$0;
    final /* synthetic */ AudioItem item;
    
    Audioplayer_1595754078_026ec19c93$17(final Audioplayer_1595754078_026ec19c93 audioplayer_1595754078_026ec19c93, final AudioItem item) {
        this.this$0 = audioplayer_1595754078_026ec19c93;
        this.item = item;
    }
    
    @Override
    public final void onDetails(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_026ec19c93.endTrackInfoLookup(this.this$0);
        this.this$0.detailTitle = this.item.title;
        // A null result blanks artist, album and year, and the comment is always blank, so the
        // dialog still shows the item's own title and url.
        if(trackInfo != null) {
            this.this$0.detailArtist = trackInfo.artist;
            this.this$0.detailAlbum = trackInfo.album;
            this.this$0.detailYear = trackInfo.year;
        }
        else {
            this.this$0.detailArtist = "";
            this.this$0.detailAlbum = "";
            this.this$0.detailYear = "";
        }
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.item.url;
        Audioplayer_1595754078_026ec19c93.fillDetailsDialog(this.this$0);
        this.this$0.detailsReady = true;
        Audioplayer_1595754078_026ec19c93.removeDetailsDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
