/*
 * Handles album details for one AudioItem: it closes dialog 3, ends the track info lookup, copies
 * the item title and URL plus album, artist and year into the outer detail fields, then fills the
 * details dialog and shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_e1e41eea08$17 implements DetailsCallback {
    final AudioItem item;
    final Audioplayer_1595754077_e1e41eea08 outer;


    Audioplayer_1595754077_e1e41eea08$17(final Audioplayer_1595754077_e1e41eea08 outer, final AudioItem audioItem) {
        this.outer = outer;
        item = audioItem;
    }

    @Override
    public final void onDetails(final TrackInfo albumInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1595754077_e1e41eea08.endTrackInfoLookup(this.outer);
        this.outer.detailTitle = this.item.title;
        // With no album info the three fields become empty strings rather than null, and the
        // comment is always cleared.
        if (albumInfo != null) {
            this.outer.detailAlbum = albumInfo.album;
            this.outer.detailArtist = albumInfo.artist;
            this.outer.detailYear = albumInfo.year;
        } else {
            this.outer.detailAlbum = "";
            this.outer.detailArtist = "";
            this.outer.detailYear = "";
        }
        this.outer.detailComment = "";
        this.outer.detailUrl = this.item.url;
        Audioplayer_1595754077_e1e41eea08.fillDetailsDialog(this.outer);
        // Set after the dialog is filled and before dialog 2 is shown.
        this.outer.detailsReady = true;
        Audioplayer_1595754077_e1e41eea08.removeDetailsDialog(this.outer);
        this.outer.showDialog(2);
    }
}
