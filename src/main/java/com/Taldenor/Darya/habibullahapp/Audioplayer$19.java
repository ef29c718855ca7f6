package com.Taldenor.Darya.habibullahapp;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	final Audioplayer this$0;

	Audioplayer$19(Audioplayer pthis) {
		this$0 = pthis;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
