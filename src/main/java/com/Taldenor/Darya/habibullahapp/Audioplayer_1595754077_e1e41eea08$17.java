package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_e1e41eea08$17 implements AlbumInfoListener {
    final AudioItem item;
    final Audioplayer_1595754077_e1e41eea08 outer;


    Audioplayer_1595754077_e1e41eea08$17(final Audioplayer_1595754077_e1e41eea08 outer, final AudioItem audioItem) {
        this.outer = outer;
        item = audioItem;
    }

    @Override
    public final void onAlbumInfo(final AlbumInfo albumInfo) {
        // Dialog 3 is removed before dialog 2 opens. When no album info comes back, album, artist
        // and year are set to empty strings rather than left unset.
        this.outer.removeDialog(3);
        Audioplayer_1595754077_e1e41eea08.access$5300(this.outer);
        this.outer.editTitle = this.item.title;
        if (albumInfo != null) {
            this.outer.editAlbum = albumInfo.album;
            this.outer.editArtist = albumInfo.artist;
            this.outer.editYear = albumInfo.year;
        } else {
            this.outer.editAlbum = "";
            this.outer.editArtist = "";
            this.outer.editYear = "";
        }
        // The comment field is cleared every time, whatever album info arrived.
        this.outer.editComment = "";
        this.outer.editLocation = this.item.location;
        Audioplayer_1595754077_e1e41eea08.access$5100(this.outer);
        this.outer.showingEditDialog = true;
        Audioplayer_1595754077_e1e41eea08.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
