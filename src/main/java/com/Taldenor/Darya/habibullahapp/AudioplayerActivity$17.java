/*
 * Receives looked-up details for one audio item and shows them in dialog 2. It first closes dialog
 * 3 and ends the activity's lookup. It then copies the item's title and url, plus the result's
 * artist, album and year, into the activity's detail fields.
 */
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
        this.activity.removeDialog(3);
        AudioplayerActivity.endTrackInfoLookup(this.activity);
        this.activity.detailTitle = this.item.title;
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            this.activity.detailArtist = trackInfo.artist;
            this.activity.detailAlbum = trackInfo.album;
            this.activity.detailYear = trackInfo.year;
        }
        else {
            this.activity.detailArtist = "";
            this.activity.detailAlbum = "";
            this.activity.detailYear = "";
        }
        this.activity.detailComment = "";
        this.activity.detailUrl = this.item.url;
        AudioplayerActivity.fillDetailsDialog(this.activity);
        // detailsReady is set only after fillDetailsDialog has used the new field values.
        this.activity.detailsReady = true;
        AudioplayerActivity.removeDetailsDialog(this.activity);
        this.activity.showDialog(2);
    }
}
