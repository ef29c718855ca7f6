/*
 * Removes dialog 3 and shows a long toast built from the string resource unable_to_get_track_info.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_a1ec3f2174$19 implements Runnable {

    Audioplayer_1595754077_a1ec3f2174$19(Audioplayer_1595754077_a1ec3f2174 argaudioplayer) {
        this.audioplayer = argaudioplayer;
    }

    private final Audioplayer_1595754077_a1ec3f2174 audioplayer;


    @Override
    public final void run() {
        audioplayer.removeDialog(3);

        Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
