/*
 * Long-pressing a track should show details read from the tags of its cached file. Setup serves
 * four URLs from AudioServer: silence with an ID3v2.4 tag holding artist, album and year; bare
 * silence; plain text served as audio/mpeg; and silence that is never downloaded. It saves them as
 * the playlist the player loads, clicks the first three rows to cache them, and waits for caching.
 * details() then long-presses a row, waits until the progress dialog gives way to the details
 * dialog, and returns that dialog's message.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * A long press on a track shows its details from the tags of its cached file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {
    private AppHost host;
    private AudioServer server;
    private Audioplayer player;
    private RecyclerView list;
    /**
     * Indexed in row order: tagged, plain, text, remote.
     */
    private final String[] urls = new String[4];

    // Silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz: 417 bytes each.
    private static byte[] silence() {
        // Twenty frames make 8340 bytes; only each frame's first three bytes are set, and the rest
        // stay zero.
        byte[] data = new byte[20 * 417];
        for (int frame = 0; frame < data.length; frame += 417) {
            data[frame] = (byte) 0xFF;
            data[frame + 1] = (byte) 0xFB;
            data[frame + 2] = (byte) 0x90;
        }
        return data;
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = new AudioServer();
        File plain = File.createTempFile("plain", ".mp3");
        Files.write(plain.toPath(), silence());
        Mp3File mp3 = new Mp3File(plain.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist("The Artist");
        tag.setAlbum("The Album");
        tag.setYear("1999");
        mp3.setId3v2Tag(tag);
        // The tagged copy is written to its own file next to the untagged one.
        File tagged = new File(plain.getPath() + ".tagged.mp3");
        mp3.save(tagged.getPath());

        urls[0] = server.put("tagged.mp3", "audio/mpeg", Files.readAllBytes(tagged.toPath()));
        urls[1] = server.put("plain.mp3", "audio/mpeg", silence());
        // Seventeen bytes repeated 100 times make 1700 bytes with no frame header, which the tag
        // reader is expected to refuse.
        urls[2] = server.put("text.mp3", "audio/mpeg", "not audio at all\n".repeat(100).getBytes());
        urls[3] = server.put("remote.mp3", "audio/mpeg", silence());
        // Saving under PLAYLIST_FILE makes the activity load these four tracks at start instead of
        // the sample playlist.
        Playlist playlist = new Playlist(Audioplayer.PLAYLIST_FILE, "Test");
        String[] titles = {"Tagged", "Plain", "Text", "Remote"};
        for (int i = 0; i < urls.length; i++) {
            playlist.tracks.add(new AudioItem(titles[i], urls[i], "", "audio/mpeg"));
        }
        new Playlist.PlaylistLoader(playlist).save(host.app, Audioplayer.PLAYLIST_FILE);

        player = Robolectric.buildActivity(Audioplayer.class).setup().get();
        // Both the items and the bound cache service must be present before rows can be clicked
        // and cache state checked.
        host.runUntil(() -> player.adapter.getItemCount() == 4 && player.cacheService != null);
        list = AppHost.layOut(player);
        // Only rows 0 to 2 are clicked, so the fourth track is never cached.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
        }
        host.runUntil(() -> player.cacheService.isCached(urls[0]) && player.cacheService.isCached(urls[1])
            && player.cacheService.isCached(urls[2]));
        host.settle();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String details(int row) {
        // Reset so the wait below sees this call's result rather than an earlier one.
        player.detailsReady = false;
        list.getChildAt(row).performLongClick();
        // Dialog 3 is shown at once on long press and must be gone once the details are ready.
        assertTrue(shadowOf(player).getDialogById(3).isShowing());
        host.runUntil(() -> player.detailsReady);
        assertNull(shadowOf(player).getDialogById(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void detailsComeFromTheTagsOfTheCachedFile() {
        // Comment is empty because the tag sets none.
        assertEquals("Title: Tagged\nArtist: The Artist\nAlbum: The Album\nYear: 1999\nComment: \nURL: " + urls[0],
            details(0));
    }

    @Test
    public void aFileWithoutTagsOrATrackNotDownloadedShowsTitleAndUrl() {
        // Untagged and undownloaded tracks share the format, with only title and URL filled in.
        assertEquals("Title: Plain\nArtist: \nAlbum: \nYear: \nComment: \nURL: " + urls[1], details(1));
        assertEquals("Title: Remote\nArtist: \nAlbum: \nYear: \nComment: \nURL: " + urls[3], details(3));
    }

    @Test
    public void aFileTheTagReaderRefusesEndsInAToastAndIsRemembered() {
        // On failure the progress dialog is removed, a toast is shown, the URL is kept as
        // failedTrackId, and detailsReady stays false.
        list.getChildAt(2).performLongClick();
        assertTrue(shadowOf(player).getDialogById(3).isShowing());
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getDialogById(3));
        assertEquals(urls[2], player.failedTrackId);
        assertFalse(player.detailsReady);
    }
}
