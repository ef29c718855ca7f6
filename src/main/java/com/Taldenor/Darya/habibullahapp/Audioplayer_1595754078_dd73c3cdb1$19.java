/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754078_dd73c3cdb1$19
    implements Runnable
{
    final Audioplayer_1595754078_dd73c3cdb1 this$0;

    Audioplayer_1595754078_dd73c3cdb1$19(Audioplayer_1595754078_dd73c3cdb1 audioplayer_1595754078_dd73c3cdb1)
    {
        this$0 = audioplayer_1595754078_dd73c3cdb1;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
