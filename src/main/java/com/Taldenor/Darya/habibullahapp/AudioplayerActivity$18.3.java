package com.Taldenor.Darya.habibullahapp;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem val$a;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        val$a = audioItem;
    }

    /**
     * Fallback used when no details are fetched. It fills the same fields as the details callback,
     * leaving all but the title and URL empty.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);
        activity.infoTitle = val$a.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = val$a.url;
        AudioplayerActivity.access$5100(activity);
        activity.infoDialogRequested = true;
        activity.showDialog(2);
    }
}
