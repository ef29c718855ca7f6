/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; unlike the other
 * runnables, it keeps no item and fills no detail fields.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

/**
 * Unable to get track info.
 */
final class Audioplayer_1595754078_a6deb02e3b$19
        implements Runnable {
    final Audioplayer_1595754078_a6deb02e3b player;

    Audioplayer_1595754078_a6deb02e3b$19(Audioplayer_1595754078_a6deb02e3b audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
