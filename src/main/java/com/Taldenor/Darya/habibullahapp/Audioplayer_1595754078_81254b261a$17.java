package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_81254b261a$17 implements InfoCallback {
    final Audioplayer_1595754078_81254b261a this$0;
    final AudioItem val$item;

    Audioplayer_1595754078_81254b261a$17(Audioplayer_1595754078_81254b261a activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_81254b261a.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // With no info, artist, album and year are blanked, so values from a previously shown
        // track do not carry into the dialog.
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoYear = info.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1595754078_81254b261a.access$5100(this.this$0);
        // The flag is set before showDialog(2), so it is already true when the dialog is built.
        this.this$0.showingTrackInfo = true;
        Audioplayer_1595754078_81254b261a.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
