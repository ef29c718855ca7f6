/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer_1595754077_df578704e4$19 implements Runnable {
	Audioplayer_1595754077_df578704e4$19(Audioplayer_1595754077_df578704e4 this$0) {
		this.outer = this$0;
	}
	final Audioplayer_1595754077_df578704e4 outer ;

    @Override
    public final void run() {
              outer. removeDialog(3);

              Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
