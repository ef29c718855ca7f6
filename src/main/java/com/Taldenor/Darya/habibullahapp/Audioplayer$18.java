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
		Audioplayer.access$5300(this$0);
		Audioplayer.access$5500(this$0);
		this$0.detailTitle = val$item.title;
		this$0.detailArtist = "";
		this$0.detailAlbum = "";
		this$0.detailYear = "";
		this$0.detailComment = "";
		this$0.detailUrl = val$item.url;
		Audioplayer.access$5100(this$0);
		this$0.detailsReady = true;
		this$0.showDialog(2);
	}
}
