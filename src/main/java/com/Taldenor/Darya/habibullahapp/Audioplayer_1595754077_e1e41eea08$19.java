/*
 * Ends a failed track info lookup by closing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_e1e41eea08$19 implements Runnable {
    final Audioplayer_1595754077_e1e41eea08 outer;


    Audioplayer_1595754077_e1e41eea08$19(final Audioplayer_1595754077_e1e41eea08 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
