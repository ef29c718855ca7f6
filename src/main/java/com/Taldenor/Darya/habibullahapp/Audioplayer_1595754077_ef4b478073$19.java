/*
 * Runnable that closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying
 * the track info could not be fetched.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_ef4b478073$19
implements Runnable {
    final /* synthetic */ Audioplayer_1595754077_ef4b478073 this$0;

    Audioplayer_1595754077_ef4b478073$19(Audioplayer_1595754077_ef4b478073 audioplayer_1595754077_ef4b478073) {
        this.this$0 = audioplayer_1595754077_ef4b478073;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
