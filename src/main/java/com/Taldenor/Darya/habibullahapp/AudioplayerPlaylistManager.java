/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported by a local broadcast and by a status name kept in private shared
 * preferences, which other components poll with readStatus. LOAD reads a file through a
 * PlaylistLoader, EXPAND builds a playlist from four string-array resources through a
 * PlaylistExpander, and SAVE writes the current playlist. Successful loads and expansions go to
 * AudioService and into the static currentPlaylist, so EXPAND and SAVE need an earlier LOAD,
 * EXPAND or setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread, which
 * flags volatile fields that the worker checks once its work returns.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioplayerPlaylistManager extends IntentService {
    /**
     * Prefix shared by every action and broadcast name below; receivers must match the full
     * prefixed string.
     */
    public static String getPackagePrefix() {
        return "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754070_27f08e9570.PlaylistManager.";
    }

    private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";

    /**
     * Extra keys use a different prefix from the actions, so they are not built from
     * getPackagePrefix.
     */
    private static final String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Loader of the current load or save; volatile because onStartCommand and onDestroy set its
     * loadState from the main thread while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader fileStore;
    /**
     * Expander of the current EXPAND request, cancelled from the main thread in the same way as
     * fileStore.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last value passed to setStatus; read for broadcast extras and by onDestroy, and mirrored to
     * shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String ACTION_EXPAND =
        getPackagePrefix() + "action.EXPAND";

    private static final String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

    private static final String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";

    public static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";

    /**
     * Obtained in onCreate; all results go out through it, so they stay inside the app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives each service instance; written by successful LOAD and EXPAND and by
     * setCurrentPlaylist, read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; an intent lacking this extra
     * would instead get the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The string names the IntentService worker thread.
     */
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1595754070_27f08e9570_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop loading playlist (unless it is being saved) and stop expanding playlist
        if (status != PlaylistStatus.SAVING) {
            // While saving, the loader is left alone so the write can finish; otherwise an active
            // load or save is marked CANCELLED for the worker to notice.
            if (fileStore != null) {
                if (fileStore.isLoading() || fileStore.isSaving()) {
                    fileStore.loadState =
                        Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive one at a time in the order they were queued; null intents are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is absent; createLoadIntent always sets it to
                // 0.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename fails at once; the error broadcast includes the
                // filename only when it is non-null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and returns
                // null on failure; a cancelled open leaves the status at LOADING.
                Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                // Checked after loading, because a cancel can arrive on the main thread while
                // the load runs. A cancelled load reports CANCELLED_LOADING even if a playlist was
                // read.
                if (cancelled
                    || (fileStore != null && fileStore.isCancelled())
                    || (expander != null && expander.isCancelled())
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The status stays FRESH from loadPlaylist, because no separate loaded status
                // exists. AudioService is told before the playlist becomes currentPlaylist and
                // PLAYLIST_LOADED goes out.
                if (playlist != null) {
                    AudioService.onPlaylistLoaded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                    // apart.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = AudioplayerPlaylistManager.currentPlaylist;
                // Without a playlist to expand, the error broadcast carries neither filename nor
                // playlist id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;
                // A missing resource-id extra defaults to 0, which is not a valid resource id, so
                // callers must supply all four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Needs both the flag and a filename that is not empty. A null filename still
                // passes this test, since !"".equals(null) is true, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename);
                Playlist expandedPlaylist = null;
                // A cancel received before expansion starts ends the request here, tagged with the
                // playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // A new expander per request is stored in the field so that a cancel from
                        // the main thread can reach it while expand runs.
                        expander = new Playlist.PlaylistExpander(
                            currentPlaylist.id,
                            currentPlaylist.title
                        );
                        if (expander != null) {
                            String[] files = resources.getStringArray(
                                filesResId
                            );
                            String[] titles = resources.getStringArray(
                                titlesResId
                            );
                            String[] descriptions = resources.getStringArray(
                                descriptionsResId
                            );
                            String[] trackTypes = resources.getStringArray(
                                trackTypesResId
                            );
							// The metadata fields are copied across, so the expanded playlist keeps
							// them.
							expander.subtitle = currentPlaylist.subtitle;
							expander.author = currentPlaylist.author;
							expander.description = currentPlaylist.description;
							expander.imageUrl = currentPlaylist.imageUrl;
                            expandedPlaylist = expander.expand(
                                files, titles, descriptions, trackTypes
                            ).build();
                        }
                    }
                }
                // Checked after expand returns, because a cancel can arrive during expansion; a
                // cancelled expansion is reported even if a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // EXPANDED is set before AudioService and the broadcast see the result. The
                // expanded playlist then replaces currentPlaylist, so a later SAVE writes it.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        AudioplayerPlaylistManager.currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save runs after the EXPANDED broadcast on the same worker thread and
                    // moves the status on to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever currentPlaylist holds now; a null playlist or a missing or
                // empty filename ends in ERROR_SAVING.
                Playlist currentPlaylist = AudioplayerPlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so CANCEL acts
     * at once instead of waiting behind a running load or expand. The CANCEL intent is still
     * passed to super and queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(
        Intent intent, int flags, int startId
    ) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.loadState =
                    Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancellation checks on
            // loader and expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The new loader is stored in fileStore so it can be cancelled. The method opens the file,
     * checks its age and reads it. It returns null if the open is cancelled or fails, the file is
     * stale or missing, or an IOException occurs.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        fileStore = new Playlist.PlaylistLoader();
        if (fileStore != null) {
            try {
                // The time is taken before open, so time spent opening is not counted in the age.
                long currentMilliSecs = System.currentTimeMillis();
                fileStore.open(this, filename);
                if (fileStore.isCancelled() || fileStore.hasError()) {
                    playlist = null;
                    if (fileStore.hasError()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Age is now minus the loader's timestamp. With the one-day default of
                    // 86,400,000 ms, a file from 25 hours ago is 90,000,000 ms old and is STALE. A
                    // timestamp in the future gives a negative age and is also STALE. A max age of
                    // 0 or less skips this check.
                    long playlistAge = (currentMilliSecs - fileStore.timestamp);
                    if (maxAgeMilliseconds > 0) {
                        if (playlistAge < 0
                            || playlistAge > maxAgeMilliseconds
                        ) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = fileStore.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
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

	/**
	 * Null until the first successful load or expand, or a call to setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
        return;
    }

    /**
     * Writes through a new loader that wraps the playlist and broadcasts PLAYLIST_SAVED on
     * success. A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING
     * with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = true;
        if (playlist == null || filename == null || "".equals(filename)) {
            saved = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing fileStore lets onDestroy and CANCEL see this save's loader; onDestroy
            // spares it while the status is SAVING.
            fileStore = new Playlist.PlaylistLoader(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
            if (saved) {
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated first and then committed, so a readStatus call in another component
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Retrieves the status of the PlaylistManager from shared preferences
     *
     * @return
     * 		PlaylistStatus (default UNKNOWN)
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Uses the same preferences file and STATUS key as writeStatus. A stored name that is not
        // a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754070_27f08e9570.PlaylistManager", MODE_PRIVATE
        );
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Returns true if the status of the PlaylistManager is EXPANDING
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean contains = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            contains = true;
        }
        return contains;
    }

    /**
     * Returns true if the status of the PlaylistManager is LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // After a successful load the status stays FRESH, so this returns false once loading has
        // finished.
        boolean contains = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            contains = true;
        }
        return contains;
    }

    /**
     * Returns true if the status of the PlaylistManager is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean contains = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            contains = true;
        }
        return contains;
    }

    /**
     * Writes the status of the PlaylistManager into shared preferences
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
            "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754070_27f08e9570.PlaylistManager", MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, unlike apply.
                editor.commit();
            }
        }
    }

    /**
     * Each error broadcast carries the current status name, which tells receivers which stage
     * failed or was cancelled. Filename and playlist id are added only when non-null: LOAD and
     * SAVE errors pass the filename, and EXPAND errors pass the playlist id.
     */
    private void broadcastError(
        String filename, String playlistId
    ) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
