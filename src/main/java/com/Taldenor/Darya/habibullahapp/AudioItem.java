/*
 * An immutable track record; its URL is also the key Audioplayer uses for cache entries.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * One track of a playlist.
 */
public class AudioItem {
    public final String title;
    public final String url;
    public final String description;
    public final String trackType;

    public AudioItem(String title, String url, String description, String trackType) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.trackType = trackType;
    }
}
