package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$17 implements DetailsCallback {
    final AudioplayerActivity activity;
    final AudioItem val$a;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        val$a = audioItem;
    }

    /**
     * With no track info, artist, album and genre become empty strings rather than null. Dialog 3
     * is removed before dialog 2 is shown.
     */
    @Override
    public final void onDetailsLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.infoTitle = val$a.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoUrl = val$a.url;
        AudioplayerActivity.access$5100(activity);
        // Set before showDialog so the request is already recorded when dialog 2 is created.
        activity.infoDialogRequested = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
