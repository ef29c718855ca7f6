/*
 * Runs playlist work from queued intents on one worker thread. LOAD opens a file, checks its age
 * and stores the result as the shared static playlist. EXPAND rebuilds that playlist from four
 * string-array resources and may then save it. SAVE writes the static playlist to a file. CANCEL
 * takes effect in onStartCommand on the main thread, and onHandleIntent checks its marks after the
 * work returns, so cancellation overrides any result.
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
 * Handles the LOAD, EXPAND, SAVE and CANCEL actions one at a time on the IntentService worker
 * thread. Each step's status is stored in shared preferences so getStatus works without a service
 * instance, and outcomes go out as local broadcasts.
 */
public class Audioplayer_1595754077_b4a83e5c0d_PlaylistManager extends IntentService {
    /**
     * Set in onCreate, which runs before any intent reaches onHandleIntent, so every broadcast
     * method can use it without a null check.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static so the playlist outlives this service instance, which stops once its queue is empty.
     */
    private static Playlist playlist;
    
    /**
     * Points at the expander of the current or latest EXPAND so the main thread can cancel it; the
     * code never clears it, so onDestroy may find a finished one.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced by every load and every save, so it refers to the latest one; cancellation reaches
     * it by setting its loadState.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by onStartCommand on the main thread and read by the worker; nothing here resets
     * it.
     */
    private volatile boolean cancelled;
    
    /**
     * The name given to super is used for the IntentService worker thread.
     */
    public Audioplayer_1595754077_b4a83e5c0d_PlaylistManager() {
        super("Audioplayer_1595754077_b4a83e5c0d_PlaylistManager");
    }
    
    
    /**
     * Creates an intent to load a playlist without a maximum age.
     * 
     * @param context the context
     * @param filename the filename that the playlist should be loaded from
     * 
     * @return an intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit class makes this intent start this service, and the action selects the LOAD
        // branch of onHandleIntent.
        Intent intent = 
            new Intent("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.LOAD", null, context,
                Audioplayer_1595754077_b4a83e5c0d_PlaylistManager.class);
        
        intent.putExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME", filename);
        // Passing 0 disables the age check. onHandleIntent falls back to 86400000 ms (one day)
        // only when this extra is absent.
        intent.putExtra("com.example.musicplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        
        return intent;
    }
    
    
    /**
     * Loads a playlist from a file and records the outcome as the current status.
     * 
     * @param filename the file to load the playlist from
     * @param maxAgeMillis the maximum age, in milliseconds, that a saved playlist may have;
     *                     0 or less disables the check
     * 
     * @return the loaded playlist, or null if it is stale or could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null on every path but a completed fresh read.
        Playlist loadedPlaylist = null;

        // Stored in the field before opening, so a CANCEL arriving during the read can mark this
        // loader.
        loader = new Playlist.PlaylistLoader();

        if (loader == null) return loadedPlaylist;

        try {
            // The time is taken before reading, so the age is measured from the start of the load.
            final long millis = System.currentTimeMillis();
            
            loader.open(this, filename);
            
            // A cancelled or failed read returns null. A cancelled one leaves the status as the
            // caller set it; a failed one sets ERROR_LOADING.
            if (loader.hasError()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasError()) return loadedPlaylist;

            // For example, a playlist saved 3600000 ms ago against a limit of 86400000 is fresh. A
            // negative age means the saved timestamp lies in the future.
            final long age = millis - loader.timestamp;
            
            // For example, with maxAgeMillis 86400000 an age of 90000000 or of -5 gives STALE,
            // while with maxAgeMillis 0 any age passes.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return loadedPlaylist;
            }
            
            // The playlist is read only after the age check, so a stale file's contents are never
            // read here.
            loadedPlaylist = loader.readPlaylist(this);
            
            setStatus(PlaylistStatus.FRESH);
            
        } catch (FileNotFoundException e) {
            // This must stay before the IOException catch, since FileNotFoundException is a
            // subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }
    
    /**
     * Reads the stored status and returns UNKNOWN if none was written. valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Uses the same file name and mode as putStatus, so any component's context reads what
        // setStatus last wrote.
        final SharedPreferences prefs =
            
            context.getSharedPreferences("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager",
                
            Context.MODE_PRIVATE);
        
        if (prefs != null && prefs.contains("STATUS")) {
            
            result =
                PlaylistStatus.valueOf(prefs.getString("STATUS",
                    
                PlaylistStatus.UNKNOWN.name()));
            
        }
        return result;
    }
    
    /**
     * Action and broadcast names of this class start with this prefix. Extras use a different one.
     */
    public static String getActionPrefix() {
        return "com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.";
    }
    
