package com.Taldenor.Darya.habibullahapp;

// Shows the track details without any track info
final class Audioplayer_1595754070_27f08e9570$18 implements Runnable {

	final Audioplayer_1595754070_27f08e9570 activity;
	final AudioItem track;

	Audioplayer_1595754070_27f08e9570$18(Audioplayer_1595754070_27f08e9570 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1595754070_27f08e9570.endTrackInfoLookup(activity);
		// Unlike the track info path, removeDetailsDialog runs here before the detail fields are filled.
		Audioplayer_1595754070_27f08e9570.removeDetailsDialog(activity);
		activity.detailTitle = track.title;
		activity.detailArtist = "";
		activity.detailAlbum = "";
		activity.detailYear = "";
		activity.detailComment = "";
		activity.detailUrl = track.url;
		Audioplayer_1595754070_27f08e9570.fillDetailsDialog(activity);
		activity.detailsReady = true;
		activity.showDialog(2);
	}
}
