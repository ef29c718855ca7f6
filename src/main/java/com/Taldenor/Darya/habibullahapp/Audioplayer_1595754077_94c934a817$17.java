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
    public final void onDetailsLoaded(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1595754077_94c934a817.access$5300(outer);
        final AudioItem item = this.item;
        outer.infoTitle = item.title;
        // Without details, artist, album and genre are cleared to empty, so values from an earlier
        // item do not carry into the dialog.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1595754077_94c934a817.access$5100(outer);
        outer.showingInfoDialog = true;
        Audioplayer_1595754077_94c934a817.access$5500(outer);
        outer.showDialog(2);
    }
}
