/*
 * Removes a dialog from the activity and shows a toast saying track info could not be fetched.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_de1a67b5f9$19
implements Runnable {
    final Audioplayer_1595754078_de1a67b5f9 activity;

    Audioplayer_1595754078_de1a67b5f9$19(Audioplayer_1595754078_de1a67b5f9 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
