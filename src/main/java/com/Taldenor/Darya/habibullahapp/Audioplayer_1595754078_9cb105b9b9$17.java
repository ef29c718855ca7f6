package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_9cb105b9b9$17 implements DetailsCallback {

	final Audioplayer_1595754078_9cb105b9b9 activity;
	final AudioItem item;

	Audioplayer_1595754078_9cb105b9b9$17(Audioplayer_1595754078_9cb105b9b9 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDetails(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Audioplayer_1595754078_9cb105b9b9.endTrackInfoLookup(activity);
		activity.detailUrl = item.url;
		// With no info, the fields are cleared so dialog 2 opens empty. detailComment is always
		// cleared.
		if (trackInfo != null) {
			// fill the fields from the received information
			activity.detailTitle = trackInfo.artist;
			activity.detailArtist = trackInfo.artist;
			activity.detailAlbum = trackInfo.album;
		} else {
			// show dialog that user can manually fill fields
			activity.detailTitle = "";
			activity.detailArtist = "";
			activity.detailAlbum = "";
		}
		activity.detailComment = "";
		activity.detailYear = item.description;
		Audioplayer_1595754078_9cb105b9b9.fillDetailsDialog(activity);
		activity.detailsReady = true;
		Audioplayer_1595754078_9cb105b9b9.removeDetailsDialog(activity);
		// All info fields and detailsReady are set before showDialog, so the dialog is prepared
		// with this item's values.
		activity.showDialog(2);
	}
}
