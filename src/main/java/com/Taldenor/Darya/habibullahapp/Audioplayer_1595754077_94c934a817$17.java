/*
 * Turns a details result for one AudioItem into the details dialog: it removes dialog 3, ends the
 * lookup, fills the outer object's detail fields from the item and the track info, calls
 * fillDetailsDialog, sets detailsReady, calls removeDetailsDialog and then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_94c934a817$17 implements DetailsCallback {
    final Audioplayer_1595754077_94c934a817 outer;

    final AudioItem item;

    Audioplayer_1595754077_94c934a817$17(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_94c934a817 outer,
                                         final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDetails(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1595754077_94c934a817.endTrackInfoLookup(outer);
        final AudioItem item = this.item;
        outer.detailTitle = item.title;
        // With no track info, artist, album and year are set to empty strings, so values left from
        // a previous item are not shown; the comment is always cleared.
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
        Audioplayer_1595754077_94c934a817.fillDetailsDialog(outer);
        outer.detailsReady = true;
        Audioplayer_1595754077_94c934a817.removeDetailsDialog(outer);
        outer.showDialog(2);
    }
}
