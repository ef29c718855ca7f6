package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final
class Audioplayer_1595754077_a09b6044aa$19 implements Runnable {
    private final Audioplayer_1595754077_a09b6044aa player;

    Audioplayer_1595754077_a09b6044aa$19(Audioplayer_1595754077_a09b6044aa player) {
        this.player = player;
    }

    /**
     * Only removes dialog 3 and shows a toast. The info fields and detailsReady are left
     * untouched, and endTrackInfoLookup is not called.
     */
    @Override
    final public void run() {
        player.removeDialog(3);
        Toast
            .makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
