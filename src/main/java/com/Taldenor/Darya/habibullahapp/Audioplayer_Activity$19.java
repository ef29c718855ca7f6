/*
 * Closes dialog 3 and reports that track info could not be fetched, leaving the detail fields
 * untouched.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_Activity$19 implements Runnable {
    Audioplayer_Activity$19(Audioplayer_Activity activity) {
        this.outer = activity;
    }
    final Audioplayer_Activity outer;

    @Override // java.lang.Runnable
    public final void run() {
        this.outer.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
