/*
 * Holds a playlist in public fields and offers two ways to fill one. PlaylistLoader writes it to a
 * private app file as a save time, six nullable strings and a counted track list, and reads them
 * back in the same order. open() must run before each readPlaylist(), which closes the stream.
 * PlaylistExpander collects tracks from parallel arrays and copies them into a new Playlist in
 * build(). Both keep a volatile state that another thread may set to cancelled, and both check it
 * only between tracks.
 */
package com.Taldenor.Darya.habibullahapp;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title and metadata, and its tracks in order.
 */
public class Playlist {
    public String id;
    public String title;
    public String subtitle;
    public String author;
    public String description;
    public String imageUrl;
    /**
     * The list is never replaced, only added to, so a reference taken to it stays valid.
     */
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Saves a playlist with its save time to a file in the app's files directory, and reads it
     * back: open() reads the save time, readPlaylist() the rest. The state may be set to
     * CANCELLED from another thread; reading stops at the next track.
     */
    public static class PlaylistLoader {
        public enum LoadState { IDLE, LOADING, SAVING, DONE, CANCELLED, ERROR }

        /**
         * Volatile, so a CANCELLED written by another thread is seen by the reading loop at its
         * next track.
         */
        public volatile LoadState loadState = LoadState.IDLE;
        // Milliseconds since the epoch at which the file was saved.
        public long timestamp;
        private final Playlist playlist;
        private DataInputStream input;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return loadState == LoadState.LOADING;
        }

        public boolean isSaving() {
            return loadState == LoadState.SAVING;
        }

        public boolean isCancelled() {
            return loadState == LoadState.CANCELLED;
        }

        public boolean hasError() {
            return loadState == LoadState.ERROR;
        }

        // A missing file throws FileNotFoundException.
        public void open(Context context, String filename) throws IOException {
            // The state is set before opening, so a failure below turns it into ERROR through
            // fail().
            loadState = LoadState.LOADING;
            try {
                input = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
                // The save time is the first value in the file, so it is available before the rest
                // is decoded.
                timestamp = input.readLong();
            } catch (IOException e) {
                fail();
                throw e;
            }
        }

        // Returns null when cancelled before the last track was read.
        public Playlist readPlaylist(Context context) throws IOException {
            try {
                // Java evaluates arguments left to right, so these two reads yield id and then
                // title, in the order save() wrote them. The four track reads below likewise yield
                // title, url, description and track type.
                Playlist result = new Playlist(readString(input), readString(input));
                result.subtitle = readString(input);
                result.author = readString(input);
                result.description = readString(input);
                result.imageUrl = readString(input);
                // This is the count save() wrote; a count of 0 skips the loop.
                for (int count = input.readInt(); count > 0; count--) {
                    // The check runs before each track, so a cancel takes effect within one track.
                    // The state stays CANCELLED, and the finally block still closes the stream.
                    if (isCancelled()) {
                        return null;
                    }
                    result.tracks.add(new AudioItem(readString(input), readString(input),
                        readString(input), readString(input)));
                }
                // Only LOADING becomes DONE. A cancel made after the last track leaves CANCELLED,
                // even though the playlist is returned.
                if (isLoading()) {
                    loadState = LoadState.DONE;
                }
                return result;
            } catch (IOException e) {
                fail();
                throw e;
            } finally {
                // The stream is closed on every path, so each open() serves exactly one
                // readPlaylist().
                input.close();
            }
        }

        /**
         * Writes the playlist given to the constructor. MODE_PRIVATE replaces any earlier file of
         * that name.
         */
        public void save(Context context, String filename) throws IOException {
            loadState = LoadState.SAVING;
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                // This is the value open() later reads into timestamp.
                output.writeLong(System.currentTimeMillis());
                writeString(output, playlist.id);
                writeString(output, playlist.title);
                writeString(output, playlist.subtitle);
                writeString(output, playlist.author);
                writeString(output, playlist.description);
                writeString(output, playlist.imageUrl);
                output.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) {
                    writeString(output, track.title);
                    writeString(output, track.url);
                    writeString(output, track.description);
                    writeString(output, track.trackType);
                }
            } catch (IOException e) {
                fail();
                throw e;
            }
            // Reached only after the stream has closed and flushed. save() never checks for
            // cancellation, so it ends in DONE whatever another thread set meanwhile.
            loadState = LoadState.DONE;
        }

        private void fail() {
            // A cancellation that makes the I/O fail stays reported as CANCELLED rather than
            // ERROR.
            if (!isCancelled()) {
                loadState = LoadState.ERROR;
            }
        }

        private static String readString(DataInputStream in) throws IOException {
            // A leading boolean tells null apart from any string, so null fields come back as
            // null.
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeString(DataOutputStream out, String value) throws IOException {
            out.writeBoolean(value != null);
            if (value != null) {
                // writeUTF throws UTFDataFormatException, an IOException, when the encoded string
                // exceeds 65535 bytes. save() then ends in ERROR.
                out.writeUTF(value);
            }
        }
    }

    /**
     * Builds a new playlist with the given id, title and metadata from four string arrays that
     * hold one entry per track: file URIs, titles, descriptions and track types.
     */
    public static class PlaylistExpander {
        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        public String subtitle;
        public String author;
        public String description;
        public String imageUrl;
        private final String id;
        private final String title;
        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile State state = State.PENDING;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public synchronized void cancel() {
            state = State.CANCELLED;
        }

        public PlaylistExpander expand(String[] uris, String[] titles, String[] descriptions,
                                       String[] trackTypes) {
            synchronized (this) {
                // Only PENDING becomes RUNNING, so a cancel made before expand() is kept and the
                // loop adds nothing. Sharing the lock with cancel() stops a cancel from landing
                // between the check and the write and then being overwritten.
                if (isPending()) {
                    state = State.RUNNING;
                }
            }
            // titles, descriptions and trackTypes must be at least as long as uris, or indexing
            // them throws. A cancel stops the loop before the next track.
            for (int i = 0; i < uris.length && !isCancelled(); i++) {
                tracks.add(new AudioItem(titles[i], uris[i], descriptions[i], trackTypes[i]));
            }
            // Returning this allows a chained call such as expand(...).build().
            return this;
        }

        // Returns null once cancelled.
        public Playlist build() {
            if (isCancelled()) {
                return null;
            }
            state = State.DONE;
            Playlist playlist = new Playlist(id, title);
            playlist.subtitle = subtitle;
            playlist.author = author;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            // Only references are copied into the new list, so tracks that a later expand() adds
            // do not appear in the returned playlist.
            playlist.tracks.addAll(tracks);
            return playlist;
        }
    }
}
