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
        Audioplayer_1595754077_b4a83e5c0d.access$5300(outer);
        Audioplayer_1595754077_b4a83e5c0d.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1595754077_b4a83e5c0d.access$5100(outer);
        outer.trackInfoLoaded = true;
        outer.showDialog(2);
    }
}
