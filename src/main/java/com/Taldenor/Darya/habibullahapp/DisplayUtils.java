/*
 * Static helpers that read display values from the context's resources; the private constructor
 * stops instantiation.
 */
package com.Taldenor.Darya.habibullahapp;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    static boolean useAdaptiveColumns(Context context) {
        // The result comes from the adaptive_columns boolean resource, so it can differ between
        // resource configurations.
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    // The display's width in pixels.
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
