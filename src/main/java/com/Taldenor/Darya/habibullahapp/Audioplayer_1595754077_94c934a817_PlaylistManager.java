/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A load request opens a file through a
 * Playlist.PlaylistLoader, checks its age against a limit, and publishes the result in the static
 * loadedPlaylist and to AudioService. An expand request builds a new playlist from four resource
 * string arrays on top of loadedPlaylist and can then save it. Progress is kept in the volatile
 * status field and persisted to shared preferences, so the static readStatus helpers let other
 * components poll it. Cancellation arrives through onStartCommand, which sets flags that
 * onHandleIntent checks after the work returns.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595754077_94c934a817_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built from this prefix; getActionPrefix exposes it so
     * receivers can match them.
     */
    private static final String ACTION_PREFIX = "com.example.musicplayer.Audioplayer_1595754077_94c934a817.PlaylistManager.";

    /**
     * Shared preferences file that holds the persisted status under the key STATUS; setStatus
     * writes it and readStatus reads it.
     */
    private static final String PREFS_NAME = "com.example.musicplayer.Audioplayer_1595754077_94c934a817.PlaylistManager";

    /**
     * Extra keys use this prefix, which differs from ACTION_PREFIX, so senders and receivers must
     * use these constants rather than rebuild the strings.
     */
    private static final String EXTRA_PREFIX = "com.example.musicplayer.PlaylistManager.";

    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";

    private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL_LOADING = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Age limit for a load in milliseconds; zero or less turns the age check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used when a load intent carries no max-age
     * extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Set in onCreate; every broadcast helper depends on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Replaced on each load and save, and volatile because onStartCommand and onDestroy on the
     * main thread flag it while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only a cancel request sets this and nothing here clears it, so later requests handled by the
     * same instance take their cancelled branches.
     */
    private volatile boolean cancelled;

    /**
     * Copy of the status last passed to setStatus; broadcastError and the not-loaded broadcast
     * send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a service instance; expansion uses it as its base, and both load and
     * expand replace it.
     */
    private static Playlist loadedPlaylist;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
            Audioplayer_1595754077_94c934a817_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    public Audioplayer_1595754077_94c934a817_PlaylistManager() {
        super("Audioplayer_1595754077_94c934a817_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needs the service's context, which is attached by the time onCreate runs.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running (status SAVING) the loader is left alone; otherwise an active
        // load or save is marked CANCELLED for the loader to notice.
        if ((status != PlaylistStatus.SAVING)
            && (loader != null)
            && (loader.isLoading() || loader.isSaving())) {
            loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // A pending or running expansion is cancelled as well.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * Cancellation is handled here, ahead of the queued work.
         */
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches a request already running in onHandleIntent; the cancel intent itself is
            // still queued and ignored there.
            if (ACTION_CANCEL_LOADING.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                    /*
                     * Note: we don't set status here, onHandleIntent detects the cancellation.
                     */
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id requests a stop even if other requests are still
                // queued.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Persisted before the work starts, so isLoadingOrExpanding reports it to pollers.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives the one-day default; createLoadIntent always sets 0
                // instead.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked first, so even a playlist that was fully read is
                    // discarded and reported as an error with status CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localIntent);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field and AudioService are updated before the broadcast, so a
                        // receiver can call getLoadedPlaylist and find the new playlist.
                        loadedPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    // A null or empty filename fails without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy, so a concurrent setLoadedPlaylist cannot change the base partway
                // through.
                final Playlist current = loadedPlaylist;
                if (current != null) {
                    Playlist playlist = null;
                    final String id = current.id;
                    Resources resources;
                    // Each id must name a string array; the four arrays are passed by position to
                    // expand.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not the empty string.
                    final boolean save = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the request before any
                    // expansion work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current == null
                        || (resources = this.getResources()) == null
                        || (expander = new Playlist.PlaylistExpander(current.id,
                            current.title)) == null) {
                    } else {
                        String[] filenames = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.author = current.author;
                        expander.imageUrl = current.imageUrl;
                        expander.description = current.description;
                        expander.subtitle = current.subtitle;
                        // expand then build produces the new playlist; expander stays in the field
                        // so onStartCommand and onDestroy can cancel it meanwhile.
                        playlist = expander.expand(
                            filenames, titles, descriptions, trackTypes)
                            .build();
                    }
                    // A cancelled expander wins over a built playlist: the result is dropped and
                    // an error goes out with the base playlist's id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears first, then loadedPlaylist is replaced and the
                        // broadcast is sent.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        if (save) {
                            // The save runs after the broadcast on the same thread, so the status
                            // moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // Nothing loaded to expand, so the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds at this moment; savePlaylist turns null into
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_LOADING.equals(action)) {
                /*
                 * onStartCommand handles this.
                 */
            }
        }
    }


    /**
     * Returns null unless the file opens without error or cancellation and is young enough,
     * setting status on each path. Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before
     * start gives age above the limit, so STALE and null. A timestamp later than start gives a
     * negative age, also stale unless maxAge is zero or less.
     */
    private Playlist loadPlaylist(String path, long maxAge) {
        Playlist playlist = null;
        // Stored in the field before opening, so a cancel can flag it during the read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so the age is measured from when the request began.
                long start = System.currentTimeMillis();
                loader.open(this, path);
                // A cancelled or failed read returns null. A cancelled one leaves the status at
                // LOADING; a failed one sets ERROR_LOADING.
                if (!(loader.isCancelled() || loader.hasError())) {
                    long age = start - loader.timestamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        /*
                         * Checked but stale.
                         */
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Checked before any loader is made; the error broadcast carries the filename even when it
        // is null or empty.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the earlier loader in the field, so onStartCommand and onDestroy see the save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // The saved broadcast is only sent after save returned without an exception.
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; putStatus only stores enum names, which
     * valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(
                sharedPreferences.getString(STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        // Each of these helpers reads the persisted value, so they work from any component without
        // a reference to the service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Field and preferences are updated together so in-process broadcasts and outside pollers
        // agree.
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the value is stored before the caller's next
                // step; the callers here run on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        /*
         * Send an error broadcast message with a filename or playlistID if
         * not null.
         */
        Intent localIntent = new Intent();
        localIntent.setAction(
            BROADCAST_ERROR);
        localIntent.addCategory(
            Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling, so the extra names the cause.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(
            Intent.CATEGORY_DEFAULT);
        // Unlike broadcastError, no status extra is sent; the action itself means success.
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }
}
