/*
 * Clears the lookup state and opens dialog 2 with title, artist, album and comment left empty, so
 * track details can be typed in by hand; only the URL and the year, which is taken from the item's
 * description, are filled in.
 */
package com.Taldenor.Darya.habibullahapp;

/**
* A <code>Runnable</code> that shows the user a dialog to enter track
* information manually.
*/
final class Audioplayer_1595754078_9cb105b9b9$18 implements Runnable {

	final Audioplayer_1595754078_9cb105b9b9 activity;
	final AudioItem item;

	Audioplayer_1595754078_9cb105b9b9$18(Audioplayer_1595754078_9cb105b9b9 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1595754078_9cb105b9b9.endTrackInfoLookup(activity);
		Audioplayer_1595754078_9cb105b9b9.removeDetailsDialog(activity);
		activity.detailUrl = item.url;
		activity.detailTitle = "";
		activity.detailArtist = "";
		activity.detailAlbum = "";
		activity.detailComment = "";
		activity.detailYear = item.description;
		Audioplayer_1595754078_9cb105b9b9.fillDetailsDialog(activity);
		// Set only after every field is filled and before showDialog(2), so dialog 2 is prepared
		// with this item's values.
		activity.detailsReady = true;
		activity.showDialog(2);
	}
}
