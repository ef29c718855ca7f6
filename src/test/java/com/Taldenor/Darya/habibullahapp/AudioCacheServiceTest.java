/*
 * Each test serves bytes from a local AudioServer, drives the services through AppHost, and checks
 * the outcome three ways: the local broadcasts collected in setUp, the files on disk, and the
 * cache's item states. Waiting is always done with runUntil or settle, because downloads and saves
 * finish on other threads.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String CACHE = "com.example.player.AudioCache.";
    /**
     * Matches FileDownloader's extra prefix, so the keys of the request and reply extras can be
     * read here.
     */
    private static final String EXTRA = "com.example.player.extra.";
    /**
     * FileDownloader's own broadcasts, which carry the progress and cancel outcomes.
     */
    private static final String DOWNLOADER = "com.example.player.FileDownloader.broadcast.";
    /**
     * 100000 bytes take several 8192-byte reads, so the copy loop runs more than once.
     */
    private final byte[] song = new byte[100_000];
    private AppHost host;
    private AudioCacheService cache;
    private AudioServer server;
    private List<Intent> broadcasts;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < song.length; i++) {
            // A repeating pattern rather than zeros, so a file of the right length but the wrong
            // content, such as all zeros, fails the comparison.
            song[i] = (byte) i;
        }
        host = new AppHost();
        cache = host.cache;
        server = new AudioServer();
        // The receiver is registered before any download starts, so no broadcast is missed.
        broadcasts = host.listen(CACHE + "broadcast.DOWNLOADING", CACHE + "broadcast.DOWNLOADED",
            CACHE + "broadcast.ALREADY_IN_CACHE", CACHE + "broadcast.ERROR", CACHE + "broadcast.DELETED",
            CACHE + "broadcast.SAVED", CACHE + "broadcast.LOADED", DOWNLOADER + "PROGRESS", DOWNLOADER + "CANCELLED");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Intent received(String action) {
        // Returns the first match in order of arrival.
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                return intent;
            }
        }
        return null;
    }

    private void await(String action) {
        host.runUntil(() -> received(action) != null);
    }

    private void download(String url) {
        assertTrue(cache.download(url));
        // Waits on the item state rather than on a broadcast.
        host.runUntil(() -> cache.getItem(url).state == CacheItem.CacheItemState.DOWNLOADED);
    }

    @Test
    public void downloadStoresTheFileAndSendsTheAutoplayIntentThenAnswersAlreadyInCache() throws IOException {
        String url = server.put("song.mp3", "audio/mpeg", song);
        PendingIntent autoplay = PendingIntent.getBroadcast(host.app, 0, new Intent("test.AUTOPLAY"),
            PendingIntent.FLAG_IMMUTABLE);
        assertTrue(cache.download(url, false, true, autoplay));
        await(CACHE + "broadcast.DOWNLOADED");

        assertArrayEquals(song, Files.readAllBytes(new File(cache.getFilePath(url)).toPath()));
        assertTrue(cache.isCached(url));
        assertEquals(url, received(CACHE + "broadcast.DOWNLOADING").getStringExtra(EXTRA + "FROM_URI"));
        // reduce((a, b) -> b) keeps the last PROGRESS received.
        Intent progress = broadcasts.stream().filter(i -> i.getAction().equals(DOWNLOADER + "PROGRESS"))
            .reduce((a, b) -> b).get();
        // The final PROGRESS sent after the copy loop carries the full 100000 bytes. TOTAL_BYTES
        // equals it only if the server sent a Content-Length; otherwise it would be -1.
        assertEquals(song.length, progress.getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
        assertEquals(song.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));
        // Local broadcasts do not pass through the application's sendBroadcast, so the autoplay
        // broadcast is the first one recorded there.
        assertEquals("test.AUTOPLAY", shadowOf(host.app).getBroadcastIntents().get(0).getAction());

        // A second request for a URL that is already cached.
        assertTrue(cache.download(url));
        host.settle();
        assertEquals(cache.getFilePath(url), received(CACHE + "broadcast.ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(CacheItem.CacheItemState.READY, cache.getItem(url).state);
        assertNull(shadowOf(cache).getLastForegroundNotification());
    }

    @Test
    public void anHtmlAnswerEndsInAnErrorWithAMessageAndNoFile() {
        // FileDownloader reduces this type to "text/html" before comparing it with its
        // unacceptable list, and puts that reduced type in its error message.
        String url = server.put("page.mp3", "text/html; charset=utf-8", "<html></html>".getBytes());
        assertTrue(cache.download(url));
        await(CACHE + "broadcast.ERROR");
        assertTrue(received(CACHE + "broadcast.ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertEquals(url, received(CACHE + "broadcast.ERROR").getStringExtra(EXTRA + "FILE"));
        assertEquals(CacheItem.CacheItemState.ERROR, cache.getItem(url).state);
        // The content-type check returns before FileOutputStream is opened, so no file is created.
        assertFalse(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void cancelDownloadStopsARunningDownload() {
        String url = server.put("slow.mp3", "audio/mpeg", song);
        // The gate holds back the response body, so the download stays in progress until it is
        // released.
        CountDownLatch gate = server.gate("slow.mp3");
        assertTrue(cache.download(url));
        await(CACHE + "broadcast.DOWNLOADING");
        cache.cancelDownload(url);
        // Running the started services until none is pending lets any cancel request reach
        // onStartCommand while the body is still held back.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedService() == null);
        gate.countDown();
        await(DOWNLOADER + "CANCELLED");
        // settle lets the FileDownloader and the other services stop before the state is read.
        host.settle();
        assertEquals(CacheItem.CacheItemState.CANCELLED, cache.getItem(url).state);
        // FileDownloader deletes the file when it ends a download as cancelled.
        assertFalse(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        String url = server.put("song.mp3", "audio/mpeg", song);
        download(url);
        String path = cache.getFilePath(url);
        // The DELETE request is sent straight to the service, as another component would send it.
        host.app.startService(new Intent(CACHE + "action.DELETE", null, host.app, AudioCacheService.class)
            .putExtra(EXTRA + "FROM_URI", url));
        await(CACHE + "broadcast.DELETED");
        assertEquals(path, received(CACHE + "broadcast.DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void savedCacheComesBackInANewServiceInstance() {
        String url = server.put("song.mp3", "audio/mpeg", song);
        // Selected before the download, so the download is recorded in the saved_cache map.
        cache.selectCache("saved_cache");
        download(url);
        host.settle();
        host.app.startService(new Intent(CACHE + "action.SAVE_CACHE", null, host.app, AudioCacheService.class)
            .putExtra(EXTRA + "ONLY_IF_CHANGED", true));
        await(CACHE + "broadcast.SAVED");
        assertEquals("saved_cache", received(CACHE + "broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));

        // A new process: no map is registered, and a new service instance runs.
        host.running.remove(AudioCacheService.class).destroy();
        AudioCacheService.registerMap("saved_cache", null);
        // The old controller was removed above, so this builds and creates a new instance.
        AudioCacheService second = (AudioCacheService) host.controller(AudioCacheService.class).get();
        assertFalse(second.hasItem(url));
        second.selectCache("saved_cache");
        // selectCache loads the file on another thread, so the test waits for the item to appear.
        host.runUntil(() -> second.isCached(url));
        // Clearing the list lets received find only the LOADED broadcast from this request.
        broadcasts.clear();
        host.app.startService(new Intent(CACHE + "action.LOAD_CACHE", null, host.app, AudioCacheService.class));
        await(CACHE + "broadcast.LOADED");
        assertTrue(second.isCached(url));
        assertEquals(CacheItem.CacheItemState.DOWNLOADED, second.getItem(url).state);
    }

    // The change comes after the save started and before its SAVED broadcast arrives.
    @Test
    public void aChangeMadeWhileASaveRunsIsWrittenByTheNextSave() throws InterruptedException {
        String url = server.put("song.mp3", "audio/mpeg", song);
        cache.selectCache("saved_cache");
        download(url);
        host.settle();
        host.app.startService(new Intent(CACHE + "action.SAVE_CACHE", null, host.app, AudioCacheService.class));
        // Starts the saver; its SAVED broadcast waits for the main looper, which runs again below.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedService() == null);
        // Gives the saver's thread a moment to run before the change is made.
        Thread.sleep(5);
        cache.setState(url, CacheItem.CacheItemState.READY);
        host.settle();
        broadcasts.clear();
        host.app.startService(new Intent(CACHE + "action.SAVE_CACHE", null, host.app, AudioCacheService.class)
            .putExtra(EXTRA + "ONLY_IF_CHANGED", true));
        // The second save uses ONLY_IF_CHANGED, so a SAVED broadcast here shows that the change
        // made during the first save was still counted as unsaved.
        host.settle();
        assertEquals("saved_cache", received(CACHE + "broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));
    }

    @Test
    public void selectCacheSwitchesMapsAndMergeCacheTakesInAnother() {
        String url = server.put("song.mp3", "audio/mpeg", song);
        cache.selectCache("first");
        download(url);
        cache.selectCache("second");
        host.settle();
        assertFalse(cache.hasItem(url));
        // Leaving "first" for "second" wrote the first map to its file.
        assertTrue(host.app.getFileStreamPath("first").exists());

        cache.mergeCache("first");
        // The merge is done once the item shows up in the current map and the "first" file is
        // gone.
        host.runUntil(() -> cache.isCached(url) && !host.app.getFileStreamPath("first").exists());
        assertEquals(null, AudioCacheService.findMap("first"));
        assertTrue(AudioCacheService.findMap("second").isCached(url));
    }

    @Test
    public void aDownloadTaggedWithAnotherCacheFileIsRecordedInThatFile() throws IOException {
        String url = server.put("slow.mp3", "audio/mpeg", song);
        CountDownLatch gate = server.gate("slow.mp3");
        cache.selectCache("earlier");
        assertTrue(cache.download(url));
        await(CACHE + "broadcast.DOWNLOADING");
        // The switch happens while the body is still held back, so the download ends under the
        // later map.
        cache.selectCache("later");
        gate.countDown();
        host.runUntil(() -> received(CACHE + "broadcast.DOWNLOADED") != null
            && !host.running.containsKey(AudioCacheUpdater.class));
        // Reads the "earlier" file directly, without selecting it in the service.
        assertTrue(AudioCacheLoader.read(host.app, "earlier").isCached(url));
        assertFalse(cache.isCached(url));
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtils.isAvailable returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String url = server.put("song.mp3", "audio/mpeg", song);
        assertFalse(cache.download(url));
        host.settle();
        assertFalse(host.running.containsKey(FileDownloader.class));
        assertNull(received(CACHE + "broadcast.DOWNLOADING"));
        assertNull(shadowOf(cache).getLastForegroundNotification());
    }

    @Test
    public void aMapPastItsSizeDeletesTheFileOfTheEntryUsedLongestAgo() throws IOException {
        String[] deleted = new String[1];
        AudioCacheMap map = new AudioCacheMap(2, (url, filename, result) -> deleted[0] = url + " " + result);
        // The map's directory must exist before the files are created in it.
        new File(map.getDirectory()).mkdirs();
        for (String url : new String[] {"http://host/a.mp3", "http://host/b.mp3"}) {
            assertTrue(new File(map.getFilePath(url)).createNewFile());
            map.setCached(url, true);
        }
        File oldest = new File(map.getFilePath("http://host/b.mp3"));
        // Reading a makes b the entry used longest ago.
        map.getItem("http://host/a.mp3");
        // Adding a third entry to a map of two deletes b's file.
        map.setState("http://host/c.mp3", CacheItem.CacheItemState.QUEUED);
        assertEquals("http://host/b.mp3 true", deleted[0]);
        assertFalse(oldest.exists());
        assertTrue(new File(map.getFilePath("http://host/a.mp3")).exists());
        assertFalse(map.hasItem("http://host/b.mp3"));
    }

    // A tap on a track downloads it, and the row shows the state that the status listener reports.
    @Test
    public void tappingATrackDownloadsItAndTheRowShowsItsState() throws IOException {
        String url = server.put("song.mp3", "audio/mpeg", song);
        Playlist playlist = new Playlist(Audioplayer.PLAYLIST_FILE, "Test");
        playlist.tracks.add(new AudioItem("Song", url, "", "audio/mpeg"));
        // The activity reads this saved file, so its list opens with the single track.
        new Playlist.PlaylistLoader(playlist).save(host.app, Audioplayer.PLAYLIST_FILE);
        Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
        // Waits for the list to load and for the cache service to be bound.
        host.runUntil(() -> player.adapter.getItemCount() == 1 && player.cacheService != null);
        // The list is laid out first, because rows exist only after layout.
        AppHost.layOut(player).getChildAt(0).performClick();
        host.runUntil(() -> cache.isCached(url));
        host.settle();
        // Laying the list out again rebinds the row with the state reported since the tap.
        RecyclerView list = AppHost.layOut(player);
        assertEquals("Song – DOWNLOADED", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(new File(cache.getFilePath(url)).exists());
    }
}
