/*
 * Details callback for one AudioItem: it closes dialog 3, ends the track-info lookup, fills the
 * outer instance's detail fields from the item and the returned TrackInfo, then removes the
 * details dialog and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_ef4b478073$17
implements DetailsCallback {
    final /* synthetic */ Audioplayer_1595754077_ef4b478073 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595754077_ef4b478073$17(Audioplayer_1595754077_ef4b478073 audioplayer_1595754077_ef4b478073, AudioItem audioItem) {
        this.this$0 = audioplayer_1595754077_ef4b478073;
        this.val$item = audioItem;
    }

    @Override
    public final void onDetails(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1595754077_ef4b478073.endTrackInfoLookup(this.this$0);
        // Title and URL always come from the item, while artist, album and year come from the
        // TrackInfo when there is one.
        this.this$0.detailTitle = this.val$item.title;

        if (trackInfo != null) {
            this.this$0.detailArtist = trackInfo.artist;
            this.this$0.detailAlbum = trackInfo.album;
            this.this$0.detailYear = trackInfo.year;
        } else {
            // With no TrackInfo the fields are set to empty strings rather than left holding an
            // earlier track's values.
            this.this$0.detailArtist = "";
            this.this$0.detailAlbum = "";
            this.this$0.detailYear = "";
        }

        // The comment is always cleared, whether or not details arrived.
        this.this$0.detailComment = "";
        this.this$0.detailUrl = this.val$item.url;
        // All detail fields are assigned before fillDetailsDialog is called, and detailsReady is
        // set before dialog 2 is shown.
        Audioplayer_1595754077_ef4b478073.fillDetailsDialog(this.this$0);
        this.this$0.detailsReady = true;
        Audioplayer_1595754077_ef4b478073.removeDetailsDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
