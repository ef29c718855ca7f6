/*
 * Declares a listener called with an entry's key and its new state, and the setter that installs
 * that listener.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Implemented by the audio cache: a bound client sets the listener that hears every state change
 * of a cache entry.
 */
public interface CacheStatusCallback {

    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.CacheItemState state);
    }

    void setCacheStatusListener(CacheStatusListener listener);
}
