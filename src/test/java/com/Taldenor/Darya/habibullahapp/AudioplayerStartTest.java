/*
 * Launches Audioplayer through Robolectric, waits until its adapter holds items, lets pending work
 * settle, lays the list out and prints the title and each row's text, then checks for three rows
 * with "Morning" first.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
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
        // The playlist arrives after setup returns, so the test polls the adapter rather than
        // reading it at once.
        host.runUntil(() -> player.adapter.getItemCount() > 0);
        host.settle();
        RecyclerView list = AppHost.layOut(player);
        System.out.println("== " + player.getTitle() + " ==");
        // Only children that layOut has bound are printed, so rows are those the laid-out list
        // actually shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
        assertEquals(3, list.getChildCount());
        assertEquals("Morning", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
