/*
 * Holds the latest playlist in one volatile static field; a load or an expansion simply replaces
 * it.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * Keeps the playlist that the player uses; PlaylistManager tells it of each loaded and expanded
 * playlist.
 */
public class AudioService {

    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}
