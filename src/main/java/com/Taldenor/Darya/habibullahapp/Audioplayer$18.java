package com.Taldenor.Darya.habibullahapp;

final class Audioplayer$18 implements Runnable {
	final Audioplayer this$0;
	final AudioItem val$item;

	Audioplayer$18(Audioplayer pthis, AudioItem item) {
		this$0 = pthis;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer.endTrackInfoLookup(this$0);
		Audioplayer.removeDetailsDialog(this$0);
		this$0.detailTitle = val$item.title;
		this$0.detailArtist = "";
		this$0.detailAlbum = "";
		this$0.detailYear = "";
		this$0.detailComment = "";
		this$0.detailUrl = val$item.url;
		Audioplayer.fillDetailsDialog(this$0);
		this$0.detailsReady = true;
		this$0.showDialog(2);
	}
}
