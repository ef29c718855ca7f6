/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in the
 * volatile status field and in private SharedPreferences, so the static helpers such as readStatus
 * and isExpanding can check progress from any ContextWrapper without binding to the service. A
 * successful load or expand stores its playlist in the static currentPlaylist, and later expand
 * and save requests read it from there. Cancel intents are caught in onStartCommand on the main
 * thread, which flags the loader and expander that the worker thread is checking.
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

/** Service that loads, expands and saves a {@code Playlist}. */
public class Audioplayer_1595754077_8fa9278499_PlaylistManager extends IntentService {
    /**
     * PACKAGE prefixes every action and broadcast name and is also the SharedPreferences file
     * name; the EXTRA_ keys use their own fixed prefix instead.
     */
    final static String PACKAGE = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_8fa9278499.PlaylistManager";
    final static String ACTION_LOAD = PACKAGE + ".action.LOAD";
    final static String ACTION_EXPAND = PACKAGE + ".action.EXPAND";
    final static String ACTION_CANCEL = PACKAGE + ".action.CANCEL";
    final static String ACTION_SAVE = PACKAGE + ".action.SAVE";
    final static String BCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
    final static String BCAST_PLAYLIST_LOADED = PACKAGE + ".broadcast.PLAYLIST_LOADED";
    final static String BCAST_PLAYLIST_EXPANDED = PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
    final static String BCAST_PLAYLIST_SAVED = PACKAGE + ".broadcast.PLAYLIST_SAVED";
    final static String BCAST_ERROR = PACKAGE + ".broadcast.ERROR";
    final static String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    final static String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    final static String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    final static String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    final static String EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final static String EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    final static String EXTRA_MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    final static String EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final static String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    final static String PREFS_NAME = PACKAGE;
    final static String PREF_STATUS = "STATUS";
    /**
     * Static, so the playlist stays reachable through getCurrentPlaylist after IntentService stops
     * the instance once its queue is empty.
     */
    private static Playlist currentPlaylist;
    /**
     * These four fields are volatile because onStartCommand and onDestroy run on the main thread
     * and write them while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595754077_8fa9278499_PlaylistManager() {
        super("Audioplayer_1595754077_8fa9278499_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1595754077_8fa9278499_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1595754077_8fa9278499_PlaylistManager.class);
        intent.putExtra(Audioplayer_1595754077_8fa9278499_PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a file of any age is
        // accepted; intents without this extra get the one-day default in onHandleIntent instead.
        intent.putExtra(Audioplayer_1595754077_8fa9278499_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /** Loads a {@code Playlist} from the given file.
     * @return Returns the newly-loaded {@code Playlist} on success and returns {@code null} if the playlist could not be loaded or is too old.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null after a cancel, an error, a missing file or a stale file; the status it
        // sets tells these apart, except that a cancel without an error leaves the status
        // unchanged.
        Playlist playlist = null;
        // Initialize the shared state variable, used for canceling, to hold the new loader.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before opening the file, so the age is measured from when the
                // request started.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
                    // Canceled or error.
                    if (playlistLoader.hasError()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Got the file.
                    long ageMillisecs = currentTimeMillis - playlistLoader.timestamp;
                    // Example: with a one-day limit of 86,400,000 ms and a file stamped two hours
                    // earlier, age is 7,200,000 and the playlist is read as FRESH; a timestamp in
                    // the future gives a negative age and counts as STALE.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = playlistLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught before IOException, because it is a
                // subclass and the later catch would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent; a stored string that is not a PlaylistStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audioplayer_1595754077_8fa9278499_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(Audioplayer_1595754077_8fa9278499_PlaylistManager.PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(Audioplayer_1595754077_8fa9278499_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPackagePrefix() {
        // The trailing dot makes this the common prefix of the ACTION_ and BCAST_ names, but not
        // of the EXTRA_ keys.
        return Audioplayer_1595754077_8fa9278499_PlaylistManager.PACKAGE + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is rejected before any loader is created, and the error broadcast
        // then carries only ERROR_SAVING and the filename, if it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }
        // SAVING is set before the loader is created, so onDestroy sees this status and does not
        // cancel a save that is still running.
        setStatus(PlaylistStatus.SAVING);
        // The new loader replaces the shared field, so a cancel that arrives during the save
        // reaches this loader rather than an earlier one.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // sendError and the not-loaded broadcast read this in-memory field, so the status must be
        // set before they are called.
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String id, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(Audioplayer_1595754077_8fa9278499_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(id, status.name());
                // commit writes synchronously on the worker thread, so the value is stored by the
                // time setStatus returns.
                editor.commit();
            }
        }
    }

    private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS is always present, so receivers can tell from it which operation failed;
        // the filename and playlist id are added only when they are not null.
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

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = false;
        // Based on the stored status, so the answer holds even when no service instance is
        // running.
        if (readStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every send helper uses broadcastManager; Android calls onCreate before any intent
        // reaches onStartCommand or onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only while it is loading or saving and the status is not SAVING.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED; // Cancel.
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // ********** ACTION_LOAD **********
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    // Can't construct a filename to load.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // cancelled and playlistExpander keep their values across the intents this
                    // instance handles, so a cancel or a cancelled expand from earlier also marks
                    // this load as cancelled, overwriting any FRESH status.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Loading or expanding was canceled before we could
                        // update the status from the current working state.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    } else {
                        if (playlist != null) {
                            // AudioService is told first; sendPlaylistLoaded then sets
                            // currentPlaylist and broadcasts.
                            AudioService.onPlaylistLoaded(playlist);
                            sendPlaylistLoaded(playlist, filename);
                        } else {
                            // Error loading file or other trouble. Let the caller know.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // ********** ACTION_EXPAND **********
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so the rest of this step works on one playlist even if
                // setCurrentPlaylist replaces the static field.
                Playlist playlistBeingExpanded = currentPlaylist;
                if (playlistBeingExpanded != null) {
                    String playlistId = playlistBeingExpanded.id;
                    // The four resource ids default to 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException unless the caller
                    // supplies all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = true;
                    // The save runs only when the flag is true and the filename is not empty; a
                    // null filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if ("".equals(filename)
                            || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = false;
                    }
                    Playlist playlist;
                    // A cancel that arrived before this point ends the request without creating an
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistBeingExpanded.id);
                        playlist = null;
                        return;
                    } else if (playlistBeingExpanded != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the shared field before building, so a
                            // cancel during expand or build reaches it.
                            playlistExpander = new Playlist.PlaylistExpander(playlistBeingExpanded.id, playlistBeingExpanded.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.description = playlistBeingExpanded.description;
                                playlistExpander.imageUrl = playlistBeingExpanded.imageUrl;
                                playlistExpander.author = playlistBeingExpanded.author;
                                playlistExpander.subtitle = playlistBeingExpanded.subtitle;
                                // The four arrays are passed in this order to expand, and build
                                // then returns the new Playlist.
                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // A cancel wins over a successful build: the built playlist is dropped and not
                    // stored.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else if (playlist != null) {
                        // Success!
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and currentPlaylist all get the newly built
                        // playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            sendPlaylistExpanded(playlist);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners get that
                        // broadcast first and then SAVED or an error, and the status goes
                        // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // ********** ACTION_SAVE **********
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect at once instead of waiting behind the work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                // Stop doing stuff!
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // The cancel intent is still passed to super, which queues it, and onHandleIntent
                // then does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Broadcasting a non-null expanded playlist is also what makes it the currentPlaylist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with expand, a loaded playlist becomes currentPlaylist only here, just before the
            // broadcast.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
