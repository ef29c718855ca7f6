/*
 * Receives track details for one AudioItem and fills the activity's detail fields, using blanks
 * when details are null, then removes dialog 3 and shows dialog 2. detailsReady is set after
 * fillDetailsDialog and before showDialog.
 */
package com.Taldenor.Darya.habibullahapp;

final class RecordingDetailsCallback implements DetailsCallback {
	final Audioplayer_1595754078_ead87b6f60 activity;
	final AudioItem item;

	RecordingDetailsCallback(Audioplayer_1595754078_ead87b6f60 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDetails(final TrackInfo details) {
		activity.removeDialog(3);
		// Detail fields are written between endTrackInfoLookup and fillDetailsDialog.
		Audioplayer_1595754078_ead87b6f60.endTrackInfoLookup(activity);
		//Fill in the detail fields:
		activity.detailTitle = item.title;
		// A null result still shows the dialog, with only the title and url filled.
		if (details != null) {
			activity.detailArtist = details.artist;
			activity.detailAlbum = details.album;
			activity.detailYear = details.year;
		} else {
			activity.detailArtist = "";
			activity.detailAlbum = "";
			activity.detailYear = "";
		}
		activity.detailComment = "";
		activity.detailUrl = item.url;
		Audioplayer_1595754078_ead87b6f60.fillDetailsDialog(activity);
		//Mark info as loaded:
		activity.detailsReady = true;
		Audioplayer_1595754078_ead87b6f60.removeDetailsDialog(activity);
		//Show info:
		activity.showDialog(2);
	}
}
