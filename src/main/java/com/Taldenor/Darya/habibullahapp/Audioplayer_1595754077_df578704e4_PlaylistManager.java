/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a field and
 * in shared preferences, so other components can poll it through readStatus and the is...()
 * helpers. A loaded or expanded playlist is kept in the static loadedPlaylist, which EXPAND and
 * SAVE read, so a successful LOAD must come first for either to have anything to work on. Cancel
 * requests are caught in onStartCommand on the main thread and reach running work through the
 * volatile cancelled flag, loader and expander.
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

public class Audioplayer_1595754077_df578704e4_PlaylistManager extends IntentService {

    /**
     * Every intent action and broadcast action below is built on this prefix, and getActionPrefix
     * returns it.
     */
    private static final String ACTION_PREFIX            = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_df578704e4.PlaylistManager.";
    // Intent actions
    private static final String ACTION_LOAD              = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE              = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND            = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL            = ACTION_PREFIX + "action.CANCEL";
    // Broadcast actions
    private static final String PLAYLIST_LOADED          = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED           = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED        = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED      = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR             = ACTION_PREFIX + "broadcast.ERROR";
    // Intent extras
    public static final String  EXTRA_MAX_AGE_MILLISECS  = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String  EXTRA_FILENAME           = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    public static final String  EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String  EXTRA_FILES_RES_ID       = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String  EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String  EXTRA_STATUS             = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    /**
     * Carried by the loaded and expanded broadcasts, and by error broadcasts when a playlist id is
     * known.
     */
    public static final String  EXTRA_PLAYLIST_ID        = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    public static final String  EXTRA_TITLES_RES_ID      = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String  EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // shared preferences
    public static final String SHAREDPREF_NAME = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_df578704e4.PlaylistManager";
    public static final String SHAREDPREF_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance, which the IntentService stops once its queue is
     * empty; it is set by setLoadedPlaylist and by the loaded and expanded broadcasts.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1595754077_df578704e4_PlaylistManager() {
        super("Audioplayer_1595754077_df578704e4_PlaylistManager");
    }

    /**
     * Returns UNKNOWN until some status has been stored; a stored value is parsed with valueOf, so
     * it must be exactly a PlaylistStatus constant name, as saveStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(Audioplayer_1595754077_df578704e4_PlaylistManager.SHAREDPREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(Audioplayer_1595754077_df578704e4_PlaylistManager.SHAREDPREF_STATUS)) {
                result = PlaylistStatus.valueOf(
                        preferences.getString(Audioplayer_1595754077_df578704e4_PlaylistManager.SHAREDPREF_STATUS,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist newLoadedPlaylist) {
        loadedPlaylist = newLoadedPlaylist;
    }


    /**
     * A max age of 0 makes loadPlaylist skip the freshness check, so the file is accepted however
     * old it is; an intent without this extra falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_df578704e4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, not the field, so it works from any ContextWrapper without a
     * service instance; after a load that ended FRESH it returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus loadStatus = Audioplayer_1595754077_df578704e4_PlaylistManager.readStatus(context);
        boolean result = loadStatus == PlaylistStatus.LOADING ||
                loadStatus == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus loadStatus = Audioplayer_1595754077_df578704e4_PlaylistManager.readStatus(context);
        boolean result = loadStatus == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * EXPANDING counts here too because an expand can be followed by a save of the expanded
     * playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus saveStatus = Audioplayer_1595754077_df578704e4_PlaylistManager.readStatus(context);
        boolean result = saveStatus == PlaylistStatus.SAVING ||
                saveStatus == PlaylistStatus.EXPANDING;
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so the write is not marked cancelled; in any
        // other state a load or save still in progress is marked CANCELLED, and a pending or
        // running expand is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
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

        // Intents are handled one at a time on the worker thread, each only after the previous one
        // returns.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename ends as ERROR_LOADING with an error broadcast, and no
                // file is opened.
                if (filename != null && !"".equals(filename)) {
                    // This local shadows the static field; the static one is only updated inside
                    // broadcastLoadedPlaylist.
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Checked after loading because a cancel from onStartCommand can arrive while
                    // loadPlaylist runs; any of the three signals discards the result, even a
                    // playlist that was read.
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // A null result here means loadPlaylist set STALE, NOT_FOUND or
                        // ERROR_LOADING, and broadcastLoadError carries that status.
                        if (loadedPlaylist != null) {
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                            broadcastLoadedPlaylist(filename, loadedPlaylist);
                        } else {
                            broadcastLoadError(filename);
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
                Playlist expandedPlaylist = null;
                // Reads the static playlist, so it expands whatever was last loaded or expanded,
                // possibly by an earlier service instance.
                Playlist originalPlaylist = loadedPlaylist;

                if (originalPlaylist != null) {
                    String originalPlaylistId = originalPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename turns saving off; a null filename passes this check, and
                    // savePlaylist then reports ERROR_SAVING after the expand.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before the expander exists ends the request here with
                    // nothing expanded.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding so a cancel from onStartCommand
                            // can reach it mid-expansion.
                            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] desc = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // expand the playlist
                                expander.description = originalPlaylist.description;
                                expander.subtitle = originalPlaylist.subtitle;
                                expander.author = originalPlaylist.author;
                                expander.imageUrl = originalPlaylist.imageUrl;
                                expandedPlaylist = expander.expand(files, titles, desc, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked first, so a playlist built while the expander was
                    // being cancelled is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The status runs EXPANDED, then, when saving, SAVING and SAVED or
                        // ERROR_SAVING; the expanded broadcast goes out before the save starts.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpandedPlaylist(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist; if nothing has been loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = loadedPlaylist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
        // effect while the worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still queued here and reaches onHandleIntent, which does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;

        // Kept in the field so onStartCommand and onDestroy can mark it cancelled during open.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the age is not inflated by load time.
                // Example: saved 3600000 ms ago with max age 86400000 gives FRESH. A timestamp in
                // the future gives a negative age, which counts as STALE unless max age is 0 or
                // less.
                long currentTime = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled or failed load returns null. A cancelled one leaves the status at
                // LOADING; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasError()) {
                    final long age = currentTime - loader.timestamp;
                    // if maxAge is 0 then ignore max age check.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader from an earlier load, so a cancel or onDestroy now targets this
            // save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            // Reached for a null playlist or a null or empty filename; the error broadcast omits a
            // null filename.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoadedPlaylist(final String filename, Playlist playlist) {
        if (playlist == null) {
            broadcastLoadError(filename);
        } else {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is set before sending, so a receiver calling getLoadedPlaylist
            // gets this playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastLoadError(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so every caller sets it before broadcasting; null
        // filename or id extras are left out.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpandedPlaylist(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The field feeds broadcasts from this instance; the preference feeds readStatus in other
     * components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHAREDPREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(Audioplayer_1595754077_df578704e4_PlaylistManager.SHAREDPREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously before returning, so a readStatus right after
                // setStatus sees the new value.
                editor.commit();
            }
        }
    }
}
