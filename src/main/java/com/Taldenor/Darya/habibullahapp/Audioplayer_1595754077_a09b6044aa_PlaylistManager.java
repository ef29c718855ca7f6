/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, choosing the
 * step from the intent action in onHandleIntent. Each step records its progress through setStatus,
 * which sets the volatile field and also writes the status name to private SharedPreferences, so
 * the static helpers can query it with only a context. Results go out as local broadcasts whose
 * actions start with ACTION_PREFIX. Loaded and expanded playlists are handed to AudioService and
 * kept in the static currentPlaylist, which a later EXPAND or SAVE reads. CANCEL is acted on in
 * onStartCommand on the main thread, not in onHandleIntent.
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

// IntentService that provides background loading, expanding and saving of playlists, so
// those actions aren't done in the UI thread.
public class Audioplayer_1595754077_a09b6044aa_PlaylistManager extends IntentService {

    /**
     * Shared by the request actions and by every broadcast action built here, such as
     * broadcast.PLAYLIST_LOADED; getActionPrefix exposes it so receivers can match those broadcast
     * actions.
     */
    private static final String ACTION_PREFIX =
        "com.example.player.Audioplayer_1595754077_a09b6044aa.PlaylistManager.";

    static final String ACTION_LOAD =
        ACTION_PREFIX + "action.LOAD";

    static final String ACTION_EXPAND =
        ACTION_PREFIX + "action.EXPAND";

    static final String ACTION_SAVE =
        ACTION_PREFIX + "action.SAVE";

    static final String ACTION_CANCEL =
        ACTION_PREFIX + "action.CANCEL";

    /**
     * Name of the private preferences file that holds the persisted status; saveStatus writes it
     * and readStatus reads it.
     */
    private static final String PREFS_NAME =
        "com.example.player.Audioplayer_1595754077_a09b6044aa.PlaylistManager";

    private static final String EXTRA_PREFIX =
        "com.example.player.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * buildLoadIntent always puts 0 here; an intent without this extra falls back to one day in
     * onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * The four resource-id extras are read with a default of 0 in the EXPAND branch and passed
     * straight to Resources.getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Only takes effect when the EXPAND intent's filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";


    /**
     * One key holds the name of the latest status, so each setStatus overwrites the previous
     * value.
     */
    private static final String PREF_KEY_STATUS = "STATUS";


    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load and save; onStartCommand and onDestroy set its loadState to CANCELLED
     * from the main thread while the worker may be using it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Kept after an expansion ends, so the cancel checks in the LOAD branch may still see the
     * state of the last expander.
     */
    private volatile Playlist.PlaylistExpander expander;

    // Set in the onStartCommand method when a CANCEL action is received.
    private volatile boolean cancelled;

    // Used to broadcast the results locally.
    private LocalBroadcastManager broadcastManager;

    // Most recently loaded/expanded Playlist. Kept around so it can be saved.
    private static Playlist currentPlaylist;



