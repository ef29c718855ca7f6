package com.Taldenor.Darya.habibullahapp;

/**
 * Track callback for one item. Error codes other than -3 and -1 leave errorLocation unchanged.
 */
final class Audioplayer_1595754077_df578704e4$16 implements TrackLoader.TrackCallback {

	Audioplayer_1595754077_df578704e4$16(Audioplayer_1595754077_df578704e4 this$0,
			AudioItem item) {
		this.outer = this$0;
		this.item = item ;
	}

	final Audioplayer_1595754077_df578704e4 outer ;

	final AudioItem item ;

	@Override
	public final void onTrackLoaded(TrackData track) {
		Audioplayer_1595754077_df578704e4.access$3300(outer, item, track);
	}

	@Override
	public final void onTrackError(String location, int error) {
		// only these two error codes keep the failing location
		if (error == -3 || error == -1) {
			outer. errorLocation = location;
		}
	}

}
