package com.Taldenor.Darya.habibullahapp;

final class Audioplayer$17 implements DetailsCallback {
	final Audioplayer this$0;
	final AudioItem val$item;

	Audioplayer$17(Audioplayer pthis, AudioItem item) {
		this$0 = pthis;
		val$item = item;
	}

	@Override
	public final void onDetails(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer.endTrackInfoLookup(this$0);
		this$0.detailTitle = val$item.title;
		// A null result still shows the details, with artist, album and year set to empty strings
		// instead of null.
		if (trackinfo != null) {
			this$0.detailArtist = trackinfo.artist;
			this$0.detailAlbum = trackinfo.album;
			this$0.detailYear = trackinfo.year;
		} else {
			this$0.detailArtist = "";
			this$0.detailAlbum = "";
			this$0.detailYear = "";
		}
		this$0.detailComment = "";
		this$0.detailUrl = val$item.url;
		Audioplayer.fillDetailsDialog(this$0);
		// All fields are filled and detailsReady is set before showDialog(2).
		this$0.detailsReady = true;
		Audioplayer.removeDetailsDialog(this$0);
		this$0.showDialog(2);
	}
}
