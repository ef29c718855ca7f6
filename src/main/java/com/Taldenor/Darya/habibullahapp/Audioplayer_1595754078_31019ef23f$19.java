/*
 * Runnable that removes dialog 3 from Audioplayer_1595754078_31019ef23f and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_31019ef23f$19
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1595754078_31019ef23f this$0;

    Audioplayer_1595754078_31019ef23f$19(Audioplayer_1595754078_31019ef23f audioplayer)
    {
        this$0 = audioplayer;
    }
}
