package com.Taldenor.Darya.habibullahapp;

/**
 * Forwards a track-info lookup result to the activity for the given item. Errors with any other
 * count leave trackInfoError unchanged.
 */
final class AudioplayerActivity$16 implements TrackInfoLookup.TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity,
            AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 track) {
        this.activity.onTrackInfoLoaded(this.item, track);
    }

    @Override
    public final void onError(String error, int count) {
        // only these two codes keep the error message
        if ((count == -3) || (count == -1)) {
            this.activity.trackInfoError = error;
        }
    }
}
