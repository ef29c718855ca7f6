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
 * This class is used to manage the playlist, for example, loading a new playlist, expanding the current playlist,
 * saving a playlist, canceling of one of these tasks and so on.
 */
public class Audioplayer_1595754077_217feffa98_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist stays reachable through getCurrentPlaylist after this service
     * instance is destroyed once its queue runs empty.
     */
    private static Playlist currentPlaylist = null;

    /**
     * In-memory copy of the last setStatus value. Broadcasts read this field, so setStatus must
     * run before any broadcastError call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile. Nothing in this class resets it, so it stays set for this
     * instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates a new PlaylistManager object.
     * Needed to keep this constructor for the system to instantiate this service correctly.
     */
    public Audioplayer_1595754077_217feffa98_PlaylistManager() {
        // calls super("String name")
        super("Audioplayer_1595754077_217feffa98_PlaylistManager");
    }

    /** The prefix of all actions for this class. */
    private static final String ACTION_PREFIX =
        "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_217feffa98.PlaylistManager.";

    /**
     * Intent with actions to load the playlist.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Intent with action to expand the loaded playlist.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Intent with action to cancel loading, expanding or saving.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Intent with action to save the updated playlist.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /** Broadcast action for loading the playlist. */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action for not being able to load the playlist.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action to notify that the playlist was expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action for saving the playlist.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action for an error when processing the playlist.
     */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /** Intent extra keys. */
    private static final String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Default maximum age of a playlist file when the load intent carries none (one day). */
    private static final long DEFAULT_MAX_FILE_AGE_MILLISECS = 86400000L;

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the LocalBroadcastManager instance this application to send/receive local broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The intent to start this service to load a playlist. 
     * 
     * @param context Context for creating the intent.
     * @param path Path of the playlist file to load. 
     * @return Intent to start this service with.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_217feffa98_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        // 0 turns the age check off, so a load started with this intent is never reported STALE.
        // The one-day default applies only when the extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads and returns a new playlist,
     * 
     * @param filename The filename which contains the playlist data.
     * @param maxFileAgeMilliSecs The maximum allowable age in milliseconds of the playlist file as
     * determined by its modified time. If the actual age is greater than this or negative, the playlist
     * will not be loaded and the method will return null. If this value is <= 0, it will be ignored and
     * the playlist will still be loaded.
     * @return The new playlist.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open() runs, so the age is measured from the start of the load.
                long timestamp = System.currentTimeMillis();
                loader.open(this, filename);
                // If the load is cancelled, this returns null and the status stays as the caller
                // set it (LOADING). A failure without an exception sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasError()) {
                    // Age of the file, e.g. now 100000000 minus loader.timestamp 92800000 gives
                    // 7200000 (two hours), within the one-day limit, so FRESH.
                    timestamp -= loader.timestamp; 
                    // A negative age means a modification time in the future. That counts as STALE
                    // unless the limit is 0 or less.
                    if (maxFileAgeMilliSecs <= 0L || (timestamp >= 0L && timestamp <= maxFileAgeMilliSecs)) {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first to keep NOT_FOUND apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The preferences filename where the status is stored. 
     */
    public static final String PREFS_NAME = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_217feffa98.PlaylistManager";

    /**
     * Preferences key for a status = what the service is currently doing as defined by PlaylistStatus.
     */
    public static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Reads the playlist manager status.
     * @param context The context to get the preferences from.
     * @return The status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reads the preferences rather than the field, so any context can query the status without
        // a service instance.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                // Stored values are PlaylistStatus names written by writeStatus. Renaming a
                // constant makes an older stored name throw IllegalArgumentException here.
                status = PlaylistStatus.valueOf(
                    prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        // UNKNOWN when nothing has been stored yet.
        return status;
    }

    /**
     * Reads and returns the playlist currently in use.
     *
     * @return The playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks if currently the playlist is being expanded.
     *
     * @param context The context to get the preferences from.
     * @return True, if the playlist is currently being expanded; false, otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if currently either the playlist is being loaded or expanded.
     * 
     * @param context The context to get the preferences from.
     * @return True, if currently either a playlist is being loaded or expanded; false, otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if currently either the playlist is being saved or expanded.
     * 
     * @param context The context to get the preferences from.
     * @return True, if currently either a playlist is being saved or expanded; false, otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the prefix used by the actions and broadcasts of this service.
     * @return The action prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX; 
    }

    /**
     * Sets the current playlist to the given one.
     * @param playlist The currentPlaylist to set.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to file. 
     * 
     * @param playlist The playlist to save.
     * @param filename The filename which contains the playlist data.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps the error tail below for invalid input or an IOException
                // only.
                return; 
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The error broadcast carries ERROR_SAVING because the status is set first.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Saves the new status to the PlaylistManager preferences.
     * @param status The current PlaylistStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persisted so the static is...() checks see the status from any component.
        writeStatus(PREFS_KEY_STATUS, status);
    }

    /**
     * Sends a BROADCAST_PLAYLIST_SAVED message to inform other parts of the app that the playlist
     * has been saved.
     * @param filename The path of the saved playlist file.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a BROADCAST_PLAYLIST_LOADED message to inform other parts of the app that a new playlist
     * has been loaded so that these can act upon this.
     * @param path
     * Path of the playlist file.
     * @param playlist The loaded playlist, which becomes the current playlist.
     */
    private void broadcastPlaylistLoaded(String path, Playlist playlist) {
        // Create intent broadcast action to notify that the playlist has been loaded
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so receivers that call getCurrentPlaylist see the new playlist.
        // playlist must not be null here.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the new status to the PlaylistManager preferences.
     * @param key The key whose status should get updated.
     * @param status The current PlaylistStatus.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() blocks until written. All setStatus calls run on the worker thread, so
                // the main thread is not held up.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast message to other parts of the app that an error has occurred.
     * @param filename The path of the playlist file where the error occurred.
     * @param playlistId The id of the playlist
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, which is why every caller sets the status before
        // calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * {@inheritDoc}
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // While saving, the loader is not marked cancelled here. A CANCEL intent in onStartCommand
        // still marks it.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                // Tells running onHandleIntent() when to stop.
                if (loader.isLoading() || loader.isSaving()) {
                    // This only flags the loader. The worker thread checks the flag afterwards.
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                // Tells running threads to stop.
                expander.cancel();
            }
        }
        super.onDestroy();
    }
      
    /**
     * Runs on one worker thread, one intent at a time in arrival order. Cancellation arrives
     * meanwhile through onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check, so even an invalid request passes through LOADING
                // before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxFileAgeMilliSecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_FILE_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxFileAgeMilliSecs);
                    // Any cancellation counts, including a cancelled expander left from an earlier
                    // expand on this instance.
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // AudioService learns of the playlist before it is broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                        else {
                            // Create intent broadcast action for not being able to load the list
                            Intent loaderIntent = new Intent();
                            loaderIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loaderIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // At this point the status is STALE, NOT_FOUND or ERROR_LOADING.
                            loaderIntent.putExtra(EXTRA_STATUS, status.name());
                            loaderIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(loaderIntent);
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
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Local copy, because the static field is replaced at the end of a successful
                // expand.
                Playlist srcPlaylist = currentPlaylist;
                if (srcPlaylist != null) {
                    // Kept so the error broadcasts below carry the source id.
                    String srcPlaylistId = srcPlaylist.id;
                    // The track data is passed as ids of string array resources.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test ("".equals(null) is false), so save can be
                    // true. savePlaylist then reports ERROR_SAVING.
                    boolean save = (!"".equals(filename)) && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion started skips the expansion
                    // completely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                        return;
                    }
                    else {
                        if (srcPlaylist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                expander = new Playlist.PlaylistExpander(
                                    srcPlaylist.id, srcPlaylist.title);
                                if (expander != null) {
                                    // A missing extra reads as 0, which getStringArray cannot
                                    // resolve, so all four resource ids must be supplied.
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Metadata is copied from the source, so the expanded playlist
                                    // keeps the source description, subtitle, author and image URL
                                    // value.
                                    expander.description = srcPlaylist.description;
                                    expander.subtitle = srcPlaylist.subtitle;
                                    expander.author = srcPlaylist.author;
                                    expander.imageUrl = srcPlaylist.imageUrl;
                                    playlist = expander.expand(
                                        files, titles, descriptions, trackTypes).build();
                                } 
                            }
                        }
                    }
                    
                    // Cancellation wins even when expand() already returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylistId);
                    }
                    else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist and is called before currentPlaylist
                            // is replaced.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                // Create intent broadcast action to notify that the playlist has been expanded
                                Intent loaderIntent = new Intent();
                                loaderIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                loaderIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before sending, so receivers of the broadcast already
                                // see the expanded playlist.
                                currentPlaylist = playlist;
                                loaderIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loaderIntent);
                            }
                            // Saving follows the broadcast, so the status moves EXPANDED, then
                            // SAVING, then SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, srcPlaylistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // With invalid input savePlaylist overrides this with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * {@inheritDoc}
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so it reaches work already
            // running on the worker thread. The CANCEL intent itself is still queued and does
            // nothing there.
            if (ACTION_CANCEL.equals(action)) {
                // Set cancel flag which is checked in onHandleIntent.
                cancelled = true; 
    
                // Cancel the running load/save and expand operations.
                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also triggers onDestroy, which repeats the cancellation for
                // the loader and expander.
                stopSelf();        
            }
        }
        // The superclass queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
