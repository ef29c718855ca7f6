/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action. Every step records a PlaylistStatus both in the status
 * field and in private SharedPreferences through setStatus, so other components can poll progress
 * with the static readStatus helpers, while outcomes go out as local broadcasts carrying file
 * name, playlist id or status extras. A loaded or expanded playlist is stored in the static
 * currentPlaylist, which later expand and save requests read, so those requests act on whatever an
 * earlier request left there. Cancel requests are caught in onStartCommand on the main thread and
 * reach the running work only through the volatile cancelled flag and the loader and expander
 * fields.
 */
package com.Taldenor.Darya.habibullahapp;

import static com.Taldenor.Darya.habibullahapp.PlaylistStatus.*;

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

public class Audioplayer_1595754078_026ec19c93_PlaylistManager extends IntentService {

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; it holds the value last passed to setStatus, or UNKNOWN before the first
     * call.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    /**
     * Static so the playlist outlives this service instance, which the system destroys once its
     * queue is empty; the next expand or save request can read it from a new instance.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and cancelled from onStartCommand or onDestroy on the main
     * thread, hence volatile; each field holds one object, so only the latest loader or expander
     * can be cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request and not cleared within this instance, so a later load with a file
     * name, or an expand with a current playlist, handled by the same instance reports a cancelled
     * status.
     */
    private volatile boolean cancelled;

    /**
     * readStatus opens this same preferences file, so it sees what putStatus committed.
     */
    private final static String PREFS_NAME =
            "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_026ec19c93.PlaylistManager";

    private final static String PREFS_STATUS = "STATUS";

    public final static String PREFS_PREFIX = PREFS_NAME + ".";
    public static String getPrefix() {
        return PREFS_PREFIX;
    }
    public final static String PLAYLIST_LOADED =
            PREFS_PREFIX + "broadcast.PLAYLIST_LOADED";
    public final static String PLAYLIST_NOT_LOADED =
            PREFS_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String PLAYLIST_EXPANDED =
            PREFS_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public final static String PLAYLIST_SAVED =
            PREFS_PREFIX + "broadcast.PLAYLIST_SAVED";
    public final static String ERROR =
            PREFS_PREFIX + "broadcast.ERROR";
    public final static String EXTRA_STATUS =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    public final static String EXTRA_FILENAME =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_FILES_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only a positive value turns on the staleness check in loadPlaylist; zero or a negative value
     * loads the file whatever its age.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Ignored when EXTRA_FILENAME is an empty string, since saveAfterExpanding is then forced to
     * false.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String ACTION_LOAD =
            PREFS_PREFIX + "action.LOAD";
    public final static String ACTION_EXPAND =
            PREFS_PREFIX + "action.EXPAND";
    public final static String ACTION_SAVE =
            PREFS_PREFIX + "action.SAVE";
    public final static String ACTION_CANCEL =
            PREFS_PREFIX + "action.CANCEL";
    /**
     * Assigned in onCreate, which runs before any intent is delivered, so every broadcast helper
     * can use it.
     */
    private LocalBroadcastManager broadcastManager;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1595754078_026ec19c93_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public Audioplayer_1595754078_026ec19c93_PlaylistManager() {
        super("Audioplayer_1595754078_026ec19c93_PlaylistManager");
    }

