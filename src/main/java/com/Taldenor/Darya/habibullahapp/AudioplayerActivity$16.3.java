package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$16 implements TrackInfoTask.TrackCallback {
    final AudioplayerActivity activity;
    final AudioItem val$a;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        val$a = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackInfoResult trackInfoResult) {
        AudioplayerActivity.access$3300(activity, val$a, trackInfoResult);
    }

    /**
     * Only codes -3 and -1 store the message for the activity. All other codes are ignored.
     */
    @Override
    public final void onError(String string, int n) {
        if (n == -3 || n == -1) {
            activity.trackInfoError = string;
        }
    }
}