    /**
     * Builds an explicit intent for this service with the LOAD action and the given filename.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1595754077_a09b6044aa_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        // A max age of 0 forces a load from the file, whatever the age of the playlist.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    // Note: this method can block, which is OK for this IntentService.
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        // The result is null when the playlist is stale, not found, unreadable, cancelled or
        // failed. On cancel the status stays LOADING; on failure without an exception it is
        // ERROR_LOADING.
        Playlist playlist = null;

        // The new loader is stored in the field before open runs, so a CANCEL arriving during open
        // reaches this loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from when loading began.
                long currentTimeMillis = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {

                    // Age is the request time minus the timestamp the loader read from the file.
                    long ageOfPlaylistMillis = currentTimeMillis - loader.timestamp;

                    // With maxAgeMillis 0 the playlist is always read. With the one-day default of
                    // 86,400,000 ms, a playlist saved 2 hours earlier (age 7,200,000) is FRESH,
                    // one saved 2 days earlier is STALE, and a timestamp in the future gives a
                    // negative age, which is also STALE.
                    if ((maxAgeMillis <= 0) || ((ageOfPlaylistMillis >= 0) &&
                        (ageOfPlaylistMillis <= maxAgeMillis))) {

                        playlist = loader.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e1) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static so other components can check progress without a service instance; returns UNKNOWN
     * when the key has never been written. valueOf throws IllegalArgumentException for a stored
     * string that is not a PlaylistStatus name, while saveStatus stores only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
            PREFS_NAME,
            MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREF_KEY_STATUS)) {
                String statusStr = prefs.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());

                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * The field is static, so the playlist set here is what the next EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * error starts true, so a null playlist or a null or empty filename skips straight to
     * ERROR_SAVING; it turns false only after validation and back to true on an IOException.
     * Example: a filename of "" broadcasts an error carrying "" as the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;

        // Check that the Playlist and filename to save are valid.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            error = false;

            // Wraps the playlist in a loader and stores it in the field; onDestroy skips
            // cancelling the loader while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {

                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    // The SAVED status is written before the broadcast, so a receiver calling
                    // readStatus sees SAVED.
                    broadcastPlaylistSaved(filename);

                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }

        // If there was an error, either saving for some reason, or the Playlist or filename
        // to save were null or empty, broadcast the error.
        if (error) {
            // Set before broadcastError, which copies the current status into the broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory field and the persisted value in step, so onDestroy and the static
     * helpers see the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }


    /**
     * Sent only after loader.save returns without an exception.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(
            PREFS_NAME,
            MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new value is stored
                // once setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers set the failure status first. Null filename or
     * playlistId values are left out of the intent rather than stored as null extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * The three is... helpers read the persisted status, not the instance field, so they work from
     * any ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1595754077_a09b6044aa_PlaylistManager() {
        super(Audioplayer_1595754077_a09b6044aa_PlaylistManager.class.getSimpleName());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // Stop any loading or expanding in progress.
        // Note: an in-progress save cannot be cancelled.

        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        // Unlike the loader, the expander is cancelled whatever the current status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    /**
     * IntentService calls this on one worker thread, one intent at a time, so LOAD, EXPAND and
     * SAVE never run at the same time within one service instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so even a rejected request
                // passes through LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);

                // A null or empty filename ends with ERROR_LOADING and an error broadcast, without
                // opening anything.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the playlist, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        // Set the Playlist in the AudioService.
                        AudioService.onPlaylistLoaded(playlist);

                        // Broadcast the success.
                        if (playlist != null) {
                            // Carries both the filename and the playlist id; currentPlaylist is
                            // updated before sending, so receivers calling getCurrentPlaylist get
                            // this playlist.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the current Playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                    } else {
                        // Reached when loadPlaylist returned null without a cancellation.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                // EXPAND works on whatever currentPlaylist holds, from a previous LOAD or from
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;

                if (playlist != null) {

                    String playlistId = playlist.id;

                    // All four ids must be supplied: the default 0 is not a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);

                    int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);

                    int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);

                    int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes the empty check, so a true flag with no filename
                    // leads savePlaylist to report ERROR_SAVING after the expansion succeeds.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);


                    Playlist expandedPlaylist = null;

                    // A CANCEL received before this point ends the request before an expander is
                    // created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;

                    } else if (playlist != null) {

                        Resources r = getResources();

                        if (r != null) {

                            // Create a PlaylistExpander to expand the track arrays and save
                            // a reference to it, so expanding can be cancelled.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.title);

                            if (expander != null) {

                                // Load the track file values from the string array
                                // resources.
                                String[] files = r.getStringArray(filesResId);

                                // The arrays go to expand in the order files, titles,
                                // descriptions, trackTypes.
                                String[] titles = r.getStringArray(titlesResId);

                                String[] descriptions = r.getStringArray(
                                    descriptionsResId);

                                String[] trackTypes = r.getStringArray(trackTypesResId);

                                // Copy the metadata from the Playlist to the
                                // expander.
                                expander.subtitle = playlist.subtitle;

                                expander.author = playlist.author;

                                expander.description = playlist.description;

                                expander.imageUrl = playlist.imageUrl;

                                // The local variable shadows the field, so expand and build are
                                // both called on this reference.
                                Playlist.PlaylistExpander expander = this.expander;

                                // Expand the tracks and build the expanded Playlist.
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked first, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even when a playlist was built.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {

                        // EXPANDED is written before AudioService is notified and before any save
                        // begins.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the AudioService with the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Broadcast the success.
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the current Playlist to the expanded Playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Save the expanded playlist.
                        if (saveAfterExpanding) {
                            // The save runs after the EXPANDED broadcast, moving the status on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        // Reached when no expanded playlist was built, for example when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // With no current playlist there is no id to report, so the error broadcast
                    // has neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {

                // savePlaylist writes SAVING again for valid input and ERROR_SAVING otherwise.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves the static currentPlaylist, which is the expanded one after a successful
                // EXPAND.
                savePlaylist(currentPlaylist, filename);
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
     * instead of waiting behind a long load or expansion.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // The flag is checked by the LOAD and EXPAND branches on the worker thread.
                cancelled = true;

                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which repeats the loader and expander
                // cancellation.
                stopSelf();
            }
        }

        // The CANCEL intent is queued as well; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
