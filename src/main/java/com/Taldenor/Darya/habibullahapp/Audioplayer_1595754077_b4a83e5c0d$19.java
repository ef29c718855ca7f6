/*
 * Runnable that closes dialog 3 on the outer instance and shows the unable_to_get_track_info
 * message as a toast.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_b4a83e5c0d$19 implements Runnable {
    final Audioplayer_1595754077_b4a83e5c0d outer;

    Audioplayer_1595754077_b4a83e5c0d$19(Audioplayer_1595754077_b4a83e5c0d audioplayer_1595754077_b4a83e5c0d) {
        outer = audioplayer_1595754077_b4a83e5c0d;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
