/*
 * When run, it closes dialog 3 on the owning screen and shows the unable_to_get_track_info string
 * as a toast.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_026ec19c93$19 implements Runnable {
    final /* synthetic */ Audioplayer_1595754078_026ec19c93 this$0;

    Audioplayer_1595754078_026ec19c93$19(final Audioplayer_1595754078_026ec19c93 audioplayer_1595754078_026ec19c93) {
        this.this$0 = audioplayer_1595754078_026ec19c93;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
