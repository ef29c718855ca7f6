/*
 * Callback that receives track details for one AudioItem, fills the player's detail fields from
 * the item and the details, prepares the details dialog and then shows dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754077_a1ec3f2174$17 implements DetailsCallback {

    Audioplayer_1595754077_a1ec3f2174$17(Audioplayer_1595754077_a1ec3f2174 argaudioplayer, AudioItem argitem) {
        this.audioplayer = argaudioplayer;
        this.item = argitem;
    }

    private final Audioplayer_1595754077_a1ec3f2174 audioplayer;

    private final AudioItem item;


    @Override
    public final void onDetails(TrackInfo trackDetails) {
        // Dialog 3 is removed first. Dialog 2 is shown last, only after fillDetailsDialog runs and
        // detailsReady is set.
        audioplayer.removeDialog(3);

        Audioplayer_1595754077_a1ec3f2174.endTrackInfoLookup(audioplayer);
        // The title and URL always come from the item, not from the fetched details.
        audioplayer.detailTitle = item.title;

        // Null details leave artist, album and year as empty strings, so the dialog gets no null
        // text.
        if (trackDetails != null) {
            audioplayer.detailArtist = trackDetails.artist;

            audioplayer.detailAlbum = trackDetails.album;

            audioplayer.detailYear = trackDetails.year;
        } else {
            audioplayer.detailArtist = "";
            audioplayer.detailAlbum = "";
            audioplayer.detailYear = "";
        }

        // The comment field is cleared in both cases.
        audioplayer.detailComment = "";

        audioplayer.detailUrl = item.url;

        Audioplayer_1595754077_a1ec3f2174.fillDetailsDialog(audioplayer);

        audioplayer.detailsReady = true;

        Audioplayer_1595754077_a1ec3f2174.removeDetailsDialog(audioplayer);

        audioplayer.showDialog(2);
    }
}
