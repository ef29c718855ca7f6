package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

/**
 * Reports that the track info could not be retrieved.
 */
final class Audioplayer_1595754077_37f617cb46$19 implements Runnable
{        	
    final Audioplayer_1595754077_37f617cb46
    owner;

    Audioplayer_1595754077_37f617cb46$19(Audioplayer_1595754077_37f617cb46 owner)
    {
        this.owner = owner;
    }    

    /**
     * Closes the progress dialog and shows an error message.
     */
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Only dialog 3 is closed. No player fields change, so the player keeps its current
        // values.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
