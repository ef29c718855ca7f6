/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist descriptor file,
 * EXPAND adds tracks from string-array resources to the cached playlist, and SAVE writes the
 * cached playlist to a file. The static loadedPlaylist cache links them, so EXPAND and SAVE need
 * an earlier successful LOAD or setLoadedPlaylist call. Each status change goes through setStatus,
 * which updates the volatile status field and a shared-preferences entry that the static getStatus
 * helpers read. Outcomes go out as local broadcasts, and CANCEL is acted on in onStartCommand on
 * the main thread so it can reach work already running.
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

public class Audioplayer_1595754077_b4737e14fc_PlaylistManager extends IntentService {
    //
    // Constants
    //

    public final static String ACTION_LOAD = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.action.LOAD";
    public final static String ACTION_EXPAND = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.action.EXPAND";
    public final static String ACTION_SAVE = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.action.CANCEL";

    /**
     * Each broadcast action below is this prefix plus a suffix; every broadcast this service sends
     * also adds the default category, so receivers must match both.
     */
    public final static String BC_PREFIX = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.broadcast.";
    public final static String BC_PLAYLIST_LOADED = BC_PREFIX + "PLAYLIST_LOADED";
    public final static String BC_PLAYLIST_NOT_LOADED = BC_PREFIX + "PLAYLIST_NOT_LOADED";
    public final static String BC_PLAYLIST_SAVED = BC_PREFIX + "PLAYLIST_SAVED";
    public final static String BC_PLAYLIST_EXPANDED = BC_PREFIX + "PLAYLIST_EXPANDED";
    public final static String BC_ERROR = BC_PREFIX + "ERROR";

    public final static String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
    /**
     * Read by LOAD; when the extra is missing the age limit defaults to one day, and 0 accepts a
     * file of any age.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Works together with EXTRA_FILENAME: an empty filename turns the save off, while a missing
     * filename still attempts the save and ends in an ERROR_SAVING broadcast.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The four resource-id extras default to 0 when absent and are resolved with getStringArray in
     * expandPlaylist.
     */
    public final static String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    //
    // Static members
    //

    private static Playlist loadedPlaylist;

    //
    // Members
    //

    /** Playlist file loader, also used for saving.
     *
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    /** Loaded playlist expander.
     *
     */
    private volatile Playlist.PlaylistExpander expander;
    /** {@code IntentService} was cancelled while running in another thread.
     *
     */
    private volatile boolean cancelled;
    /**
     * Last status set on the worker thread; volatile because onDestroy reads it on the main thread
     * to decide whether a running loader may be interrupted.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Local broadcast manager.
     *
     */
    private LocalBroadcastManager broadcastManager;

    //
    // Constructors
    //

