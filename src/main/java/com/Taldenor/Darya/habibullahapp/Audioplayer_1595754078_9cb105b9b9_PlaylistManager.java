package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that loads, expands and saves playlists in the background.
 */
public class Audioplayer_1595754078_9cb105b9b9_PlaylistManager extends IntentService {

    /** The current playlist. **/
    private static Playlist currentPlaylist;

    /** The playlist loader. **/
    private volatile Playlist.PlaylistLoader store;

    /** The playlist expander. **/
    private volatile Playlist.PlaylistExpander expander;

    /** Broadcast manager. **/
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /** Operation cancelled. **/
    private volatile boolean cancelled;

    /** Loading status. **/
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Create an intent to load a playlist.
     * @param context the application context.
     * @param filename the filename.
     * @return an intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Sends a max age of 0, which turns off the staleness check in loadPlaylist. Without this
        // extra, onHandleIntent would default to one day.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754078_9cb105b9b9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a playlist.
     * @param filename The filename.
     * @return a playlist or null if error.
     * @param maxAgeMillisecs Maximum age (in milliseconds) of the file.
     * If the time since the file was last updated is greater than this value,
     * then the loaded playlist will be null. If zero, this value is ignored.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        // Load the playlist
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // Check age of playlist file
                final long now = System.currentTimeMillis();
                // The time is taken before the file is opened, so the age is measured from the
                // start of the load.
                store.open(this, filename);
                // If opening was cancelled, no status is set here and null is returned, so the
                // status set by the caller stays; a failure sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasError()) {
                    // Example: now = 90,000,000 and timestamp = 0 gives an age of 90,000,000,
                    // which is over 86,400,000 (one day), so the result is STALE.
                    final long age = now - store.timestamp;
                    // A negative age (file timestamp after now) also counts as stale. A max age of
                    // 0 or less skips the check entirely.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // OK to continue with load
                        playlist = store.readPlaylist(this);

                        // Set status to FRESH
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // reversing the two catch blocks does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save the current playlist.
     * @param playlist The playlist to save.
     * @param filename The file to save it to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
        // with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistLoader(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                // The status is set before the broadcast so receivers that call readStatus already
                // see SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Reached both for invalid arguments and when the write threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * These strings are the keys receivers use to read extras; changing one breaks every reader of
     * it.
     */
    static final String EXTRA_FILENAME  = "com.example.musicplayer.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.example.musicplayer.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.example.musicplayer.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID  = "com.example.musicplayer.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID  = "com.example.musicplayer.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.example.musicplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID  = "com.example.musicplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.musicplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.musicplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * getActionPrefix() is a static method, so calling it during static field initialisation works
     * regardless of field order.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * The status is kept in private shared preferences so activities can query it through
     * readStatus without a service instance.
     */
    private static final String PREFS_NAME = "com.example.musicplayer.Audioplayer_1595754078_9cb105b9b9.PlaylistManager";

    private static final String PREFKEY_STATUS = "STATUS";

    /**
     * Read the playlist status saved in shared preferences.
     * @param context the context.
     * @return the status or UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final String statusName = settings.contains(PREFKEY_STATUS)
                    ? settings.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name())
                    : PlaylistStatus.UNKNOWN.name();
            // valueOf throws IllegalArgumentException for a stored name that is not a
            // PlaylistStatus constant, so renaming a constant breaks reading a previously saved
            // value.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /** Get the action prefix.
     * @return the action prefix.
     */
    public static String getActionPrefix() {
        return "com.example.musicplayer.Audioplayer_1595754078_9cb105b9b9.PlaylistManager.";
    }

    /**
     * Set the playlist status and save it in persistent storage.
     * @param status the status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The in-memory field feeds broadcasts; the stored copy feeds readStatus in other
        // components.
        saveStatus(PREFKEY_STATUS, status);
    }

    /** Save a key/value in permanent storage */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the new status is stored before the following
                // broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error.
     * @param filename the name of the playlist file.
     * @param id The id of the playlist.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status at call time, so callers set the status before broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast a saved playlist.
     * @param filename the name of the playlist file.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Get the current playlist.
     * @return the current playlist or null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set the current playlist.
     * @param playlist the current playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Static, so the playlist outlives any single service instance for as long as the process
        // lives.
        currentPlaylist = playlist;
    }

    /**
     * Check if the playlist is being expanded.
     * @param context The context of the calling activity.
     * @return true if the playlist is being expanded.
     */
    static boolean isExpanding(final ContextWrapper context) {
        // These checks read the stored status, not a service field, so they work from any context.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the playlist is being loaded or expanded.
     * @param context The context of the calling activity.
     * @return true if the playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the playlist is being saved or expanded.
     * @param context The context of the calling activity.
     * @return true if the playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Constructor.
     */
    public Audioplayer_1595754078_9cb105b9b9_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1595754078_9cb105b9b9_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Allocate broadcast manager
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is fully written; a pending or running
        // load is marked cancelled.
        if (status != PlaylistStatus.SAVING // Don't stop saving
                && store != null
                && (store.isLoading() || store.isSaving())) {
            store.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Called on worker thread.
    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService handles one intent at a time on its worker thread, so LOAD, EXPAND and
        // SAVE never overlap each other.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                // A null or empty filename reports ERROR_LOADING without touching the file.
                if (filename != null && !"".equals(filename)) {
                    // Load playlist in background thread
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The load is reported as cancelled if the cancel flag is set or either worker
                    // was cancelled, including an expander left from an earlier EXPAND.
                    if (! cancelled
                            && (store == null || ! store.isCancelled())
                            && (expander == null || ! expander.isCancelled())
                            ) {
                        if (playlist != null) {
                            AudioService.onPlaylistLoaded(playlist);
                            if (playlist != null) {
                                final Intent bCastIntent = new Intent();
                                bCastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast so
                                // receivers calling getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                bCastIntent.putExtra(EXTRA_FILENAME, filename);
                                bCastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(bCastIntent);
                            }
                        } else {
                            // A null playlist means stale, not found or failed; the status extra
                            // tells receivers which.
                            final Intent bCastIntent = new Intent();
                            bCastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bCastIntent.putExtra(EXTRA_STATUS, status.name());
                            bCastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bCastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current playlist
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    // All four resource IDs default to 0, which is not a valid resource;
                    // getStringArray throws Resources.NotFoundException for it, so callers must
                    // supply each ID.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = ! "".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else
                    if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                final String[] audioResources = resources.getStringArray(filesResId);
                                final String[] titleResources = resources.getStringArray(titlesResId);
                                final String[] descriptionResources = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesResources = resources.getStringArray(trackTypesResId);
                                expander.subtitle = sourcePlaylist.subtitle;
                                expander.author = sourcePlaylist.author;
                                expander.description = sourcePlaylist.description;
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                newPlaylist = expander.expand(audioResources, titleResources, descriptionResources, trackTypesResources).build();
                            }
                        }
                    }
                    // A cancelled expander takes precedence over any playlist it built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist before currentPlaylist is
                        // replaced below.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            final Intent expandIntent = new Intent();
                            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, matching the
                            // load path.
                            currentPlaylist = newPlaylist;
                            expandIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(expandIntent);
                        }

                        // Saving runs after the EXPANDED broadcast, so the status then moves on to
                        // SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set first so onDestroy does not cancel the loader while the write
                // runs.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancelling takes
        // effect while an earlier intent is still being handled.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This flag is only ever set to true here, so it stays set for the life of this
            // service instance.
            cancelled = true;
            if (store != null) {
                store.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
