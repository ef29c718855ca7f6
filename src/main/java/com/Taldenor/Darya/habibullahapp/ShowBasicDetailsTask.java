package com.Taldenor.Darya.habibullahapp;

/**
 * Shows the details dialog for an item that has no track info: only the title and location are
 * filled in.
 */
final class ShowBasicDetailsTask implements Runnable {
	final Audioplayer_1595754078_ead87b6f60 activity;
	final AudioItem item;

	ShowBasicDetailsTask(Audioplayer_1595754078_ead87b6f60 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1595754078_ead87b6f60.endTrackInfoLookup(activity);
		// removeDetailsDialog runs here, before the fields are set. RecordingDetailsCallback calls
		// it after fillDetailsDialog.
		Audioplayer_1595754078_ead87b6f60.removeDetailsDialog(activity);

		activity.detailTitle = item.title;
		//No track details: only title and location are filled in
		activity.detailArtist = "";
		activity.detailAlbum = "";
		activity.detailYear = "";
		activity.detailComment = "";
		activity.detailUrl = item.url;
		Audioplayer_1595754078_ead87b6f60.fillDetailsDialog(activity);
		//Mark info as loaded:
		activity.detailsReady = true;
		//Show info:
		activity.showDialog(2);
	}
}
