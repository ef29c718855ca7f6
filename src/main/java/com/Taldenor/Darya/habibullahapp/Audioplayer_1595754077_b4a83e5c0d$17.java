/*
 * Callback that runs when a details lookup returns. It closes dialog 3, fills the outer instance's
 * detail fields from the item and the returned TrackInfo, and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4a83e5c0d$17 implements DetailsCallback {
    final Audioplayer_1595754077_b4a83e5c0d outer;
    final AudioItem item;

    Audioplayer_1595754077_b4a83e5c0d$17(Audioplayer_1595754077_b4a83e5c0d audioplayer_1595754077_b4a83e5c0d, AudioItem audioItem) {
        outer = audioplayer_1595754077_b4a83e5c0d;
        item = audioItem;
    }

    @Override
    public final void onDetails(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1595754077_b4a83e5c0d.endTrackInfoLookup(outer);
        outer.detailTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year set to empty
        // strings; the title and URL always come from the item.
        if (trackInfo != null) {
            outer.detailArtist = trackInfo.artist;
            outer.detailAlbum = trackInfo.album;
            outer.detailYear = trackInfo.year;
        } else {
            outer.detailArtist = "";
            outer.detailAlbum = "";
            outer.detailYear = "";
        }
        outer.detailComment = "";
        outer.detailUrl = item.url;
        Audioplayer_1595754077_b4a83e5c0d.fillDetailsDialog(outer);
        // detailsReady is set only after the fields are filled and before showDialog(2).
        outer.detailsReady = true;
        Audioplayer_1595754077_b4a83e5c0d.removeDetailsDialog(outer);
        outer.showDialog(2);
    }
}
