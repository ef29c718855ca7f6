/*
 * Dismisses dialog 3 and shows a long toast (duration 1) saying track info is unavailable, without
 * touching any detail field or opening dialog 2.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_b4737e14fc$19 implements Runnable
{
    final Audioplayer_1595754077_b4737e14fc this$0;

    Audioplayer_1595754077_b4737e14fc$19(Audioplayer_1595754077_b4737e14fc player)
    {
        this$0 = player;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
