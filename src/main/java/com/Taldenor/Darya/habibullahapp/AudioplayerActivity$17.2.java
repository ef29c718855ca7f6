package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$17 implements InfoCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity,
            AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    /**
     * Closes dialog 3 and releases the lookup before filling the fields. A null track gives empty
     * artist, album and genre. All fields are set before the dialog is prepared and the views are
     * updated, so both read the new values.
     */
    @Override
    public final void onInfoReceived(TrackInfo track) {
        this.activity.removeDialog(3);
        this.activity.releaseTrackInfoLookup();
        this.activity.trackTitle = this.item.title;
        if (track != null) {
            this.activity.trackArtist = track.artist;
            this.activity.trackAlbum = track.album;
            this.activity.trackGenre = track.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.prepareTrackInfoDialog();
        this.activity.trackInfoDialogOpen = true;
        this.activity.updateTrackInfoViews();
        this.activity.showDialog(2);
    }
}