    /**
     * Called on the worker thread once per queued intent, in arrival order; a null intent or an
     * unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs =
                    intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                // A null or empty file name skips loading and reports ERROR_LOADING through an
                // error broadcast.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Checked after the load so that a cancel arriving on the main thread during
                    // the read wins even if a playlist came back, which is then dropped; an
                    // expander left from an earlier expand in this instance also counts.
                    if (cancelled ||
                        ((loader != null) && loader.isCancelled()) ||
                        (expander != null) && expander.isCancelled()) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent, so a receiver that calls
                            // getCurrentPlaylist finds this playlist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(
                                EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(
                                EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(
                            EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(
                            EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                final Playlist sourcePlaylist = getCurrentPlaylist();
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    // A missing extra gives id 0; getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, and nothing in this
                    // method catches it.
                    final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileNameToSave =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off, but a null one still reads the flag, so
                    // with the flag true savePlaylist(result, null) runs and ends in ERROR_SAVING
                    // with an error broadcast.
                    final boolean saveAfterExpanding =
                        "".equals(fileNameToSave) ?
                            false :
                            intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    Playlist result = null;
                    // A cancel that arrived before this point stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding so onStartCommand or onDestroy
                            // can cancel it while expand runs.
                            expander =
                                new Playlist.PlaylistExpander(
                                    sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                final String[] files =
                                        res.getStringArray(filesResId);
                                final String[] titles =
                                        res.getStringArray(titlesResId);
                                final String[] descriptions =
                                        res.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        res.getStringArray(trackTypesResId);
                                // The expander constructor takes only id and title, so the
                                // remaining metadata is copied across from the source playlist.
                                expander.subtitle = sourcePlaylist.subtitle;
                                expander.author = sourcePlaylist.author;
                                expander.description = sourcePlaylist.description;
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                result = expander.expand(
                                    files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand discards any result and reports CANCELLED_EXPANDING
                    // with the source playlist id.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (result != null) {
                        setStatus(EXPANDED);
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the source playlist, so a following save or expand works on
                            // the expanded one.
                            setCurrentPlaylist(result);
                            broadcastIntent.putExtra(
                                EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Runs after the expanded broadcast, so status moves on from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, fileNameToSave);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist, so the error broadcast carries neither file name nor
                    // id.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, or a null or empty file name, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a cancel reach work already
     * running on the worker thread; the cancel intent is still queued and onHandleIntent then
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is stopped by writing its loadState directly, the expander
                    // through its cancel method.
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops an unfinished load or expand when the service goes away; the loader is left alone
     * while status is SAVING, so a running save is not cancelled here.
     */
    @Override
    public void onDestroy() {
        if (status != SAVING) {
            if (loader != null &&
                    (loader.isLoading() ||
                        loader.isSaving())) {
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null &&
            (expander.isPending() ||
                expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the last status committed by putStatus, so it works from any context without a running
     * service, and returns UNKNOWN when none is stored; stored values are enum names, which
     * valueOf matches.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = UNKNOWN;
        final SharedPreferences playlistPrefs =
                cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (playlistPrefs != null &&
                playlistPrefs.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(
                playlistPrefs.getString(PREFS_STATUS, UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Works on the persisted status: EXPANDING gives true here and in isSavingOrExpanding, while
     * SAVING gives true only in isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus currentStatus = readStatus(cw);
        return currentStatus == LOADING ||
            currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus currentStatus = readStatus(cw);
        return currentStatus == SAVING ||
            currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) ==
            PlaylistStatus.EXPANDING;
    }

    /**
     * The max age of 0 turns the staleness check off: in loadPlaylist the test maxAgeMillisecs > 0
     * is false, so a playlist saved any time ago loads.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent result;
        result = new Intent(
            ACTION_LOAD,
            null,
            context,
            Audioplayer_1595754078_026ec19c93_PlaylistManager.class);
        result.putExtra(
            EXTRA_FILENAME,
            fileName);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Opens the file, rejects it as STALE when its timestamp is too old or in the future,
     * otherwise reads it; returns null on any other outcome. Example: with the default maximum of
     * 86,400,000 ms and a file written two days ago, delta is 172,800,000, which exceeds the
     * maximum, so the status is STALE and the result null.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so time spent opening does not count toward the file's age.
                final long now = System.currentTimeMillis();
                loader.open(this, fileName);
                // A cancelled loader without an error matches neither branch, so status stays
                // LOADING and the caller's cancel check reports it.
                if (!loader.isCancelled() && !loader.hasError()) {
                    final long delta = now - loader.timestamp;
                    if (maxAgeMillisecs > 0 &&
                        (delta < 0 ||
                         delta > maxAgeMillisecs)) {
                        setStatus(STALE);
                        return result;
                    }
                    result = loader.readPlaylist(this);
                    // FRESH is set before onHandleIntent tells AudioService, so a status read
                    // from there already shows the load.
                    setStatus(FRESH);
                } else if (loader.hasError()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException fne) {
                setStatus(NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Writes the playlist through a new loader; success sets SAVED and sends PLAYLIST_SAVED, while
     * an IOException, a null playlist or a null or empty file name sets ERROR_SAVING and sends an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(SAVING);
            boolean error = false;
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(SAVED);
                    broadcastSaved(fileName);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    error = true;
                }
            }
            if (error) {
                setStatus(ERROR_SAVING);
                broadcastError(fileName, null);
            }
        } else {
            setStatus(ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field and the stored value are changed together here, keeping them in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREFS_STATUS, this.status);
    }

    private void putStatus(String prefsStatus, PlaylistStatus newStatus) {
        final SharedPreferences playlistPrefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (playlistPrefs != null &&
                (editor = playlistPrefs.edit()) != null) {
            // commit writes synchronously, so the stored status is in place before the caller
            // sends any broadcast about it.
            editor.putString(
                prefsStatus,
                newStatus.name()).commit();
        }
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends ERROR with the current status name, so callers set the failing status first; file name
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(
                EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(
                EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
