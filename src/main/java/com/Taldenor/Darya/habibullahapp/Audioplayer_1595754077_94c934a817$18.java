/*
 * Fallback that shows details without track info: after removing dialog 3 and ending the lookup,
 * it fills only the title and URL from the item, blanks the other detail fields and shows dialog
 * 2; unlike the details callback, it calls removeDetailsDialog before the fields are filled.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_94c934a817$18 implements java.lang.Runnable {
    final Audioplayer_1595754077_94c934a817 outer;

    final AudioItem item;

    Audioplayer_1595754077_94c934a817$18(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_94c934a817 outer,
                                         final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595754077_94c934a817.endTrackInfoLookup(outer);
        final AudioItem item = this.item;
        Audioplayer_1595754077_94c934a817.removeDetailsDialog(outer);
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailYear = "";
        outer.detailComment = "";
        outer.detailUrl = item.url;
        Audioplayer_1595754077_94c934a817.fillDetailsDialog(outer);
        outer.detailsReady = true;
        outer.showDialog(2);
    }
}
