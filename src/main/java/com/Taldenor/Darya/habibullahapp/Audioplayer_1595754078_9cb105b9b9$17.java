package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_9cb105b9b9$17 implements InfoCallback {

	final Audioplayer_1595754078_9cb105b9b9 activity;
	final AudioItem item;

	Audioplayer_1595754078_9cb105b9b9$17(Audioplayer_1595754078_9cb105b9b9 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Audioplayer_1595754078_9cb105b9b9.access$5300(activity);
		activity.infoLocation = item.location;
		// With no info, the fields are cleared so dialog 2 opens empty. infoComment is always
		// cleared.
		if (trackInfo != null) {
			// fill the fields from the received information
			activity.infoTitle = trackInfo.title;
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
		} else {
			// show dialog that user can manually fill fields
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1595754078_9cb105b9b9.access$5100(activity);
		activity.infoEditMode = true;
		Audioplayer_1595754078_9cb105b9b9.access$5500(activity);
		// All info fields and infoEditMode are set before showDialog, so the dialog is prepared
		// with this item's values.
		activity.showDialog(2);
	}
}
