package com.Taldenor.Darya.habibullahapp;

final class Audioplayer_1595754078_026ec19c93$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1595754078_026ec19c93 this$0;
    final /* synthetic */ AudioItem item;
    
    Audioplayer_1595754078_026ec19c93$17(final Audioplayer_1595754078_026ec19c93 audioplayer_1595754078_026ec19c93, final AudioItem item) {
        this.this$0 = audioplayer_1595754078_026ec19c93;
        this.item = item;
    }
    
    @Override
    public final void onInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never open together.
        this.this$0.removeDialog(3);
        Audioplayer_1595754078_026ec19c93.access$5300(this.this$0);
        this.this$0.infoTitle = this.item.title;
        // With null info, artist, album and genre become empty strings rather than stale values.
        // The comment is always cleared.
        if(trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1595754078_026ec19c93.access$5100(this.this$0);
        // The flag is set only after every info field is filled, just before dialog 2 shows them.
        this.this$0.trackInfoReady = true;
        Audioplayer_1595754078_026ec19c93.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
