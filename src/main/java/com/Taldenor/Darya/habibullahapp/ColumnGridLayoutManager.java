/*
 * Adjusts the number of grid columns to the RecyclerView's real width. setSpanCount records the
 * requested count, and attaching to a window computes a count from it and applies that count. If
 * the view has no width yet, a one-shot global layout listener redoes the computation after
 * layout. Computed counts go straight to the superclass, so the cached requested count stays the
 * starting point for later computations.
 */
package com.Taldenor.Darya.habibullahapp;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the manager does not keep a view alive. It is cleared on detach, which makes
     * computeSpanCount return its input unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, final int columnCount) {
        super(context, columnCount);
    }

    protected final int computeSpanCount(final int currentSpanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return currentSpanCount;
        } else if (recyclerView.getWidth() == 0) {
            // Can't compute span count because recyclerView width is not available yet
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return currentSpanCount;
        } else {
            Context context = recyclerView.getContext();
            int newSpanCount = currentSpanCount;
            if (DisplayUtils.useAdaptiveColumns(context)) {
                int recyclerViewWidth = recyclerView.getWidth();
                // The target is the column width the requested count would give across the whole
                // screen, and integer division truncates it. Example: screen 1080 px, count 3,
                // target 360. View 1000 px: i=0 gives 333, diff 27; i=1 gives 250, diff 110, loop
                // stops; result 3.
                int targetColumnWidth = DisplayUtils.getScreenWidth(context) / currentSpanCount;
                int previousDiff = Integer.MAX_VALUE;
                int bestSpanCount = currentSpanCount;
                /*
                 * Try up to 9 span counts starting at the current one and keep the one whose
                 * column width is closest to the target width; stop once the difference grows
                 * */
                for (int i = 0; i < 9; i++) {
                    final int columnPixelsCount = recyclerViewWidth / (currentSpanCount + i);
                    final int diff = Math.abs(columnPixelsCount - targetColumnWidth);
                    if (diff < previousDiff) {
                        bestSpanCount = currentSpanCount + i;
                        previousDiff = diff;
                    } else if(diff > previousDiff) {
                        break;
                    }
                }
                newSpanCount = bestSpanCount;
            }
            return newSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        // Cached because computeSpanCount() starts its search from this value. Computed counts go
        // to super.setSpanCount, so a new attach starts from the requested count again.
        this.spanCount = spanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Starts again from the cached requested count, not from whatever count was applied
            // last.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }

    }

}
