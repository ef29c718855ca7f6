/*
 * Runnable that closes dialog 3 and shows the track-info failure message as a toast; the 1 passed
 * to makeText is Toast.LENGTH_LONG.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_190ed40004$19
  implements Runnable
{
  final Audioplayer_1595754077_190ed40004 player;
  
  Audioplayer_1595754077_190ed40004$19(Audioplayer_1595754077_190ed40004 player)
  {
    this.player = player;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
