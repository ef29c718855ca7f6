package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$17 implements DetailsCallback {
    final AudioplayerActivity activity;
    final AudioItem item;
    AudioplayerActivity$17(AudioplayerActivity audioplayer, final AudioItem item) {
        this.activity = audioplayer;
        this.item = item;
    }
    
    @Override
	public final void onDetails(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackInfo blanks artist, album and
        // genre. Title and URL always come from the item.
        this.activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this.activity);
        this.activity.detailsTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.detailsArtist = trackInfo.artist;
            this.activity.detailsAlbum = trackInfo.album;
            this.activity.detailsGenre = trackInfo.genre;
        }
        else {
            this.activity.detailsArtist = "";
            this.activity.detailsAlbum = "";
            this.activity.detailsGenre = "";
        }
        this.activity.detailsComment = "";
        this.activity.detailsUrl = this.item.url;
        AudioplayerActivity.updateDetailsDialog(this.activity);
        this.activity.showingDetails = true;
        AudioplayerActivity.resetDetailsDialog(this.activity);
        this.activity.showDialog(2);
    }
}
