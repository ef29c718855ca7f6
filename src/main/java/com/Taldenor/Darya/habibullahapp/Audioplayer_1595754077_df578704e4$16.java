package com.Taldenor.Darya.habibullahapp;

/**
 * Track callback for one item. Error codes other than -3 and -1 leave failedTrackId unchanged.
 */
final class Audioplayer_1595754077_df578704e4$16 implements TrackInfoFetcher.TrackCallback {

	Audioplayer_1595754077_df578704e4$16(Audioplayer_1595754077_df578704e4 this$0,
			AudioItem item) {
		this.outer = this$0;
		this.item = item ;
	}

	final Audioplayer_1595754077_df578704e4 outer ;

	final AudioItem item ;

	@Override
	public final void onTrackInfo(TrackInfo2 track) {
		Audioplayer_1595754077_df578704e4.readTrackDetails(outer, item, track);
	}

	@Override
	public final void onError(String location, int error) {
		// only these two error codes keep the failing location
		if (error == TrackInfoFetcher.ERROR_IO || error == TrackInfoFetcher.ERROR_UNREADABLE) {
			outer. failedTrackId = location;
		}
	}

}
