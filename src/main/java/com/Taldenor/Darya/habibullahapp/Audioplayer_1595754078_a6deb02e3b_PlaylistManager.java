/*
 * Runs playlist work on an IntentService worker thread: LOAD opens a playlist file, checks its age
 * and reads it; EXPAND builds a new playlist from four string-array resources and the current
 * playlist's metadata; SAVE writes the current playlist to a file. The current playlist lives in a
 * static field shared through getLoadedPlaylist and setLoadedPlaylist, so EXPAND and SAVE need an
 * earlier LOAD or setLoadedPlaylist. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, which readStatus and its helpers read back. Outcomes go out as local
 * broadcasts, and CANCEL acts from onStartCommand on the main thread.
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
 * Background service used to manage playlist-related tasks: loading, expanding and saving playlists.
 */
public class Audioplayer_1595754078_a6deb02e3b_PlaylistManager extends IntentService {
    /**
     * Prefixes every incoming action (LOAD, EXPAND, SAVE, CANCEL) and every outgoing broadcast
     * action; getActionPrefix exposes it so receivers can build matching filters.
     */
    private static final String ACTION_PREFIX = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_a6deb02e3b.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.";

    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty; later EXPAND and SAVE intents and other classes read what the last LOAD or EXPAND
     * left here.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * These four fields are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
     * instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1595754078_a6deb02e3b_PlaylistManager() {
        super("Audioplayer_1595754078_a6deb02e3b_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance((this) );
    }

    @Override
    public void onDestroy()
    {
        // While status is SAVING the loader is left alone, so a write in progress is not flagged;
        // otherwise a loader still loading or saving has its state set to CANCELLED.
        if((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isLoading() || playlistLoader.isSaving()))
            playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;

        if((playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Puts a max age of 0, which disables the staleness check in loadPlaylist, so a load started
     * this way never ends as STALE; the one-day default applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent i = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1595754078_a6deb02e3b_PlaylistManager.class);
        i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        i.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

        return i;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before IntentService queues the intent, so CANCEL reaches a
        // load or expand already running on the worker thread instead of waiting behind it.
        if(intent != null)
        {
            String action = intent.getAction();

            if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if(playlistLoader != null)
                    playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;

                if(playlistExpander != null)
                    playlistExpander.cancel();

                // stopSelf() without a start id stops the service even when other intents are
                // still queued.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null) {
            String action = intent.getAction();

            if((ACTION_PREFIX + "action.LOAD").equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");

                // Default of 24 * 3600 * 1000 = 86,400,000 ms, one day, used only when the intent
                // carries no max age.
                long maxAgeMs = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 24 * 3600 * 1000L);

                // A null filename gives an error broadcast with no FILENAME extra, since
                // broadcastError skips null values.
                if((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist records FRESH, STALE, NOT_FOUND or ERROR_LOADING itself; with a
                // cancelled loader it returns null and leaves LOADING, which the check below turns
                // into CANCELLED_LOADING.
                Playlist p = loadPlaylist(filename, maxAgeMs);

                // Any cancellation seen here, on the flag, the loader or an expander still held by
                // this instance, discards even a successfully read playlist.
                if(cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // AudioService gets the playlist first, and loadedPlaylist is set before
                // sendBroadcast so receivers calling getLoadedPlaylist see the new one.
                if(p != null) {
                    AudioService.onPlaylistLoaded(p);
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = p;
                    broadcast.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                    broadcast.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", p.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                    broadcast.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else if((ACTION_PREFIX + "action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist p = null;
                Playlist pLoaded = loadedPlaylist;

                if(pLoaded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String selectPlaylistId = pLoaded.id;
                // All four resource ids must be supplied: the default 0 names no resource, and
                // getStringArray throws Resources.NotFoundException for an unknown id.
                int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                int trackTypeResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // An empty filename turns saving off; a null one passes this test, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pLoaded.id);
                    return;
                }

                if(pLoaded != null) {
                    Resources res = getResources();

                    if(res != null) {
                        // Stored in the field before expanding so CANCEL and onDestroy can reach
                        // it; built from the loaded playlist's id and title.
                        playlistExpander = new Playlist.PlaylistExpander(pLoaded.id, pLoaded.title);

                        if(playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypeStrings = res.getStringArray(trackTypeResId);

                            playlistExpander.description = pLoaded.description;
                            playlistExpander.author = pLoaded.author;
                            playlistExpander.subtitle = pLoaded.subtitle;
                            playlistExpander.imageUrl = pLoaded.imageUrl;
                            p = playlistExpander.expand(files, titles, descriptions, trackTypeStrings).build();
                        }
                    }
                }

                if(playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, selectPlaylistId);
                    return;
                }

                if(p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // This receives the expanded playlist; loadedPlaylist is replaced by p only
                    // below.
                    AudioService.onPlaylistExpanded(p);
                    if(p != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = p;
                        broadcast.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", p.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving runs after the EXPANDED broadcast and replaces that status with
                    // SAVING, then SAVED or ERROR_SAVING.
                    if(saveAfterExpanding)
                        savePlaylist(p, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, selectPlaylistId);
                }
            }
            else if((ACTION_PREFIX + "action.SAVE").equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // SAVE writes whatever the static field holds; with no prior LOAD, EXPAND or
                // setLoadedPlaylist it is null and savePlaylist reports ERROR_SAVING.
                Playlist pLoaded = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                savePlaylist(pLoaded, filename);
            }
            else if((ACTION_PREFIX + "action.CANCEL").equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Opens the file through a new loader kept in the field, where CANCEL and onDestroy can flag
     * it, and reads the body only for an uncancelled, error-free, not-too-old playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist p = null;

        playlistLoader = new Playlist.PlaylistLoader();

        if(playlistLoader != null)
        {
            PlaylistStatus errorStatus = null;

            try
            {
                long loadStartMs = System.currentTimeMillis();
                playlistLoader.open(this, filename);

                if(!playlistLoader.isCancelled() && !playlistLoader.hasError()) {
                    long playlistTimestamp = playlistLoader.timestamp;
                    // For example, a load starting at 10,000 ms for a playlist stamped 4,000 gives
                    // age 6,000; with maxAgeMs 5,000 it is STALE, and a timestamp later than the
                    // start (negative age) is STALE too.
                    long playlistAgeMs = loadStartMs - playlistTimestamp;

                    // Using zero as "maxAge" means that it will never be considered "too old".
                    if ((maxAgeMs > 0) && ((playlistAgeMs < 0) || (playlistAgeMs > maxAgeMs)))
                    {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                        p = null;
                    } else {
                        p = playlistLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(playlistLoader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to give missing files NOT_FOUND rather than ERROR_LOADING.
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Set after the try so a thrown error overrides whatever status the try recorded
            // before failing.
            if(errorStatus != null)
                setStatus(errorStatus);
        }

        return(p);
    }

    /**
     * Wraps the playlist in a new loader stored in the field, where onDestroy can see it; saved
     * becomes true only when save returns without an IOException.
     */
    private void savePlaylist(Playlist pLoaded, String filename)
    {
        boolean error = false;
        boolean saved = false;

        // A null playlist or a null or empty filename skips writing and ends as ERROR_SAVING.
        if((pLoaded != null) && (filename != null) && !("".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(pLoaded);

            if(playlistLoader != null)
            {
                try
                {
                    playlistLoader.save(this, filename);
                    saved = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        else
            error = true;

        if((saved) && (!error)) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus playlistStatus)
    {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences sharedPref = getSharedPreferences("com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_a6deb02e3b.PlaylistManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if(sharedPref != null)
        {
            editor = sharedPref.edit();

            if(editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously under the same preferences name readStatus uses, so
                // other components see the value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever saved; otherwise turns the enum name written by
     * saveStatus back into a PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences("com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_a6deb02e3b.PlaylistManager", Context.MODE_PRIVATE);

        if(sharedPref != null && sharedPref.contains("STATUS")) {
            String statusName = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    static Playlist getLoadedPlaylist()
    {
        return(loadedPlaylist);
    }

    static void setLoadedPlaylist(Playlist p)
    {
        loadedPlaylist = p;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if a task for loading or expanding a playlist is in progress
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        return((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Check if the task for expanding and saving a playlist is in progress
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        return((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The STATUS extra comes from the current field, so each caller sets the status first; null
     * filename or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PREFIX + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if(filename != null)
            broadcast.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        if(playlistId != null)
            broadcast.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
}
