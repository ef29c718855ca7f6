/*
 * Passes track-info results for one AudioItem to the activity's readTrackDetails, and on failure
 * remembers the url.
 */
package com.Taldenor.Darya.habibullahapp;

final class RecordingInfoListener implements TrackInfoFetcher.TrackCallback {
	final Audioplayer_1595754078_ead87b6f60 activity;
	final AudioItem item;

	RecordingInfoListener(Audioplayer_1595754078_ead87b6f60 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 result) {
		Audioplayer_1595754078_ead87b6f60.readTrackDetails(activity, item, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		//Remember the track url only for these two error codes
		if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
			// Overwrites any earlier failed url; other error codes are ignored.
			activity.failedTrackId = url;
		}
	}

}
