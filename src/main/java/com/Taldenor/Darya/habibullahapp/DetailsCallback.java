/*
 * A single-method interface that delivers a track's details to its caller.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Takes a track's details, or null where its file has no tags.
 */
public interface DetailsCallback {
    void onDetails(TrackInfo trackinfo);
}
