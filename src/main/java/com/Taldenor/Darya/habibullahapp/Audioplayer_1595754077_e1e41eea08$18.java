package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_e1e41eea08$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1595754077_e1e41eea08 outer;


    Audioplayer_1595754077_e1e41eea08$18(final Audioplayer_1595754077_e1e41eea08 outer, final AudioItem audioItem) {
        this.outer = outer;
        item = audioItem;
    }

    @Override
    public final void run() {
        // This sets the same edit fields as the null album info case in $17. Here removeDetailsDialog runs
        // before the fields are set, and there it runs after detailsReady.
        this.outer.removeDialog(3);
        Audioplayer_1595754077_e1e41eea08.endTrackInfoLookup(this.outer);
        Audioplayer_1595754077_e1e41eea08.removeDetailsDialog(this.outer);
        this.outer.detailTitle = this.item.title;
        this.outer.detailAlbum = "";
        this.outer.detailArtist = "";
        this.outer.detailYear = "";
        this.outer.detailComment = "";
        this.outer.detailUrl = this.item.url;
        Audioplayer_1595754077_e1e41eea08.fillDetailsDialog(this.outer);
        this.outer.detailsReady = true;
        this.outer.showDialog(2);
    }
}
