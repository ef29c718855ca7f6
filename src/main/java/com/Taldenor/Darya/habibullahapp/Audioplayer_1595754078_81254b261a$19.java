/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched, setting no detail
 * fields and opening no details dialog.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_81254b261a$19 implements Runnable {
    final Audioplayer_1595754078_81254b261a this$0;

    Audioplayer_1595754078_81254b261a$19(Audioplayer_1595754078_81254b261a activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
