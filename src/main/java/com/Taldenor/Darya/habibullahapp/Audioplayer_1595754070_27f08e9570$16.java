package com.Taldenor.Darya.habibullahapp;

// Listener for track info queries about a given track
final class Audioplayer_1595754070_27f08e9570$16 implements TrackInfoFetcher.TrackCallback {

	final Audioplayer_1595754070_27f08e9570 activity;
	final AudioItem track;

	Audioplayer_1595754070_27f08e9570$16(Audioplayer_1595754070_27f08e9570 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		// Passes the info together with the track captured when this listener was created.
		Audioplayer_1595754070_27f08e9570.readTrackDetails(activity, track, info);
	}

	@Override
	public final void onError(String trackId, int errorCode) {
		// Keep the message for error codes -3 and -1 only
		if ((errorCode == TrackInfoFetcher.ERROR_IO) || (errorCode == TrackInfoFetcher.ERROR_UNREADABLE)) {
			activity.failedTrackId = trackId;
		}
	}
}
