/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. createLoadIntent builds a load request. A
 * cancel intent is caught in onStartCommand on the main thread, where it flags the loader and
 * expander while onHandleIntent may still be working. Every step writes a PlaylistStatus to a
 * volatile field and to SharedPreferences, so the static helpers such as readStatus and
 * isExpanding can answer from any component without a service instance. The latest loaded or
 * expanded playlist lives in a static field: LOAD and EXPAND replace it, and SAVE writes it out.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595754073_8fd332509b_PlaylistManager extends IntentService {
    /**
     * Shared by the request and broadcast action names; getActionPrefix exposes it so receivers
     * can match the broadcast actions.
     */
    private static final String ACTION_PREFIX = "com.example.audioapp.Audioplayer_1595754073_8fd332509b.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get them. LOADED
     * carries the filename and playlist id, and NOT_LOADED carries the filename and the status
     * that explains the failure.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * ERROR always carries EXTRA_STATUS, and adds the filename or playlist id only when the caller
     * passes one.
     */
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Parameters for Intent actions
    public static final String EXTRA_FILENAME = "com.example.audioapp.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.example.audioapp.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.example.audioapp.PlaylistManager.extra.STATUS";
    /**
     * These four extras each name a string array resource; EXPAND reads them with a default of 0,
     * so an expand request has to supply all four.
     */
    public static final String EXTRA_FILES_RES_ID = "com.example.audioapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.example.audioapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.audioapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.audioapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.audioapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read as a long: 0 or below turns the freshness check off, and when the extra is absent a
     * limit of one day applies.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.audioapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The status is stored in this preference file under PLAYLIST_STATUS_KEY as the enum
     * constant's name.
     */
    private static final String PREFS_NAME = "com.example.audioapp.Audioplayer_1595754073_8fd332509b.PlaylistManager";
    private static final String PLAYLIST_STATUS_KEY = "STATUS";
    /**
     * volatile because onStartCommand and onDestroy read and change these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request. Nothing in this class clears it, so every later LOAD or EXPAND
     * handled by the same instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is what getLoadedPlaylist returns to
     * other components.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the persisted value. broadcastError and the NOT_LOADED broadcast read it, so they
     * must run after the setStatus that explains the outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audioplayer_1595754073_8fd332509b_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audioplayer_1595754073_8fd332509b_PlaylistManager");
    }

    /**
     * Builds a load request with the freshness check disabled; the caller still has to start the
     * service with it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754073_8fd332509b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the max-age check
        return intent;
    }

    /**
     * Returns a playlist only when the read finished, was not cancelled and is fresh enough.
     * Stale, missing and unreadable files set a status and return null. A cancelled read returns
     * null and leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistStore = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistStore != null) {
            try {
                // Taken before open, so the age includes the time spent opening. For example, a
                // stored timestamp 1,000 ms older than this gives an age of 1000, which is fresh
                // against a limit of 86,400,000.
                long ts = System.currentTimeMillis();

                playlistStore.open(this, filename);
                // A cancel that lands during open leaves the status at LOADING here, and
                // onHandleIntent then reports CANCELLED_LOADING.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.hasError()) {
                        long age = ts - playlistStore.timestamp;
                        // A negative age, where the stored timestamp is later than now, counts as
                        // stale unless maxAgeMillis is 0 or less.
                        if (maxAgeMillis <= 0L || age >= 0 && age <= maxAgeMillis) {
                            // FRESH is set only after readPlaylist returns; if readPlaylist
                            // throws, a catch below sets NOT_FOUND or ERROR_LOADING instead.
                            playlist = playlistStore.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first, so broadcasts built right after this call read the same
        // value that was persisted.
        status = newStatus;
        persistStatus(PLAYLIST_STATUS_KEY, status);
    }

    /**
     * Answers from the preference file, so it works without the service running. With no stored
     * value it returns UNKNOWN, and a stored string that is not a constant name makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLIST_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist and a null or empty filename skip the save entirely. Both those inputs and
     * an IOException from save end in ERROR_SAVING with an error broadcast naming the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);

            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    // SAVED is persisted before the broadcast, so a receiver that calls readStatus
                    // sees it.
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        // commit() writes synchronously on the calling thread, so the value is stored before
        // setStatus returns and readStatus on another thread sees it.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * One error broadcast serves load, save and expand failures; the status name in EXTRA_STATUS
     * tells receivers which one happened.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);

    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each of these helpers reads the persisted status, so a value left behind by an earlier run
     * still counts, for example LOADING if the process ended mid-load.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every broadcast path uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If shut down while loading or expanding a playlist, cancel that work.

        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
            // Setting loadState directly marks the loader cancelled. The condition skips this
            // while the status is SAVING, so a save in progress is not cut short.
            playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD path: set LOADING, validate the filename, read the file, then report a
            // cancellation, a loaded playlist or a not-loaded status, in that order of precedence.
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, used only when the extra is
                // absent; createLoadIntent always supplies 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                playlist = loadPlaylist(filename, maxAgeMillis);

                // Report a cancellation of this service, the loader or the expander.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    AudioService.onPlaylistLoaded(playlist);
                    if (playlist != null) {
                        Intent intent1 = new Intent();
                        intent1.setAction(ACTION_PLAYLIST_LOADED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast is sent, so
                        // receivers calling getLoadedPlaylist get this one.
                        setLoadedPlaylist(playlist);
                        intent1.putExtra(EXTRA_FILENAME, filename);
                        intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intent1);
                    }
                } else {
                    // EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent intent2 = new Intent();
                    intent2.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    intent2.putExtra(EXTRA_STATUS, status.name());
                    intent2.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(intent2);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                // EXPANDING is persisted before the null check, so a missing playlist moves
                // straight to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                // Retrieve current playlist from class member reference
                Playlist currentPlaylist = loadedPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept in a local so the failure broadcasts below still name the source playlist.
                String playlistId = currentPlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty check, so with the flag set the save still runs
                // and savePlaylist ends in ERROR_SAVING. An empty name skips saving.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                playlist = null;

                // Checked here before any work and again after expand(), because a cancel can
                // arrive from the main thread at any point.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {

                        // Build the expanded playlist from the string array resources named in the intent.
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (playlistExpander != null) {
                            // Each array is looked up by the resource id taken from the intent,
                            // and all four are passed to expand together.
                            final String[] audioFiles = resources.getStringArray(filesResId);
                            final String[] audioTitles = resources.getStringArray(titlesResId);
                            final String[] audioDescriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.imageUrl = currentPlaylist.imageUrl;
                            playlistExpander.author = currentPlaylist.author;
                            playlistExpander.subtitle = currentPlaylist.subtitle;
                            // The metadata is copied before expand() so the built playlist keeps
                            // the original's description, image, author and subtitle.
                            playlist = playlistExpander.expand(audioFiles, audioTitles, audioDescriptions, trackTypes).build();
                        }

                    }
                }

                // A cancel seen after expand() wins over a built playlist, which is then neither
                // broadcast nor stored.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (playlist != null) {
                    // EXPANDED is set and broadcast before any save, so a failed save afterwards
                    // overwrites the persisted status with ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent intent1 = new Intent();
                        intent1.setAction(ACTION_PLAYLIST_EXPANDED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the static playlist, so a later SAVE request writes the
                        // expanded version.
                        setLoadedPlaylist(playlist);
                        intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intent1);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes whatever playlist the last LOAD or EXPAND stored; with none stored,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, which is how a
            // cancel reaches work already running in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service even if requests are still
                // queued.
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass and reaches the empty CANCEL branch
        // in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
