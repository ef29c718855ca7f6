package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity,
            AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.releaseTrackInfoLookup();
        this.activity.updateTrackInfoViews();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.prepareTrackInfoDialog();
        this.activity.trackInfoDialogOpen = true;
        this.activity.showDialog(2);
    }
}
