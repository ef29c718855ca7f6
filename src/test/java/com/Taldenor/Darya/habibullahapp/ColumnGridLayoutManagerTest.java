/*
 * Checks that ColumnGridLayoutManager, given 3 spans, picks its span count from the list's pixel
 * width, and that detaching and reattaching the same list keeps that count. The 360dp screen at
 * xxhdpi is 1080 px wide.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ColumnGridLayoutManagerTest {

    /**
     * A new activity each call keeps one width's layout from carrying over into the next.
     */
    private int spanCountAtWidth(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        parent.addView(list, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the main looper lets the layout pass run, which is when width and span count are
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms the requested width took effect, so the span count belongs to that width.
        assertEquals(width, list.getWidth());
        int spanCount = grid.getSpanCount();
        // Attached again, as when a screen's view is made anew, the list keeps its columns.
        parent.removeView(list);
        parent.addView(list, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(spanCount, grid.getSpanCount());
        return spanCount;
    }

    // The screen is 1080 px wide, so three spans aim at 360 px columns.
    @Test
    public void spanCountFollowsTheListsWidthAndStaysOnReattach() {
        // Expected counts: 1080/360 gives 3, and 1920/360 is 5.33, which gives 5. At 540 px,
        // 540/360 is 1.5, yet 3 is expected.
        assertEquals(3, spanCountAtWidth(1080));
        assertEquals(5, spanCountAtWidth(1920));
        assertEquals(3, spanCountAtWidth(540));
    }
}
