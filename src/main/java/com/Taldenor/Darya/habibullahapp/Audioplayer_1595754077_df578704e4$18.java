/*
 * Shows details with no track data: only the title and the URL from the item are filled, and the
 * other fields are blanked.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_df578704e4$18 implements Runnable {
	Audioplayer_1595754077_df578704e4$18(Audioplayer_1595754077_df578704e4 this$0, AudioItem item) {
		this.outer = this$0;
		this.item = item;
	}
	final Audioplayer_1595754077_df578704e4 outer ;
	final AudioItem item ;

    @Override
    public final void run() {
            outer. removeDialog(3);
            Audioplayer_1595754077_df578704e4.endTrackInfoLookup(outer);
            // Unlike the callback, this removes the details dialog before the fields are filled.
            Audioplayer_1595754077_df578704e4.removeDetailsDialog(outer);
            outer. detailTitle = item.title;
            outer. detailArtist = "";
            outer. detailAlbum = "";
            outer. detailYear = "";
            outer. detailComment = "";
            outer. detailUrl = item.description;

            Audioplayer_1595754077_df578704e4.fillDetailsDialog(outer);
            outer. detailsReady = true;

            outer.showDialog(2);
    }

}
