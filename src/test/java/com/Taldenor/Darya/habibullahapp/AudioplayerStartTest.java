package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does and prints what the screen shows; the README's start
 * command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerStartTest {

    @Test
    public void startShowsThePlaylist() {
        AppHost host = new AppHost();
        Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        host.runUntil(() -> player.adapter.getItemCount() > 0);
        host.settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("== " + player.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
        assertEquals(3, list.getChildCount());
        assertEquals("Morning", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
