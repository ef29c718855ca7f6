/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file,
 * expanding the current playlist from string-array resources, and saving a playlist to a file.
 * Each job writes its status both to a field and to SharedPreferences, so the static query methods
 * can read it from other components. Each job reports its result as a local broadcast carrying the
 * filename, the playlist id or the status name. The static currentPlaylist is shared state: a
 * successful load or expand replaces it, and expand and save read it. A cancel is caught in
 * onStartCommand before the intent is queued, so it can reach a loader or expander while a job is
 * still running.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistExpander;
import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595754077_bc2c0ee526_PlaylistManager extends IntentService {
    private static final String PREFS_NAME =
            "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager";
    private static final String PREF_PREFIX =
            "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.";
    private static final String PREF_STATUS =
            "STATUS";

    private static final String ACTION_LOAD = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.example.musicapp.Audioplayer_1595754077_bc2c0ee526.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.example.musicapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.example.musicapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.example.musicapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.musicapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.musicapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Used only when a LOAD intent has no max-age extra; createLoadIntent always supplies 0, which
     * turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;   // one day

    /**
     * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
     * it is the input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes this field on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save, so a cancel or onDestroy acts on whichever loader ran
     * most recently.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true, so once a cancel arrives, any later LOAD or EXPAND handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;


    /**
     * Builds an explicit intent aimed at this service, so no intent filter is needed to deliver
     * it.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_bc2c0ee526_PlaylistManager.class);
        load.putExtra(EXTRA_FILENAME, filename);
        // With 0, loadPlaylist skips the staleness test, because it compares ages only when
        // maxAgeMillisecs is greater than 0.
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return load;
    }

    public Audioplayer_1595754077_bc2c0ee526_PlaylistManager() {
        super("Audioplayer_1595754077_bc2c0ee526_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every result goes through this local broadcaster, so receivers must be registered with
        // LocalBroadcastManager in this process.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // cancel any loading or expanding still in progress

        if (status != PlaylistStatus.SAVING) {
            // The SAVING check above keeps a save that is under way from being marked cancelled; a
            // load is cancelled by writing the loader state directly.
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.loadState = PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String 			action;
        String          errorPlaylistId;
        String          filename;
        Playlist 		playlist;
        long			maxAgeMillisecs;

        // A null intent is ignored, and no status or broadcast is produced for it.
        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day.
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename skips loading entirely; broadcastError then omits the
                // filename extra when it is null.
                if (filename != null && !"".equals(filename)) {
                    // load the playlist in background
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked only after loadPlaylist returns, so a cancelled load
                    // still opens the file, but it reports CANCELLED_LOADING instead of a result.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // The audio service is told about the playlist before the broadcast goes
                        // out and before currentPlaylist is replaced.
                        AudioService.onPlaylistLoaded(playlist);
                        // send playlist notification to any active broadcast receivers
                        if (playlist != null) {
                            Intent nextIntent = new Intent();
                            nextIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            nextIntent.putExtra(EXTRA_FILENAME, filename);
                            nextIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(nextIntent);
                        }
                    } else {
                        // send playlist not loaded notification to any active broadcast receivers
                        Intent nextIntent = new Intent();
                        // The status extra carries whatever loadPlaylist set, such as STALE or
                        // NOT_FOUND, so receivers can tell why no playlist came back.
                        nextIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        nextIntent.putExtra(EXTRA_STATUS, status.name());
                        nextIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(nextIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                Resources resources;
                boolean saveAfterExpanding;
                Playlist source;

                setStatus(PlaylistStatus.EXPANDING);

                // expand the current playlist
                source = currentPlaylist;

                // With no current playlist there is nothing to expand, and the error broadcast
                // carries neither a filename nor an id.
                if (source != null) {
                    errorPlaylistId = source.id;
                    // A missing extra leaves an id of 0, and getStringArray rejects that with
                    // Resources.NotFoundException, so callers must supply all four ids.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because only "" is excluded. For example,
                    // a null filename with the flag true gives saveAfterExpanding true, and
                    // savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        playlist = null;
                        return;
                    } else if (source != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Kept in a field rather than a local so that onStartCommand and
                            // onDestroy can cancel it while expand runs.
                            this.expander = new PlaylistExpander(source.id, source.title);

                            if (this.expander != null) {
                                // The four arrays are read from resources and handed to expand in
                                // this order.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Metadata is copied so the expanded playlist keeps the same
                                // subtitle, author, description and image URL.
                                this.expander.subtitle = source.subtitle;
                                this.expander.author = source.author;
                                this.expander.description = source.description;
                                this.expander.imageUrl = source.imageUrl;

                                // The playlist id and title come from the source through the
                                // constructor; the other metadata was copied just above.
                                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // A cancel from onStartCommand or onDestroy during expand takes precedence
                    // over a built playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, errorPlaylistId);
                    } else if (playlist != null) {
                        // EXPANDED is set before the save below, so with saveAfterExpanding the
                        // final status becomes SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // notify the audio service about the expanded playlist
                        AudioService.onPlaylistExpanded(playlist);

                        // send playlist expanded notification to any active broadcast receivers
                        if (playlist != null) {
                            Intent nextIntent = new Intent();
                            nextIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source, so a later SAVE or EXPAND
                            // works on the expanded version.
                            currentPlaylist = playlist;
                            nextIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(nextIntent);
                        }

                        // now that the playlist expansion completed successfully, save the playlist
                        if (saveAfterExpanding) {
                            // Only the expanded playlist is saved, and only after the expanded
                            // broadcast has been sent.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when expansion produced no playlist; the id of the source is
                        // still reported.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, errorPlaylistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null current playlist, or a null or empty filename, makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect even while
     * another intent is being handled.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Set first, so that onHandleIntent sees the cancel even if the loader or expander
                // has not been created yet.
                cancelled = true;

                // cancel loading, expanding
                if (this.loader != null) {
                    // The loader state is written directly, and the loader running on the worker
                    // thread then reports isCancelled.
                    this.loader.loadState = PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // super.onStartCommand below still queues the CANCEL intent, and onHandleIntent
                // does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. A
     * cancelled loader leaves status at LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;
        long now;
        long age;

        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is read before the file is opened, and the file's timestamp is
                // read after it.
                now = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {	// if not cancelled or failed
                    // calculate age of playlist, with result in milliseconds
                    age = now - loader.timestamp;

                    // Worked example: with maxAgeMillisecs 86400000 and a timestamp 90000000 ms
                    // old, age 90000000 > 86400000 gives STALE and null. A timestamp in the future
                    // gives a negative age and is also stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set even if readPlaylist returns null, and the caller then
                        // sends PLAYLIST_NOT_LOADED with status FRESH.
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException err) {
                // return null
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException err) {
                // FileNotFoundException is caught first because it is an IOException; every other
                // IOException counts as a load error.
                err.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Bad input skips the save and falls through to ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared loader field, so onDestroy leaves it alone while status is
            // SAVING.
            loader = new PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // notify any active broadcast receivers
                broadcastSaved(filename);

                // Returning here skips the error reporting below, which runs only for invalid
                // input or an IOException.
                return;
            } catch (IOException err) {
                err.printStackTrace();
                // continue below and set status to error
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Both the field and SharedPreferences are updated. The field serves this instance, and the
     * preference serves the static getStatus readers.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        saveStatus(PREF_STATUS, status);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored name that no longer matches a
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        SharedPreferences prefs;
        String enumString;
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            enumString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(enumString);
        }

        return result;
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so a getStatus call made
                // after setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(final String filename) {
        Intent nextIntent = new Intent();
        nextIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
        nextIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(nextIntent);
    }

    /**
     * The status extra is whatever status holds at the time of the call, so callers set the status
     * before reporting.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent nextIntent = new Intent();
        nextIntent.setAction(BROADCAST_ERROR);
        nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
        nextIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            nextIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            nextIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(nextIntent);
    }

    /**
     * Returns null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefix() {
        return PREF_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1595754077_bc2c0ee526_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Reads the stored status, so the answer reflects the last setStatus call even after the
     * service has stopped.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status;

        status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts here, because an expand may end in a save.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status;

        status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
