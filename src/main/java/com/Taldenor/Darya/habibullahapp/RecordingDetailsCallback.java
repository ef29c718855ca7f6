package com.Taldenor.Darya.habibullahapp;

final class RecordingDetailsCallback implements InfoCallback {
	final Audioplayer_1595754078_ead87b6f60 activity;
	final AudioItem item;

	RecordingDetailsCallback(Audioplayer_1595754078_ead87b6f60 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDetailsLoaded(final TrackInfo details) {
		activity.removeDialog(3);
		// Detail fields are written between stageInfoUpdate and commitInfoUpdate.
		activity.stageInfoUpdate();
		//Fill in the detail fields:
		activity.detailTitle = item.title;
		// Null details still finish the flow, with empty artist, album and year, and the dialog is
		// still shown.
		if (details != null) {
			activity.detailArtist = details.artist;
			activity.detailAlbum = details.album;
			activity.detailYear = details.year;
		} else {
			activity.detailArtist = "";
			activity.detailAlbum = "";
			activity.detailYear = "";
		}
		activity.detailNotes = "";
		activity.detailLocation = item.location;
		activity.commitInfoUpdate();
		//Mark info as loaded:
		activity.infoLoaded = true;
		activity.updateDetailsView();
		//Show info:
		activity.showDialog(2);
	}
}
