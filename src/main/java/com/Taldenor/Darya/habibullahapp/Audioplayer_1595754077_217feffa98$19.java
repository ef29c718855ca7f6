/*
 * Removes dialog 3 from the player and shows a toast with the unable_to_get_track_info message.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_217feffa98$19 implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1595754077_217feffa98$19(Audioplayer_1595754077_217feffa98 audioplayer_1595754077_217feffa98_1)
    {
        player = audioplayer_1595754077_217feffa98_1;
    }

    final Audioplayer_1595754077_217feffa98 player;
}
