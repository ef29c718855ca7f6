/*
 * A plain mutable holder with public fields; a new item starts in state READY with cached false, a
 * null file name and status 0.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * One entry of an AudioCacheMap: the cached file's name, whether it is on disk, the download
 * state and a numeric status.
 */
public class CacheItem {
    public enum CacheItemState { QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR }

    public String fileName;
    public boolean cached;
    public CacheItemState state = CacheItemState.READY;
    /**
     * This number is kept apart from state, and nothing here ties the two together.
     */
    public int status;

    // A new item that is not cached and has no file name.
    public static CacheItem empty() {
        return new CacheItem();
    }
}
