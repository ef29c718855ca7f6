/*
 * Each fetch starts its own thread, which opens the file and then calls the callback directly on
 * that thread. Only onFailure is posted to the main looper. An error code of 0 means success,
 * which is why the error codes are negative. The ended flag is read after the file is opened, so
 * end() turns a lookup in progress into ENDED. The flag is never cleared, so every later fetch
 * answers ENDED as well.
 */
package com.Taldenor.Darya.habibullahapp;

import android.os.Handler;
import android.os.Looper;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;

/**
 * Opens a track's cached file with the tag reader off the main thread and answers on that thread:
 * onTrackInfo with what there is to read (null where the track has no file), or onError with
 * ERROR_UNREADABLE or ERROR_IO, after which the failure runnable is posted to the main thread. A
 * lookup that was ended answers onError with ENDED.
 */
public class TrackInfoFetcher {

    public interface TrackCallback {
        void onTrackInfo(TrackInfo2 info);

        void onError(String id, int errorcode);
    }

    static final int ERROR_UNREADABLE = -1;
    static final int ENDED = -2;
    static final int ERROR_IO = -3;

    /**
     * Volatile, so worker threads see an end() made from another thread.
     */
    private volatile boolean ended;

    void fetch(final String id, final String path, final TrackCallback callback, final Runnable onFailure) {
        new Thread(() -> {
            TrackInfo2 info = null;
            int errorcode = 0;
            // A null path skips the read, leaving info null and the code 0, so the caller gets
            // onTrackInfo(null).
            if (path != null) {
                try {
                    info = new TrackInfo2(new Mp3File(path));
                } catch (InvalidDataException | UnsupportedTagException | IllegalArgumentException e) {
                    // The tag reader refuses the file; one shorter than an ID3v1 tag gives the last.
                    errorcode = ERROR_UNREADABLE;
                } catch (IOException e) {
                    errorcode = ERROR_IO;
                }
            }
            // ENDED takes precedence over both success and failure, and no onFailure is posted for
            // it.
            if (ended) {
                callback.onError(id, ENDED);
            } else if (errorcode != 0) {
                callback.onError(id, errorcode);
                new Handler(Looper.getMainLooper()).post(onFailure);
            } else {
                callback.onTrackInfo(info);
            }
        }, "TrackInfoFetcher").start();
    }

    void end() {
        ended = true;
    }
}
