/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;
    AudioplayerActivity$19(AudioplayerActivity audioplayer) {
        this.activity = audioplayer;
    }
    
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