    /**
     * Shared by all instances and callers; onHandleIntent replaces it after a successful load or
     * expansion, and SAVE reads it.
     */
    static void setPlaylist(Playlist playlist) {
        Audioplayer_1595754077_b4a83e5c0d_PlaylistManager.playlist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename reports ERROR_SAVING. An IOException from the
     * write falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // Set before the loader exists, so onDestroy already sees SAVING and leaves the write
        // alone.
        setStatus(PlaylistStatus.SAVING);
        
        // Kept in the field like a loading loader, so onStartCommand can mark it cancelled during
        // the write.
        loader = new Playlist.PlaylistLoader(playlist);
        
        if (loader == null) return;
        
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // The SAVED broadcast carries only the filename, not the playlist id.
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when save threw, since the success path returns first.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Keeps the field and the stored value in step. broadcastError reads the field, so it must be
     * called after this.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        // Always under the key STATUS, the one getStatus looks for.
        putStatus("STATUS", status);
    }
    
    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this app's process hear
     * it.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        
        intent.setAction("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.broadcast.PLAYLIST_SAVED");
        // As with every broadcast this class sends, a receiver's IntentFilter must list
        // CATEGORY_DEFAULT to match, because every category of the intent must be in the filter.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Stores the enum's name, which getStatus turns back into a PlaylistStatus with valueOf;
     * renaming a constant makes an older stored value fail there.
     */
    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs =
            getSharedPreferences("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit is synchronous, so getStatus sees the new value as soon as setStatus
                // returns.
                editor.commit();
            }
        }
    }
    
    /**
     * A null filename or playlistId leaves that extra out, so receivers get null from
     * getStringExtra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        
        intent.setAction("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was last set, so callers set the error status first.
        intent.putExtra("com.example.musicplayer.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.example.musicplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Null until a LOAD succeeds, an expansion finishes or setPlaylist is called in this process.
     */
    static Playlist getPlaylist() {
        return playlist;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus s = getStatus(context);
        // EXPANDING counts as loading as well as LOADING.
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = getStatus(context);
        // EXPANDING counts here too, so during expansion isLoading and isSavingOrExpanding both
        // return true.
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is left alone so a write in progress is not
        // marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            // Only the state field is set; nothing here waits for the loader to stop.
            loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        
        // A finished expander is left as it is, so its state is not changed after the fact.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and sets no status.
        if (intent == null) return;
        final String action = intent.getAction();
        
        if ("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is stored first, so isLoading returns true for the whole read.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME");
            // Defaults to one day when the extra is missing. createLoadIntent always sends 0.
            final long maxAgeMillis =
                intent.getLongExtra("com.example.musicplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            
            // An empty or missing filename fails before any loader is created, so the cancellation
            // check below is never reached.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation wins over a result, so a playlist that was read is still reported as
            // CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            
            if (playlist != null) {
                // AudioService hears about the playlist before onHandleIntent sends the
                // PLAYLIST_LOADED broadcast.
                AudioService.onPlaylistLoaded(playlist);
                Intent i = new Intent();
                i.setAction("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before broadcasting, so receivers calling getPlaylist get the new
                // playlist.
                setPlaylist(playlist);
                i.putExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME", filename);
                // Receivers get only the filename and id; the playlist itself is read through
                // getPlaylist.
                i.putExtra("com.example.musicplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(i);
            } else {
                Intent i = new Intent();
                i.setAction("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // This is the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                i.putExtra("com.example.musicplayer.PlaylistManager.extra.STATUS", status.name());
                i.putExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(i);
                return;
            }
        }
        
        else if ("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            
            // Expansion works on the playlist that a previous LOAD or setPlaylist stored; it loads
            // nothing itself.
            Playlist playlist = getPlaylist();
            String playlistId = null;
            
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // With no playlist there is no id to report, so both extras are left out.
                broadcastError(null, null);
                return;
            }
            playlistId = playlist.id;
            
            // All four array ids are needed. For the default 0, getStringArray throws
            // Resources.NotFoundException.
            final int filesResId =
                intent.getIntExtra("com.example.musicplayer.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId =
                intent.getIntExtra("com.example.musicplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId =
                intent.getIntExtra("com.example.musicplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId =
                intent.getIntExtra("com.example.musicplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename =
                intent.getStringExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME");
            // Only an empty filename turns saving off. A null filename still attempts the save,
            // which then reports ERROR_SAVING.
            boolean savePlaylist =
                !"".equals(filename) &&
                    intent.getBooleanExtra(
                        "com.example.musicplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            
            Playlist toSave = null;
            
            // A cancel seen here skips the resource reads and the expansion.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                
                Resources res = getResources();
                
                if (res != null) {
                    // Kept in the field so onStartCommand and onDestroy can cancel the expansion
                    // while it runs.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        
                        // The constructor does not take these metadata fields, so they are copied
                        // one by one and the expander carries the original's author, description,
                        // subtitle and image URL.
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.subtitle = playlist.subtitle;
                        expander.imageUrl = playlist.imageUrl;
                        
                        // The arrays go to expand in the order files, titles, descriptions, track
                        // types, and its result is built into the playlist to store and maybe
                        // save.
                        toSave = expander.expand(files, titles, descriptions, trackTypes)
                                           .build();
                    }
                }
            }
            
            // Checked after expand returns, so a cancellation overrides any result.
            if (this.expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            
            // toSave stays null when getResources returned null, which leads to ERROR_EXPANDING
            // below.
            if (toSave != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before the static playlist is replaced and before the
                // broadcast goes out.
                AudioService.onPlaylistExpanded(toSave);
                if (toSave != null) {
                    Intent i = new Intent();
                    i.setAction("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting, so receivers read the expanded playlist
                    // through getPlaylist.
                    setPlaylist(toSave);
                    i.putExtra("com.example.musicplayer.PlaylistManager.extra.PLAYLIST_ID", toSave.id);
                    broadcastManager.sendBroadcast(i);
                }
                
                // Saving follows the EXPANDED broadcast and moves the status on to SAVING, then
                // SAVED or ERROR_SAVING.
                if (savePlaylist) {
                    savePlaylist(toSave, filename);
                }
            } else {
                // Reached when no expanded playlist was built.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        
        else if ("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.SAVE".equals(action)) {
            // Saves the static playlist. If none is set, the result is ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getPlaylist(),
                intent.getStringExtra("com.example.musicplayer.PlaylistManager.extra.FILENAME"));
        }
        
        else if ("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.CANCEL".equals(action)) {}
    }
    
    /**
     * Runs on the main thread before the intent is queued. This lets CANCEL reach a loader or
     * expander that is busy on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.example.musicplayer.Audioplayer_1595754077_b4a83e5c0d.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // The flag also reaches work still waiting in the queue: LOAD checks it after
                // reading and EXPAND checks it before expanding.
                cancelled = true;
                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                
                // The CANCEL intent is still queued by super and does nothing in onHandleIntent.
                stopSelf();
            }
        }
        // Every other action is only queued here and runs later in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
