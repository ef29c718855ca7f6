package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;
    AudioplayerActivity$18(AudioplayerActivity audioplayer, final AudioItem item) {
        this.activity = audioplayer;
        this.item = item;
    }
    
    @Override
	public final void run() {
        // Same outcome as onDetails with no track info: artist, album, genre and comment are
        // blank. Here the reset runs before the fields are filled.
        this.activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this.activity);
        AudioplayerActivity.resetDetailsDialog(this.activity);
        this.activity.detailsTitle = this.item.title;
        this.activity.detailsArtist = "";
        this.activity.detailsAlbum = "";
        this.activity.detailsGenre = "";
        this.activity.detailsComment = "";
        this.activity.detailsUrl = this.item.url;
        AudioplayerActivity.updateDetailsDialog(this.activity);
        this.activity.showingDetails = true;
        this.activity.showDialog(2);
    }
}
