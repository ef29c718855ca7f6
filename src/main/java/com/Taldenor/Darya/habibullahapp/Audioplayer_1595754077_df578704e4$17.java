/*
 * Handles a track-details result: it closes dialog 3, ends the lookup, fills the outer detail
 * fields from the item and the track, and then shows dialog 2. A null track leaves artist, album
 * and year empty.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_df578704e4$17 implements DetailsCallback {
	
	Audioplayer_1595754077_df578704e4$17(Audioplayer_1595754077_df578704e4 this$0, AudioItem item) {
		this.outer = this$0;
		this.item = item;
	}
	
	final Audioplayer_1595754077_df578704e4 outer ;
	
	final AudioItem item ;

    @Override
    public final void onDetails(TrackInfo track) {
            outer. removeDialog(3);
            Audioplayer_1595754077_df578704e4.endTrackInfoLookup(outer);
            outer. detailTitle = item.title;
            // Comment is always cleared and the URL always comes from item.description, whether or
            // not the track is null.
            if (track != null) {
                outer. detailArtist = track.artist;
                outer. detailAlbum = track.album;
                outer. detailYear = track.year;
            } else {
                outer. detailArtist = "";
                outer. detailAlbum = "";
                outer. detailYear = "";
            }
            outer. detailComment = "";
            outer. detailUrl = item.description;
            Audioplayer_1595754077_df578704e4.fillDetailsDialog(outer);
            // Set after the dialog has been filled, and before removeDetailsDialog and
            // showDialog(2).
            outer. detailsReady = true;
            Audioplayer_1595754077_df578704e4.removeDetailsDialog(outer);
            outer. showDialog(2);
    }


}
