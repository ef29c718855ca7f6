/*
 * Runs playlist load, expand and save requests on an IntentService worker thread and reports each
 * outcome as a local broadcast. The intent action picks the branch in onHandleIntent. A load reads
 * a file through a PlaylistLoader, an expand builds a larger playlist from four string-array
 * resources, and a save writes the shared playlist. Each status change goes through setStatus,
 * which keeps it in a field and in SharedPreferences so the static status queries can read it from
 * any context. The static currentPlaylist is set by successful loads and expands or by
 * setCurrentPlaylist, and it is read by expand and save.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595754077_190ed40004_PlaylistManager extends IntentService {

    /**
     * The action and broadcast names below begin with this prefix; the EXTRA_ keys do not, since
     * they leave out the Audioplayer_1595754077_190ed40004 segment.
     */
    public static String getActionPrefix() {
        return "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.";
    }

    // Actions
    private static final String ACTION_LOAD = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.action.CANCEL";

    // Intent Extras
    public static final String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager.broadcast.ERROR";

    private static final String PREFERENCES_KEY = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_190ed40004.PlaylistManager";

    /**
     * Written by the worker thread in setStatus and read by onDestroy on the main thread, hence
     * volatile; broadcasts send its name as EXTRA_STATUS, so it must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save so that onStartCommand and onDestroy, on the main thread, can
     * mark the running one cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared in the shown code, so every later load or expand
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1595754077_190ed40004_PlaylistManager() {
        super("Audioplayer_1595754077_190ed40004_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist tests age only when
     * maxAgeMillis > 0; an intent without this extra gets DAY_IN_MILLIS in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_190ed40004_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the read is cancelled, fails, finds no file or finds a stale file. Only
     * the stale, missing, failed and I/O error cases change the status here.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        long now;
        long age;
        if (loader != null) {
            try {
                // The clock is read before open, so the age is measured from the start of the
                // read.
                now = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasError()) {
                    if (loader.hasError()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                age = now - this.loader.timestamp;
                //if stale, return null
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Reached only after the age test passes; if readPlaylist throws, the catch blocks
                // below set the status instead of FRESH.
                playlist = this.loader.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value setStatus persisted and falls back to UNKNOWN when none is stored;
     * Enum.valueOf throws IllegalArgumentException for a stored name that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist savedPlaylist) {
        currentPlaylist = savedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast, before any loader is made.
        if(playlist == null || filename == null || "".equals(filename)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replacing the loader field lets onDestroy and a cancel intent reach the save, though
        // onDestroy leaves it alone while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                // SAVED is set before the broadcast so that receivers calling getStatus see it.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field is updated first, then persisted; the broadcast helpers read the field for
        // EXTRA_STATUS.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // usually follows, and getStatus called from a receiver sees it.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a cancel from a failure, for example
        // CANCELLED_LOADING versus ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading and as saving too, so while an expand runs, isExpanding,
     * isLoading and isSaving are all true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast helper runs; onHandleIntent is only called after
        // onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //if not saving and still loading, cancel it
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        //if expanding, cancel it
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may pass null when the service is restarted after its process has gone
        // away.
        if (intent == null) {
            return;
        }

        Resources resources;
        final String action = intent.getAction();
        Playlist playlist = null;

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so even a bad request passes
            // through LOADING to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if(filename == null || "".equals(filename)){
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is tested after the load and wins even when a playlist was read.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (playlist != null) {
                // AudioService hears of the playlist before the broadcast, and
                // broadcastPlaylistLoaded is what stores it as currentPlaylist; the status stays
                // FRESH from loadPlaylist.
                AudioService.onPlaylistLoaded(playlist);
                broadcastPlaylistLoaded(filename, playlist);
            }
            else {
                // EXTRA_STATUS then carries what loadPlaylist left, such as STALE or NOT_FOUND.
                broadcastPlaylistNotLoaded(filename);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // A local copy, so a setCurrentPlaylist call during the expand does not change the
            // source.
            final Playlist initialPlaylist = currentPlaylist;
            if (initialPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = initialPlaylist.id;

            // A missing id defaults to 0, which names no resource, so getStringArray below throws
            // Resources.NotFoundException; callers must pass all four ids.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
            final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            boolean saveOk = true;
            String[] fileNames, titles, descriptions, trackTypes;

            // An empty filename only skips the save; a null one still reaches savePlaylist, which
            // reports ERROR_SAVING.
            if ("".equals(saveFilename)) {
                saveOk = false;
            }

            // A cancel that arrived before building stops here, before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, initialPlaylist.id);
                return;
            }
            else if (initialPlaylist != null) {
                resources = this.getResources();

                if (resources != null) {
                    // Stored in the field so that onStartCommand and onDestroy can cancel the
                    // running expand.
                    expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
                    if (expander != null) {
                        fileNames = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);
                        // Metadata is carried over from the initial playlist, while id and title
                        // go through the constructor.
                        expander.description = initialPlaylist.description;
                        expander.imageUrl = initialPlaylist.imageUrl;
                        expander.author = initialPlaylist.author;
                        expander.subtitle = initialPlaylist.subtitle;

                        playlist = expander.expand(fileNames, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel that arrives during expand or build wins over a built playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (playlist != null) {
                // The order is status, AudioService, then the broadcast, which sets
                // currentPlaylist, then the optional save, which moves the stored status on to
                // SAVING and then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                broadcastPlaylistExpanded(playlist);
                if (saveAfterExpanding && saveOk) {
                    savePlaylist(playlist, saveFilename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again or replaces it with ERROR_SAVING; what it saves is
            // the static currentPlaylist, so a save needs a prior load, expand or
            // setCurrentPlaylist.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before it is queued, so a cancel
        // reaches a load or expand already running on the worker.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // The state is set directly, as onDestroy does.
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells the receiver why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        if (playlist != null) {
            // currentPlaylist is set before sending, so a receiver calling getCurrentPlaylist gets
            // the new playlist.
            currentPlaylist = playlist;
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            // As with loads, the shared playlist is replaced before the broadcast goes out.
            currentPlaylist = playlist;
        }
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }
}
