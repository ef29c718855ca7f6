package com.Taldenor.Darya.habibullahapp;

/**
 * Hands fetched track info for the captured item back to the Audioplayer. Other error codes are
 * ignored.
 */
final class Audioplayer$16 implements TrackInfoFetcher.TrackCallback {
	final Audioplayer this$0;
	final AudioItem val$item;

	Audioplayer$16(Audioplayer pthis, AudioItem item) {
		this$0 = pthis;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		Audioplayer.readTrackDetails(this$0, val$item, info);
	}

	@Override
	public final void onError(String trackId, int errorcode) {
		// Only these error codes remember the failed id.
		if (errorcode == TrackInfoFetcher.ERROR_IO || errorcode == TrackInfoFetcher.ERROR_UNREADABLE) {
			this$0.failedTrackId = trackId;
		}
	}
}
