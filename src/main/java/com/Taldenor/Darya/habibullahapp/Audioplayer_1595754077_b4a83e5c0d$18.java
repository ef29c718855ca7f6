/*
 * Runnable that shows the details dialog for one item with only its title and URL, setting every
 * other detail field to an empty string.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_b4a83e5c0d$18 implements Runnable {
    final Audioplayer_1595754077_b4a83e5c0d outer;
    final AudioItem item;

    Audioplayer_1595754077_b4a83e5c0d$18(Audioplayer_1595754077_b4a83e5c0d audioplayer_1595754077_b4a83e5c0d, AudioItem audioItem) {
        outer = audioplayer_1595754077_b4a83e5c0d;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595754077_b4a83e5c0d.endTrackInfoLookup(outer);
        // Unlike the details callback, the old details dialog is removed here before the fields
        // are filled.
        Audioplayer_1595754077_b4a83e5c0d.removeDetailsDialog(outer);
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailYear = "";
        outer.detailComment = "";
        outer.detailUrl = item.url;
        Audioplayer_1595754077_b4a83e5c0d.fillDetailsDialog(outer);
        outer.detailsReady = true;
        outer.showDialog(2);
    }
}
