/*
 * Fills the activity's detail fields from a finished track info lookup, or blanks them when none
 * came back, then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

// Shows the track details once the track info has been obtained
final class Audioplayer_1595754070_27f08e9570$17 implements DetailsCallback {

	final Audioplayer_1595754070_27f08e9570 activity;
	final AudioItem track;

	Audioplayer_1595754070_27f08e9570$17(Audioplayer_1595754070_27f08e9570 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onDetails(TrackInfo ti) {
		activity.removeDialog(3);
		Audioplayer_1595754070_27f08e9570.endTrackInfoLookup(activity);
		activity.detailTitle = track.title;
		// Use blank values when no track info is available
		if (ti != null) {
			activity.detailArtist = ti.artist;
			activity.detailAlbum = ti.album;
			activity.detailYear = ti.year;
		}
		else {
			activity.detailArtist = "";
			activity.detailAlbum = "";
			activity.detailYear = "";
		}
		// The comment is always blank, even when track info exists.
		activity.detailComment = "";
		activity.detailUrl = track.url;
		// Runs only after every detail field is set, so it sees this track's values.
		Audioplayer_1595754070_27f08e9570.fillDetailsDialog(activity);
		activity.detailsReady = true;
		Audioplayer_1595754070_27f08e9570.removeDetailsDialog(activity);
		activity.showDialog(2);
	}
}
