/*
 * When details arrive, it removes dialog 3 and ends the lookup. It then overwrites every detail
 * field on the player, using the item's title and url and the track info, and shows dialog 2 after
 * the fields are filled and detailsReady is set.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_217feffa98$17 implements DetailsCallback
{

	@Override
	public final void onDetails(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		Audioplayer_1595754077_217feffa98.endTrackInfoLookup(player);
		player.detailTitle = item.title;
		// A null result still yields a complete set of fields, with empty strings, so no value
		// from an earlier item survives.
		if(trackinfo != null)
        {
			player.detailArtist = trackinfo.artist;
			player.detailAlbum = trackinfo.album;
			player.detailYear = trackinfo.year;
        } else
        {
            player.detailArtist = "";
            player.detailAlbum = "";
            player.detailYear = "";
        }
        // The comment is cleared on both paths.
        player.detailComment = "";
        player.detailUrl = item.url;
        Audioplayer_1595754077_217feffa98.fillDetailsDialog(player);
        player.detailsReady = true;
        Audioplayer_1595754077_217feffa98.removeDetailsDialog(player);
        player.showDialog(2);
    }

    Audioplayer_1595754077_217feffa98$17(Audioplayer_1595754077_217feffa98 audioplayer_1595754077_217feffa98_1, AudioItem audioitem)
    {
        player = audioplayer_1595754077_217feffa98_1;
        item = audioitem;
    }

    final Audioplayer_1595754077_217feffa98 player;
    final AudioItem item;
}
