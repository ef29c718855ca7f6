/*
 * Holds one entry per URL in an access-ordered LinkedHashMap and evicts the entry used longest ago
 * once more than size are held, deleting its cached file. Every access to the entries goes through
 * this object's monitor. The listener fields are volatile and read without it. The setters create
 * an entry on first use through item, so setting any field for an unknown URL adds it and may
 * evict another. A file path is the external music folder plus the entry's file name, or a name
 * derived from the URL.
 */
package com.Taldenor.Darya.habibullahapp;

import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's entries by URL, at most size of them. Adding one past the size pushes out the
 * entry used longest ago; its file is deleted and the delete listener told. Every state change
 * goes to the status listener.
 */
public class AudioCacheMap {

    /**
     * Called after eviction tried to delete a cached file that existed; result is what File.delete
     * returned.
     */
    public interface CacheDeleteListener {
        void onDeleted(String url, String filename, boolean result);
    }

    /**
     * With size 0 every entry is evicted as soon as it is put, so this map never holds anything.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile CacheDeleteListener deleteListener;
    public volatile CacheStatusCallback.CacheStatusListener statusListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int size, CacheDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The true argument orders by access, so get and put move an entry to the end and the
        // eldest is the one used longest ago. containsKey, as used by hasItem, does not count as
        // an access.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Example: with size 2, putting a third URL makes size() 3, so the eldest goes. It
                // is removed even when it is not cached or its file is missing; then no file is
                // deleted and no listener is called.
                if (size() <= size) {
                    return false;
                }
                String path = getPath(eldest.getValue(), eldest.getKey());
                File file = new File(path);
                if (eldest.getValue().cached && file.exists()) {
                    boolean result = file.delete();
                    // Read once into a local so a concurrent write to the volatile field cannot
                    // null it between the check and the call.
                    CacheDeleteListener listener = AudioCacheMap.this.deleteListener;
                    if (listener != null) {
                        listener.onDeleted(eldest.getKey(), path, result);
                    }
                }
                return true;
            }
        };
    }

    public synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    public synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return item != null && item.cached;
    }

    public synchronized void setCached(String url, boolean cached) {
        item(url).cached = cached;
    }

    /**
     * Goes through getItem, so an unknown URL yields the empty item's state and adds no entry.
     */
    public synchronized CacheItem.CacheItemState getState(String url) {
        return getItem(url).state;
    }

    /**
     * The listener runs after the monitor is released, so it can call back into this map without
     * holding its lock.
     */
    public void setState(String url, CacheItem.CacheItemState state) {
        synchronized (this) {
            item(url).state = state;
        }
        notifyStatus(url, state);
    }

    /**
     * Changes only the status; unlike the three-argument form, it notifies no listener.
     */
    public synchronized void setStatus(String url, int status) {
        item(url).status = status;
    }

    public void setStatus(String url, int status, CacheItem.CacheItemState state) {
        synchronized (this) {
            item(url).status = status;
        }
        setState(url, state);
    }

    // An unknown URL gives an empty item, which is not added.
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * An unknown URL is not added, and its path then uses the name createFileName makes.
     */
    public synchronized String getFilePath(String url) {
        return getPath(items.get(url), url);
    }

    // The entry's file name, or the one createFileName makes for the URL.
    public synchronized String getFileName(String url) {
        return fileName(items.get(url), url);
    }

    public synchronized void setFileName(String url, String fileName) {
        item(url).fileName = fileName;
    }

    // A file name made from the URL: a hash of it, then its last path segment.
    public String createFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    // The folder that holds the app's cached audio.
    public String getDirectory() {
        // Recomputed on every call. Eviction and getFilePath both go through getPath, so they look
        // in the same folder.
        return new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + R.class.getPackage().getName() + "/files/" + Environment.DIRECTORY_MUSIC)
            .getAbsolutePath();
    }

    /**
     * Takes in copies of the other map's entries: those this map lacks, and cached ones where this
     * map's entry is not cached.
     */
    public void mergeFrom(AudioCacheMap other) {
        // The other map is copied under its own lock before this one is taken, so the two monitors
        // are never held at once.
        Map<String, CacheItem> entries = other.entries();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                // An uncached entry never replaces an existing one, and a cached one never
                // replaces a cached one. Each put can evict this map's eldest entry, and no status
                // listener hears of merged entries.
                if (mine == null || (!mine.cached && entry.getValue().cached)) {
                    // A fresh CacheItem is made, so later changes in either map do not show in the
                    // other.
                    CacheItem copy = new CacheItem();
                    copy.fileName = entry.getValue().fileName;
                    copy.cached = entry.getValue().cached;
                    copy.state = entry.getValue().state;
                    copy.status = entry.getValue().status;
                    items.put(entry.getKey(), copy);
                }
            }
        }
    }

    // A copy of the entries, from the one used longest ago to the newest.
    synchronized Map<String, CacheItem> entries() {
        // The copy keeps the current access order but is itself insertion-ordered, so iterating it
        // reorders nothing in items.
        return new LinkedHashMap<>(items);
    }

    /**
     * Callers hold the monitor. The put here can trigger eviction of another entry.
     */
    private CacheItem item(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    private String fileName(CacheItem item, String url) {
        return item != null && item.fileName != null ? item.fileName : createFileName(url);
    }

    private String getPath(CacheItem item, String url) {
        return new File(getDirectory(), fileName(item, url)).getAbsolutePath();
    }

    private void notifyStatus(String url, CacheItem.CacheItemState state) {
        CacheStatusCallback.CacheStatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(url, state);
        }
    }
}
