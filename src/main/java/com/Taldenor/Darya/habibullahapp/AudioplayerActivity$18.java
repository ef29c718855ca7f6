/*
 * Opens the details dialog for an item without any looked-up metadata. It closes dialog 3, ends
 * the lookup and drops the old details dialog. It then fills only title and url from the item and
 * leaves the other fields blank before showing dialog 2.
 */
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
        this.activity.removeDialog(3);
        AudioplayerActivity.endTrackInfoLookup(this.activity);
        AudioplayerActivity.removeDetailsDialog(this.activity);
        this.activity.detailTitle = this.item.title;
        this.activity.detailArtist = "";
        this.activity.detailAlbum = "";
        this.activity.detailYear = "";
        this.activity.detailComment = "";
        this.activity.detailUrl = this.item.url;
        AudioplayerActivity.fillDetailsDialog(this.activity);
        this.activity.detailsReady = true;
        this.activity.showDialog(2);
    }
}
