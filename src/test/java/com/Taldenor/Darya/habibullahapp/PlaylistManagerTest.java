/*
 * Drives the PlaylistManager service with intents built from its action prefix and records its
 * broadcasts through AppHost. Each check compares the latest broadcast's action, its STATUS extra
 * and the status PlaylistManager stores, so all three must agree. The tests cover a first start
 * that expands and saves the sample playlist and a later start that loads it, stale and missing
 * files, requests missing their input, an expand that keeps metadata, and cancels that arrive
 * during or before handling.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys are this literal followed by a name such as STATUS, FILENAME or
     * MAX_AGE_MILLISECS.
     */
    private static final String EXTRA = "com.sample.player.PlaylistManager.extra.";
    /**
     * Taken from the manager so that the actions sent and broadcasts awaited here match the
     * service's own.
     */
    private final String prefix = PlaylistManager.getActionPrefix();
    private AppHost host;
    private List<Intent> broadcasts;

    @Before
    public void setUp() {
        host = new AppHost();
        // The returned list grows as matching broadcasts arrive, and last() reads its newest
        // entry.
        broadcasts = host.listen(prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED",
            prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR");
    }

    private Intent request(String action) {
        // An explicit intent aimed at PlaylistManager, with action prefix + "action." + the given
        // name and no data.
        return new Intent(prefix + "action." + action, null, host.app, PlaylistManager.class);
    }

    private Intent last() {
        // Throws on an empty list, so callers settle or wait for a broadcast first.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void assertLast(String broadcast, PlaylistStatus status) {
        assertEquals(prefix + "broadcast." + broadcast, last().getAction());
        assertEquals(status.name(), last().getStringExtra(EXTRA + "STATUS"));
        assertEquals(status, PlaylistManager.readStatus(host.app));
    }

    @Test
    public void firstStartExpandsAndSavesTheSamplePlaylistWhichTheNextStartLoads() {
        Audioplayer first = Robolectric.buildActivity(Audioplayer.class).setup().get();
        // The first start stores SAVED only after the sample playlist has been expanded and
        // written to PLAYLIST_FILE.
        host.runUntil(() -> PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(host.app));
        assertTrue(host.app.getFileStreamPath(Audioplayer.PLAYLIST_FILE).exists());
        assertEquals(3, first.adapter.getItemCount());
        assertEquals("http://localhost:8080/river.mp3", first.tracks.get(1).url);

        // Clearing the in-memory playlist makes the second start read the saved file instead of
        // reusing the first start's copy.
        PlaylistManager.setLoadedPlaylist(null);
        Audioplayer second = Robolectric.buildActivity(Audioplayer.class).setup().get();
        host.runUntil(() -> second.adapter.getItemCount() == 3);
        host.settle();
        // A load of the just-saved file ends as FRESH, and the title and description read back
        // come from that file.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(host.app));
        assertEquals("River", second.tracks.get(1).title);
        assertEquals("Second sample track", second.tracks.get(1).description);
        assertSame(PlaylistManager.getLoadedPlaylist(), AudioService.playlist);
    }

    @Test
    public void loadReportsStaleAndMissingFilesAsNotLoaded() throws IOException {
        Playlist playlist = new Playlist("id", "title");
        new Playlist.PlaylistLoader(playlist).save(host.app, "old");
        // A maximum age of 1 ms, with a 5 ms sleep before the start, makes the saved file older
        // than the limit, so the load reports STALE.
        Intent load = request("LOAD").putExtra(EXTRA + "FILENAME", "old").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L);
        sleep(5);
        host.app.startService(load);
        host.settle();
        assertLast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);

        // Without a maximum age, the only failure left is the file's absence, and the broadcast
        // echoes the missing name in FILENAME.
        host.app.startService(request("LOAD").putExtra(EXTRA + "FILENAME", "missing"));
        host.settle();
        assertLast("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);
        assertEquals("missing", last().getStringExtra(EXTRA + "FILENAME"));
    }

    @Test
    public void saveWithoutFileNameAndExpandWithoutPlaylistAreErrors() {
        PlaylistManager.setLoadedPlaylist(new Playlist("id", "title"));
        // A SAVE with a playlist loaded but no FILENAME extra must fail as ERROR_SAVING.
        host.app.startService(request("SAVE"));
        host.settle();
        assertLast("ERROR", PlaylistStatus.ERROR_SAVING);

        PlaylistManager.setLoadedPlaylist(null);
        // An EXPAND with no loaded playlist fails as ERROR_EXPANDING.
        host.app.startService(request("EXPAND"));
        host.settle();
        assertLast("ERROR", PlaylistStatus.ERROR_EXPANDING);
    }

    @Test
    public void expandKeepsTheLoadedPlaylistsIdAndMetadata() {
        Playlist loaded = new Playlist("list", "My list");
        loaded.author = "me";
        loaded.imageUrl = "http://localhost/cover.png";
        PlaylistManager.setLoadedPlaylist(loaded);
        // The expand builds tracks from the resource arrays but keeps id, title, author and
        // imageUrl from the loaded playlist; the third track's type comes from the track-type
        // array. It also saves to "expanded" and publishes the result to AudioService.
        host.app.startService(PlaylistManager.createExpandIntent(host.app, "expanded", R.array.playlist_files,
            R.array.playlist_titles, R.array.playlist_descriptions, R.array.playlist_track_types));
        host.settle();
        Playlist expanded = PlaylistManager.getLoadedPlaylist();
        assertEquals("list", expanded.id);
        assertEquals("My list", expanded.title);
        assertEquals("me", expanded.author);
        assertEquals("http://localhost/cover.png", expanded.imageUrl);
        assertEquals("audio/mpeg", expanded.tracks.get(2).trackType);
        assertSame(expanded, AudioService.playlist);
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(host.app));
        assertTrue(host.app.getFileStreamPath("expanded").exists());
    }

    // The file is a pipe, so the load waits on it until the cancel has arrived.
    @Test
    public void cancelWhileLoadingReportsCancelledLoading() throws Exception {
        File pipe = host.app.getFileStreamPath("pipe");
        // The files directory may not exist yet in a new test app, and mkfifo needs its parent.
        pipe.getParentFile().mkdirs();
        // An exit status of 0 proves the pipe was made, so the test cannot pass through an
        // ordinary missing file.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        host.app.startService(request("LOAD").putExtra(EXTRA + "FILENAME", "pipe"));
        // Loading is stored while the service is blocked on the pipe, which no writer has yet
        // opened.
        host.runUntil(() -> PlaylistManager.isLoadingOrExpanding(host.app));
        host.app.startService(request("CANCEL"));
        host.runUntil(() -> !host.running.containsKey(PlaylistManager.class));
        new Playlist.PlaylistLoader(new Playlist("id", "title")).save(host.app, "saved");
        // Writing a valid saved playlist into the pipe unblocks the read, so the outcome comes
        // from the cancel and not from a read failure.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            Files.copy(host.app.getFileStreamPath("saved").toPath(), out);
        }
        host.runUntil(() -> !broadcasts.isEmpty());
        assertLast("ERROR", PlaylistStatus.CANCELLED_LOADING);
        // The playlist read after the cancel is never published as loaded.
        assertEquals(null, PlaylistManager.getLoadedPlaylist());
    }

    // A load or an expand that the service handles after its cancel reports the cancel alone.
    @Test
    public void requestsHandledAfterACancelReportOnlyTheCancel() throws IOException {
        new Playlist.PlaylistLoader(new Playlist("id", "title")).save(host.app, "saved");
        // A service built directly lets the test call onStartCommand and onHandleIntent in a
        // chosen order on its own thread.
        PlaylistManager service = Robolectric.buildService(PlaylistManager.class).create().get();
        // The CANCEL only passes through onStartCommand and is not handled, so the LOAD below is
        // handled after it.
        service.onStartCommand(request("CANCEL"), 0, 1);
        service.onHandleIntent(request("LOAD").putExtra(EXTRA + "FILENAME", "saved"));
        // Broadcasts posted to the main looper are delivered only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertLast("ERROR", PlaylistStatus.CANCELLED_LOADING);
        // The file read despite the cancel never reaches AudioService.
        assertNull(AudioService.playlist);

        PlaylistManager.setLoadedPlaylist(new Playlist("id", "title"));
        // Clearing lets the count below see only the expand's broadcasts: exactly one means
        // neither EXPANDED nor SAVED was sent beside the cancel.
        broadcasts.clear();
        service.onHandleIntent(PlaylistManager.createExpandIntent(host.app, "expanded", R.array.playlist_files,
            R.array.playlist_titles, R.array.playlist_descriptions, R.array.playlist_track_types));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertLast("ERROR", PlaylistStatus.CANCELLED_EXPANDING);
    }

    @Test
    public void statusHelpersReadTheStoredStatus() {
        // A new app has no stored status, which reads as UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.readStatus(host.app));
        // Writes the status string straight into the manager's preferences under STATUS; mode 0 is
        // private mode.
        host.app.getSharedPreferences("com.sample.player.Audioplayer_1595754077_404bedde58.PlaylistManager", 0)
            .edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(PlaylistManager.isExpanding(host.app));
        assertTrue(PlaylistManager.isLoadingOrExpanding(host.app));
        assertTrue(PlaylistManager.isSavingOrExpanding(host.app));
        host.app.getSharedPreferences("com.sample.player.Audioplayer_1595754077_404bedde58.PlaylistManager", 0)
            .edit().putString("STATUS", "SAVING").commit();
        // SAVING counts for the save-or-expand helper but not for the load-or-expand one.
        assertFalse(PlaylistManager.isLoadingOrExpanding(host.app));
        assertTrue(PlaylistManager.isSavingOrExpanding(host.app));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting it go on with a file that may
            // not be stale.
            throw new AssertionError(e);
        }
    }
}
