/*
 * Holds the Mp3File reference unchanged. TrackInfoFetcher builds one only after the file has
 * opened without an exception.
 */
package com.Taldenor.Darya.habibullahapp;

import com.mpatric.mp3agic.Mp3File;

/**
 * What there is to read for a track: its cached file, opened by the tag reader.
 */
public class TrackInfo2 {
    public final Mp3File file;

    public TrackInfo2(Mp3File file) {
        this.file = file;
    }
}
