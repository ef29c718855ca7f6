package com.Taldenor.Darya.habibullahapp;

/**
* A <code>TrackCallback</code> that hands received {@link TrackInfo2} objects
* over to the {@linkplain Audioplayer_1595754078_9cb105b9b9} and keeps the
* <code>String</code> passed with certain errors in the activity.
*/
final class Audioplayer_1595754078_9cb105b9b9$16 implements TrackInfoFetcher.TrackCallback {

	final Audioplayer_1595754078_9cb105b9b9 activity;
	final AudioItem item;

	Audioplayer_1595754078_9cb105b9b9$16(Audioplayer_1595754078_9cb105b9b9 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		Audioplayer_1595754078_9cb105b9b9.readTrackDetails(activity, item, trackInfo);
	}

	@Override
	public final void onError(String trackId, int errorCode) {
		// Only error codes -3 and -1 keep the text in the activity. Other codes are ignored.
		if (errorCode == TrackInfoFetcher.ERROR_IO || errorCode == TrackInfoFetcher.ERROR_UNREADABLE) {
			activity.failedTrackId = trackId;
		}
	}
}
