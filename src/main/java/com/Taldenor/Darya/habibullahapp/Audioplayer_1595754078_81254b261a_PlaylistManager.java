/*
 * Loads, expands and saves playlists on an IntentService worker thread, one queued intent at a
 * time. onHandleIntent picks the work by action. LOAD reads a file through a PlaylistLoader.
 * EXPAND builds a larger playlist from four string-array resources through a PlaylistExpander.
 * SAVE writes the current playlist to a file. Outcomes are stored as a PlaylistStatus in memory
 * and in shared preferences, where the static helpers read them, and announced by local
 * broadcasts. The static loadedPlaylist carries one job's result into later EXPAND and SAVE
 * intents. CANCEL is acted on in onStartCommand on the main thread.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595754078_81254b261a_PlaylistManager extends IntentService {

    // the playlist most recently loaded or expanded
    private static Playlist loadedPlaylist;

    // kept in memory and in shared prefs, and sent along with error broadcasts
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // actors involved in the work
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced by each EXPAND job that reaches the work. The main thread reads it in
     * onStartCommand and onDestroy while the worker may be inside expand; volatile keeps the write
     * visible across threads.
     */
    private volatile Playlist.PlaylistExpander expander;

    // local broadcasts of results and errors
    private LocalBroadcastManager broadcaster;

    // set once a CANCEL intent arrives
    private volatile boolean cancelled;

    //  ***************************  Service lifecycle  ***************************

    public Audioplayer_1595754078_81254b261a_PlaylistManager()
    {
        super("Audioplayer_1595754078_81254b261a_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // onCreate runs before any intent is delivered, so the broadcaster exists before any send
        // in onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * On teardown the loader is cancelled only when the recorded status is not SAVING. The
     * expander is cancelled whenever it is pending or running.
     */
    @Override
    public void onDestroy()
    {
        // stop a load still in progress, unless a save is under way
        if (status != PlaylistStatus.SAVING) {
            // Copied to a local so the null check and the calls use the same object even if the
            // worker replaces the field meanwhile.
            Playlist.PlaylistLoader loader = this.loader;
            if (loader != null && (loader.isLoading() || loader.isSaving()))
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        Playlist.PlaylistExpander expander = this.expander;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL can reach work the worker is
     * already doing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // a CANCEL intent marks the work as cancelled and stops the service

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if ("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.CANCEL".equals(action)) {
            // The flag is never reset. After it is set, each later LOAD on this instance ends as
            // CANCELLED_LOADING, and each later EXPAND with a loaded playlist ends as
            // CANCELLED_EXPANDING.
            cancelled = true;

            // best attempt to interrupt any in-flight operations
            if (loader != null)
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (expander != null)
                expander.cancel();

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    //  ***************************  Public API  ***************************

    // prefix for shared prefs broadcasting
    public static String getPREFIX() { return "com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager."; }

    /**
     * Reads the persisted status, so it answers from any component even when the service is not
     * running.
     */
    static boolean isExpandingPlaylist(ContextWrapper context) {
        return playlistStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingPlaylist(ContextWrapper context) {
        PlaylistStatus status = playlistStatus(context);

        // EXPANDING counts here and also in isSavingPlaylist, so during an expand both helpers
        // return true.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingPlaylist(ContextWrapper context) {
        PlaylistStatus status = playlistStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents work on.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1595754078_81254b261a_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static PlaylistStatus playlistStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The same preferences file and STATUS key that saveStatus writes. With no STATUS stored,
        // the result stays UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            // if STATUS exists in the shared prefs, use its value

            if (prefs.contains("STATUS")) {
                String sStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // A stored name that matches no constant makes valueOf throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(sStatus);
            }
        }

        return status;
    }

    static Intent getLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.LOAD", null, context, Audioplayer_1595754078_81254b261a_PlaylistManager.class);
        intent.putExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME", filename);
        // 0 ms max age means we won't check max age -- we always load the list whatever its age
        intent.putExtra("com.example.mediaplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L /*milliseconds*/);
        return intent;
    }

    //  ***************************  Data management methods  ***************************

    private void setStatus(PlaylistStatus status)
    {
        // in memory
        this.status = status;

        // shared prefs
        saveStatus("STATUS", status);
    }

    /**
     * Stores the status as its enum name, which playlistStatus turns back into a constant with
     * valueOf.
     */
    private void saveStatus(String attribute, PlaylistStatus currentStatus)
    {
        SharedPreferences sharedPrefs = getSharedPreferences("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(attribute, currentStatus.name());
                // commit writes synchronously on the worker thread, so a playlistStatus call made
                // after it returns sees the new value.
                editor.commit();
            }
        }
    }

    //  ***************************  Actual work happens here  ***************************

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.LOAD".equals(action)) {
            // load() overwrites LOADING with FRESH, STALE, NOT_FOUND or ERROR_LOADING. It leaves
            // LOADING in place only when the loader is cancelled without an error.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME");
            // Without the extra the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms. getLoadIntent
            // always sends 0, which turns the age check off.
            long maxAge = intent.getLongExtra("com.example.mediaplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L); // default 1 day

            if (filename != null && !"".equals(filename)) {
                Playlist playlist = load(filename, maxAge);
                // Checked after load returns because a cancel can arrive on the main thread while
                // open or readPlaylist runs. A cancelled load broadcasts an error even if a
                // playlist was read.
                if (!cancelled && !(loader != null && loader.isCancelled()) && !(expander != null && expander.isCancelled()))
                {
                    if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null)
                        {
                            Intent loaded = new Intent();
                            loaded.setAction("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored statically so later EXPAND and SAVE intents and
                            // getLoadedPlaylist callers use this playlist.
                            loadedPlaylist = playlist;

                            loaded.putExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME", filename);
                            loaded.putExtra("com.example.mediaplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            // send out the message that the list is loaded
                            broadcaster.sendBroadcast(loaded);
                        }
                    }
                    else {
                        // Reached when load returned null without a cancel. STATUS carries what
                        // load recorded, e.g. STALE for a file older than the limit or NOT_FOUND
                        // for a missing file.
                        Intent notloaded = new Intent();
                        notloaded.setAction("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notloaded.addCategory(Intent.CATEGORY_DEFAULT);

                        notloaded.putExtra("com.example.mediaplayer.PlaylistManager.extra.STATUS", status.name());
                        notloaded.putExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME", filename);

                        broadcaster.sendBroadcast(notloaded);
                    }
                }
                else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);

                broadcastError(filename, null);
            }
        }
        else if ("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = loadedPlaylist;
            // Expansion needs a playlist from an earlier LOAD or from setLoadedPlaylist. Without
            // one, the error carries neither filename nor id.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);
                return;
            }

            Playlist expanded;

            // Taken before the work so the cancel and failure broadcasts below can still name the
            // playlist when expanded is null.
            String playlistID = playlist.id;

            // parameters
            int filesResID = intent.getIntExtra("com.example.mediaplayer.PlaylistManager.extra.FILES_RES_ID", 0);
            // Each resource id defaults to 0 when its extra is absent.
            int titlesResID = intent.getIntExtra("com.example.mediaplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResID = intent.getIntExtra("com.example.mediaplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResID = intent.getIntExtra("com.example.mediaplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME");

            // Needs SAVE_AFTER_EXPANDING set true and a filename other than "". A null filename
            // passes this test, and save then ends it as ERROR_SAVING.
            boolean saveAfter =
                    !"".equals(filename) && intent.getBooleanExtra("com.example.mediaplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, playlist.id);
                expanded = null;
                return;
            }
            else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // A fresh expander per job takes the source playlist's id and title. Putting
                    // it in the field lets a CANCEL or onDestroy reach it while expand runs.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                    if (expander != null) {
                        String[] files = res.getStringArray(filesResID);
                        String[] titles = res.getStringArray(titlesResID);
                        String[] descriptions = res.getStringArray(descriptionsResID);
                        String[] trackTypes = res.getStringArray(trackTypesResID);

                        // carry the playlist's properties over to the expanded one
                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.subtitle = playlist.subtitle;
                        expander.imageUrl = playlist.imageUrl;

                        // this will take a while, it is the work
                        expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                    else {
                        expanded = null;
                    }
                }
                else {
                    expanded = null;
                }
            }
            else {
                expanded = null;
            }

            // Checked after the work because expander.cancel() can arrive from the main thread
            // while expand is running.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, playlistID);
            }
            else {
                // expanded is null when resources or the expander were unavailable, which gives
                // ERROR_EXPANDING with the id captured earlier.
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expanded);

                    // broadcast it
                    if (expanded != null) {
                        Intent exp = new Intent();
                        exp.setAction("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        exp.addCategory(Intent.CATEGORY_DEFAULT);

                        // Replaces the loaded playlist, so a later SAVE intent writes the expanded
                        // version.
                        loadedPlaylist = expanded;

                        exp.putExtra("com.example.mediaplayer.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcaster.sendBroadcast(exp);
                    }

                    // Runs after the EXPANDED broadcast. The status then moves through SAVING to
                    // SAVED with PLAYLIST_SAVED, or to ERROR_SAVING with an error broadcast.
                    if (saveAfter) {
                        save(expanded, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistID);
                }
            }
        }
        else if ("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.SAVE".equals(action)) {
            // With SAVING recorded, onDestroy leaves the loader alone. A null loadedPlaylist or
            // filename ends as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            // just save off the one we already have
            Playlist playlist = loadedPlaylist;
            String filename = intent.getStringExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME");
            save(playlist, filename);
        }
        else if ("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.action.CANCEL".equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Opens the file, checks its age and reads it only when young enough. It returns null for a
     * stale, missing, unreadable or cancelled file, and records a status for each case except a
     * cancel without an error.
     */
    private Playlist load(String filename, long maxAgeMilliseconds) {
        Playlist loaded = null;
        // Assigned to the field before open so a CANCEL or onDestroy on the main thread can set
        // its loadState while open runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Read before open, so time spent opening does not count toward the file's age.
                long millis = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {
                    // check against max age -- a max age of 0 or less accepts any age
                    long age = millis - loader.timestamp;
                    // Example: a file modified 2 h ago with a 1 day limit gives an age of
                    // 7,200,000 ms and is read. A timestamp in the future gives a negative age
                    // and is rejected unless the limit is 0 or less.
                    if (maxAgeMilliseconds <= 0L || (age >= 0L && age <= maxAgeMilliseconds)) {
                        loaded = loader.readPlaylist(this);

                        // FRESH is set even if readPlaylist returns null; the caller then
                        // broadcasts PLAYLIST_NOT_LOADED with status FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // ignore the file since it is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded;
    }

    /**
     * Success ends in SAVED with a PLAYLIST_SAVED broadcast and returns early. Every other path
     * falls through to ERROR_SAVING.
     */
    private void save(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a CANCEL now targets the save. onDestroy skips it
            // because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            // save
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                // drop down to status broadcast
                e.printStackTrace();
            }
        }

        // Reached on invalid arguments or when save() throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    //  ***************************  Sending messages  ***************************

    private void broadcastError(String filename, String playlistId)
    {
        // STATUS comes from the in-memory status, so each caller sets the failure status before
        // calling this.
        Intent intent = new Intent();
        intent.setAction("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.example.mediaplayer.PlaylistManager.extra.STATUS", status.name());

        // Only non-null values are added, so receivers must treat FILENAME and PLAYLIST_ID as
        // optional. An empty filename from a LOAD is still added.
        if (filename != null) {
            intent.putExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.example.mediaplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename)
    {
        // No STATUS extra is added; its one caller, save, has just set SAVED.
        Intent saved = new Intent();
        saved.setAction("com.example.mediaplayer.Audioplayer_1595754078_81254b261a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.example.mediaplayer.PlaylistManager.extra.FILENAME", filename);

        broadcaster.sendBroadcast(saved);
    }
}