    public Audioplayer_1595754077_b4737e14fc_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1595754077_b4737e14fc_PlaylistManager.class.getSimpleName());
    }

    //
    // Intent creators
    //

    /** Create an {@code Intent} for loading the playlist having the specified filename.
     *
     * @param context the {@code Context} to create the {@code Intent} for
     * @param filename playlist descriptor filename
     * @return the created {@code Intent}
     */

    static Intent createLoadIntent(Context context, String filename) {
        // Naming the component class makes the intent explicit, so only this service receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1595754077_b4737e14fc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the age check in loadPlaylist, overriding the one-day default that
        // onHandleIntent would otherwise apply.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    //
    // Methods
    //

    /** Load the given playlist without caching the returned {@code Playlist}
     * or broadcasting notifications of success or failure. If loading successful,
     * sets the volatile {@link #status} to
     * {@link PlaylistStatus#FRESH}.
     *
     * @param fd playlist descriptor file
     * @param maxAge maximum age in milliseconds, or 0 for any age
     * @return the loaded playlist, or null if loading failed for some reason
     */

    private Playlist loadPlaylist(String fd, long maxAge) {
        // Kept in the field rather than a local so onDestroy and onStartCommand can mark this
        // loader cancelled from the main thread.
        playlistFile = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (playlistFile != null) {
            try {
                // The clock is read before opening, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistFile.open(this, fd);
                // A loader that was cancelled without an error sets no status here, leaving
                // LOADING for the caller, which then reports CANCELLED_LOADING.
                if ( ! (playlistFile.isCancelled() || playlistFile.hasError())) {
                    long ageInMSecs = now - playlistFile.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms old, the result is
                    // STALE and null; a timestamp later than now gives a negative age and is also
                    // STALE; maxAge 0 skips the check.
                    if (maxAge > 0 && (ageInMSecs < 0 || ageInMSecs > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return p;
                    }
                    // Only a successful read sets p. On every other path p stays null, and the
                    // caller broadcasts not-loaded or an error.
                    p = playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (playlistFile.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this clause must come first to
                // report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    //
    // Static methods
    //

    /** Returns {@link com.Taldenor.Darya.habibullahapp.PlaylistStatus#UNKNOWN}
     * if the status is not found in shared preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        // The stored name is turned back into an enum constant; a name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file that putStatus writes.
        SharedPreferences sp = cw.getSharedPreferences(
                "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    public static String getPrefsName() {
        return "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager.";
    }

    /**
     * Replaces the cache that EXPAND and SAVE read and that LOAD and EXPAND overwrite.
     */
    static void setLoadedPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    /**
     * A null playlist, or a null or empty fd, reports ERROR_SAVING at once. Otherwise a new loader
     * wraps p, and status moves to SAVING, then to SAVED with a saved broadcast or to ERROR_SAVING
     * with an error broadcast.
     */
    private void savePlaylist(Playlist p, String fd) {
        if (p == null || fd == null || "".equals(fd)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fd, null);
            return;
        }
        // SAVING is set before the write so that onDestroy leaves this loader running.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistLoader(p);
        if (playlistFile != null) {
            try {
                playlistFile.save(this, fd);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fd);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fd, null);
            }
        }
    }

    /**
     * The field and the preferences file change together, and commit writes synchronously, so
     * getStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        putStatus("STATUS", s);
    }

    private void broadcastSaved(String fd) {
        Intent saved = new Intent();
        saved.setAction(BC_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, fd);
        broadcastManager.sendBroadcast(saved);
    }

    private void putStatus(String key, PlaylistStatus s) {
        SharedPreferences sp = getSharedPreferences(
                "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_b4737e14fc.PlaylistManager", MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) return;
        ed.putString(key, s.name());
        ed.commit();
    }

    private void broadcastError(String fd, String pid) {
        Intent error = new Intent();
        error.setAction(BC_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller calls setStatus first, so this extra carries the specific failure, such as
        // CANCELLED_EXPANDING or ERROR_SAVING.
        error.putExtra(EXTRA_STATUS, status.name());
        if (fd != null) {
            error.putExtra(EXTRA_FILENAME, fd);
        }
        if (pid != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, pid);
        }
        broadcastManager.sendBroadcast(error);
    }

    /** Expand the given playlist with the tracks from the given
     * string array resources.
     *
     * @param p the playlist to expand
     * @return the expanded playlist, or null if cancelled or not expanded
     */
    private Playlist expandPlaylist(Playlist p, int filesResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist pl = null;
        // Cancel is checked before the null check; p is not null here because EXPAND returns early
        // when the cache is empty.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.id);
            return pl;
        }
        if (p == null) return pl;
        Resources res = getResources();
        if (res == null) return pl;
        expander = new Playlist.PlaylistExpander(
                p.id, p.title);
        if (expander == null) return pl;
        // Each id must name a string-array resource; getStringArray throws
        // Resources.NotFoundException otherwise, including for the default 0 from onHandleIntent.
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descriptions = res.getStringArray(descriptionsResId);
        String[] trackTypes = res.getStringArray(trackTypesResId);
        // Metadata is copied so the expanded playlist keeps the loaded one's author, subtitle,
        // image and description alongside the id and title.
        expander.author = p.author;
        expander.subtitle = p.subtitle;
        expander.imageUrl = p.imageUrl;
        expander.description = p.description;
        pl = expander.expand(files, titles, descriptions,
                trackTypes).build();
        return pl;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * @return true if the last saved status indicates that
     * expansion is in progress, false otherwise. It does
     * not necessarily mean that this thread is
     * presently expanding.
     */

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * ContextWrapper can call them, and they reflect the last status written, even by an earlier
     * service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //
    // Overriding methods
    //

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, before any intent is delivered, because every broadcast path uses this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader that is loading or saving is marked cancelled unless a save is under way. The
     * expander is cancelled whenever it is pending or running.
     */
    @Override
    public void onDestroy() {
        // Stop the loader, if loading or saving, but not if the status is SAVING.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // Stop the expander, if expanding.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded before validation so isLoadingOrExpanding reports true for the
            // whole load.
            setStatus(PlaylistStatus.LOADING);
            String fd = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a one-day limit; intents from createLoadIntent carry 0 and
            // accept any age.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (fd == null || "" .equals(fd)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fd, null);
                return;
            }
            // A null result leaves status as STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
            // when the loader was cancelled; the not-loaded branch forwards that name.
            Playlist p = loadPlaylist(fd, maxAge);
            // Cancellation takes precedence over a result, even one already read.
            if (cancelled || playlistFile != null && playlistFile.isCancelled()
                    || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fd, null);
            }
            else if (p != null) {
                // AudioService is told first, and the cache is updated before the broadcast so a
                // receiver calling getLoadedPlaylist gets this playlist.
                AudioService.onPlaylistLoaded(p);
                if (p != null) {
                    Intent loaded = new Intent();
                    loaded.setAction(BC_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = p;
                    loaded.putExtra(EXTRA_FILENAME, fd);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(loaded);
                }
            }
            else {
                Intent notLoaded = new Intent();
                notLoaded.setAction(BC_PLAYLIST_NOT_LOADED);
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra(EXTRA_STATUS, status.name());
                notLoaded.putExtra(EXTRA_FILENAME, fd);
                broadcastManager.sendBroadcast(notLoaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is set before the cache check, so isExpanding reports true even when this
            // step then fails.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist p = loadedPlaylist;
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String pid = p.id;
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String fd = intent.getStringExtra(EXTRA_FILENAME);
            // Example: a null fd gives true here when the flag is set, and savePlaylist then
            // reports ERROR_SAVING; an empty fd always gives false.
            boolean saveAfterExpanding = ! "".equals(fd) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = expandPlaylist(p, filesResId, titlesResId,
                    descriptionsResId, trackTypesResId);
            // A cancel that came before the expansion was already reported by expandPlaylist.
            if (status == PlaylistStatus.CANCELLED_EXPANDING) return;
            // Cancellation during expansion wins over a built result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pid);
            }
            else if (expanded != null) {
                // EXPANDED is set before saving; savePlaylist then moves status to SAVING and on
                // to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BC_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Cache the expanded playlist.
                    loadedPlaylist = expanded;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                if (saveAfterExpanding) {
                    savePlaylist(expanded, fd);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, pid);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // With an empty cache, savePlaylist turns this into ERROR_SAVING and an error
            // broadcast.
            setStatus(PlaylistStatus.SAVING);
            Playlist p = loadedPlaylist;
            String fd = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(p, fd);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand().
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it is queued, so
        // CANCEL can stop a load or expansion already running in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel the load, if running, and stop the service.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // Calling super still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
