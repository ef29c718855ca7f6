/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_94c934a817$19 implements java.lang.Runnable {
    final Audioplayer_1595754077_94c934a817 outer;

    Audioplayer_1595754077_94c934a817$19(
            final Audioplayer_1595754077_94c934a817 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string
                .unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
