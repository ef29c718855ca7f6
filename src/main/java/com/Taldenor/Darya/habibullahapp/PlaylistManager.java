/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome in a local broadcast whose extras carry the filename, playlist
 * ID or status. Cancel requests are acted on earlier, in onStartCommand on the main thread, which
 * flags the current loader and expander. Each status change is stored both in a field and in
 * private shared preferences, so the static status checks work without a service instance. A
 * loaded or expanded playlist is passed to AudioService and kept in a static field that
 * getLoadedPlaylist returns.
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

public class PlaylistManager extends IntentService {

    // Playlist shared with activities after loading or expanding.
    private static Playlist loadedPlaylist = null;
    /**
     * Mirrors the last status given to setStatus; broadcastError and the not-loaded broadcast send
     * its name as the status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load and each save, so a cancel or onDestroy reaches whichever loader the
     * worker thread created last.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request and cleared nowhere in this class, so once set it applies to
     * every later request this instance handles.
     */
    private volatile boolean cancelled;

    /**
     * Shared by the request actions and the broadcast actions; receivers can get it through
     * getActionPrefix to build their filters.
     */
    private static final String action_prefix =
        "com.sample.player.Audioplayer_1595754077_404bedde58.PlaylistManager.";
    private static final String extra_prefix =
        "com.sample.player.PlaylistManager.";

    // Intent Actions: Requests

    /**
     * The Intent action for loading the playlist from a file.
     * The Intent should have the extra <code>extra_filename</code> and
     * optionally <code>extra_maxage_millisecs</code>.
     * If the action is successful, the broadcast
     * <code>action_playlist_loaded</code> is sent, passing along the
     * filename and the playlist ID. Otherwise
     * <code>action_playlist_not_loaded</code> or <code>action_error</code>
     * is sent.
     */
    private static final String action_load = action_prefix + "action.LOAD";

    /**
     * The Intent action for expanding the loaded playlist with the
     * string array resources given by <code>extra_files_resid</code>,
     * <code>extra_titles_resid</code>, <code>extra_descriptions_resid</code>
     * and <code>extra_tracktypes_resid</code>.
     * Optionally, the Intent can also have the extra
     * <code>extra_filename</code> and the extra
     * <code>extra_save_after_expanding</code>, which triggers the saving
     * of the expanded playlist to that filename.
     * If the action is successful, the broadcast
     * <code>action_playlist_expanded</code> is sent, passing along the
     * playlist ID. Otherwise <code>action_error</code> is sent.
     */
    private static final String action_expand = action_prefix + "action.EXPAND";

    // The Intent action for saving the loaded playlist.
    // The Intent should have the extra extra_filename. If the action is
    // successful, the broadcast action_playlist_saved is sent, passing
    // along the filename. Otherwise action_error is sent.
    private static final String action_save = action_prefix + "action.SAVE";

    // The Intent action to cancel loading or expanding the playlist.
    private static final String action_cancel = action_prefix + "action.CANCEL";

    // Intent extras
    private static final String extra_filename = extra_prefix + "extra.FILENAME";
    private static final String extra_maxage_millisecs =
        extra_prefix + "extra.MAX_AGE_MILLISECS";
    private static final String extra_status = extra_prefix + "extra.STATUS";
    private static final String extra_files_resid =
        extra_prefix + "extra.FILES_RES_ID";
    private static final String extra_titles_resid =
        extra_prefix + "extra.TITLES_RES_ID";
    private static final String extra_descriptions_resid =
        extra_prefix + "extra.DESCRIPTIONS_RES_ID";
    private static final String extra_tracktypes_resid =
        extra_prefix + "extra.TRACK_TYPES_RES_ID";
    private static final String extra_playlist_id =
        extra_prefix + "extra.PLAYLIST_ID";
    // Use this extra in the intent that has action_expand together
    // with extra_filename to save the playlist after expanding it.
    private static final String extra_save_after_expanding =
        extra_prefix + "extra.SAVE_AFTER_EXPANDING";

    // Intent Actions: Callbacks

    /**
     * Sent when a playlist has been loaded.
     * Brings along the filename and the playlist ID.
     */
    private static final String action_playlist_loaded =
        action_prefix + "broadcast.PLAYLIST_LOADED";

    /**
     * Sent when the playlist could not be loaded.
     * Brings along the filename and the status.
     */
    private static final String action_playlist_not_loaded =
        action_prefix + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * The expanded broadcast carries the new playlist ID; the saved broadcast carries the
     * filename.
     */
    private static final String action_playlist_expanded =
        action_prefix + "broadcast.PLAYLIST_EXPANDED";
    private static final String action_playlist_saved =
        action_prefix + "broadcast.PLAYLIST_SAVED";

    // Sent on errors and cancellations, with the status and, if known,
    // the filename and the playlist ID.
    private static final String action_error =
        action_prefix + "broadcast.ERROR";

    public static String getActionPrefix() {
        return action_prefix;
    }

    public PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("com.sample.player.Audioplayer_1595754077_404bedde58_PlaylistManager");
    }

    // Intent that loads the given file regardless of its age.
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(action_load, null, context, PlaylistManager.class);
        intent.putExtra(extra_filename, filename);
        // The value 0 takes the non-positive branch in loadPlaylist, so the file's timestamp is
        // never compared.
        intent.putExtra(extra_maxage_millisecs, 0L);
        return intent;
    }

    // Intent that expands the loaded playlist from the four string arrays and saves it to filename.
    static Intent createExpandIntent(Context context, String filename, int filesResId,
                                     int titlesResId, int descriptionsResId, int tracktypesResId) {
        Intent intent = new Intent(action_expand, null, context, PlaylistManager.class);
        intent.putExtra(extra_files_resid, filesResId);
        intent.putExtra(extra_titles_resid, titlesResId);
        intent.putExtra(extra_descriptions_resid, descriptionsResId);
        intent.putExtra(extra_tracktypes_resid, tracktypesResId);
        intent.putExtra(extra_filename, filename);
        // Makes the expand handler call savePlaylist after its broadcast, provided the filename is
        // not empty.
        intent.putExtra(extra_save_after_expanding, true);
        return intent;
    }

    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus statusFallback = PlaylistStatus.UNKNOWN;
        PlaylistStatus status = statusFallback;
        SharedPreferences settings = wrapper.getSharedPreferences(
            "com.sample.player.Audioplayer_1595754077_404bedde58.PlaylistManager",
            android.content.Context.MODE_PRIVATE);
        // Returns UNKNOWN until a status has been stored. The stored text is written only by
        // saveStatus as status.name(), and Enum.valueOf throws IllegalArgumentException for a name
        // that matches no constant.
        if (settings != null && settings.contains("STATUS")) {
            String statusString = settings.getString("STATUS", statusFallback.name());
            status = Enum.valueOf(PlaylistStatus.class, statusString);
        }
        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        // The field is static, so the playlist outlives this service instance and is shared with
        // any activity in the same process.
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts reach only receivers in this app's process; every handler path depends
        // on this manager being set here.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Stops a running load or expansion when the service shuts down.
    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when the status is not SAVING and the loader reports
        // loading or saving; the expander is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.loadState =
                    Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without changing the status.
        if (intent == null) {
            return;
        }
        String todo = intent.getAction();

        if (action_load.equals(todo)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(extra_filename);
            // A missing max-age extra defaults to one day; createLoadIntent always sends 0
            // instead.
            long maxageMilliSecs = intent.getLongExtra(
                extra_maxage_millisecs, android.text.format.DateUtils.DAY_IN_MILLIS);
            // This check runs before any loader is created; for a null filename the error
            // broadcast has no filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxageMilliSecs);
                // Cancellation is checked after the load because the flags can be set from the
                // main thread while loadPlaylist runs, and it takes priority over any playlist
                // that was read.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        // AudioService is notified first, and the playlist becomes the shared one
                        // before the broadcast, so receivers that call getLoadedPlaylist see it.
                        // The status stays FRESH, as set by loadPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            Intent broadcastintent = new Intent();
                            broadcastintent.setAction(action_playlist_loaded);
                            broadcastintent.addCategory(Intent.CATEGORY_DEFAULT);
                            setLoadedPlaylist(playlist);
                            broadcastintent.putExtra(extra_filename, filename);
                            broadcastintent.putExtra(extra_playlist_id, playlist.id);
                            broadcastManager.sendBroadcast(broadcastintent);
                        }
                    } else {
                        // The playlist is null when the file was missing, stale or unreadable, and
                        // the status extra says which; for example, a file older than the maximum
                        // age gives STALE.
                        Intent broadcastintent = new Intent();
                        broadcastintent.setAction(action_playlist_not_loaded);
                        broadcastintent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastintent.putExtra(extra_status, status.name());
                        broadcastintent.putExtra(extra_filename, filename);
                        broadcastManager.sendBroadcast(broadcastintent);
                    }
                }
            }
        } else if (action_expand.equals(todo)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the playlist left in the static field by an earlier load or
            // expansion.
            Playlist current = loadedPlaylist;
            if (current == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistid = current.id;
            int filesResId = intent.getIntExtra(extra_files_resid, 0);
            int titlesResId = intent.getIntExtra(extra_titles_resid, 0);
            int descriptionsResId = intent.getIntExtra(extra_descriptions_resid, 0);
            int tracktypesResId = intent.getIntExtra(extra_tracktypes_resid, 0);
            String filename = intent.getStringExtra(extra_filename);
            // Saving is considered only when the filename is not empty. A null filename still
            // reads the extra, and savePlaylist then reports ERROR_SAVING.
            boolean savepolicy = false;
            if (!"".equals(filename)) {
                savepolicy =
                    intent.getBooleanExtra(extra_save_after_expanding, false);
            }
            Playlist playlist = null;
            // A cancel that arrived before this request stops it before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander is stored in the field before expanding, so a cancel from
                    // onStartCommand can reach it during expand.
                    this.expander = new Playlist.PlaylistExpander(current.id,
                            current.title);
                    if (this.expander != null) {
                        String uris[] = resources.getStringArray(filesResId);
                        String titles[] = resources.getStringArray(titlesResId);
                        String descriptions[] = resources.getStringArray(descriptionsResId);
                        String tracktypes[] = resources.getStringArray(tracktypesResId);
                        // Metadata is copied from the current playlist, so the expanded playlist
                        // keeps the same subtitle, author, description and image URL.
                        this.expander.subtitle = current.subtitle;
                        this.expander.author = current.author;
                        this.expander.description = current.description;
                        this.expander.imageUrl = current.imageUrl;
                        playlist = expander.expand(uris,
                            titles, descriptions, tracktypes).build();
                    }
                }
            }

            // A cancel during expansion takes priority even if build returned a playlist; the
            // error carries the ID from before the expansion.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistid);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction(action_playlist_expanded);
                    broadcastintent.addCategory(Intent.CATEGORY_DEFAULT);
                    setLoadedPlaylist(playlist);
                    broadcastintent.putExtra(extra_playlist_id, playlist.id);
                    broadcastManager.sendBroadcast(broadcastintent);
                }
                // Saving runs after the expanded broadcast, so the status moves from EXPANDED to
                // SAVING and then to SAVED or ERROR_SAVING, each outcome with its own broadcast.
                if (savepolicy) {
                    this.savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistid);
            }

        } else if (action_save.equals(todo)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the static field holds; a null playlist or filename ends in
            // ERROR_SAVING.
            this.savePlaylist(loadedPlaylist,
                intent.getStringExtra(extra_filename));
        } else if (action_cancel.equals(todo)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    // Cancel requests are handled here, before they reach the worker thread.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while onHandleIntent may still be working on an earlier
        // request, so setting the flags here lets a running load or expansion see the cancel.
        if (intent != null) {
            String todo = intent.getAction();
            if (PlaylistManager.action_cancel.equals(todo)) {
                cancelled = true;
                if (this.loader != null) {
                    this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued by super and later reaches onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxageMilliSecs) {
        // The loader is stored in the field before open, so cancel and onDestroy can reach it
        // while it reads.
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                long filereadstart = System.currentTimeMillis();
                this.loader.open(this, filename);
                // If the loader was cancelled, status stays LOADING and null is returned; an error
                // sets ERROR_LOADING.
                if (!this.loader.isCancelled() && !this.loader.hasError()) {
                    long filewritedate = this.loader.timestamp;
                    // With a maximum age of one day (86,400,000 ms) and a file written two hours
                    // before the read began, dateDiff is 7,200,000, so the playlist is read and
                    // the status is FRESH. A file two days old, or one whose timestamp is later
                    // than filereadstart (negative dateDiff), gives STALE and a null result.
                    long dateDiff = filereadstart - filewritedate;
                    // A non-positive maximum age accepts a file of any age.
                    if (maxageMilliSecs <= 0 || (dateDiff >= 0 && dateDiff <= maxageMilliSecs)) {
                        playlist = this.loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, apart from other I/O failures.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void setStatus(PlaylistStatus status) {
        // The field and the preferences are updated together, and commit writes synchronously, so
        // readStatus called right afterwards sees the new value.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(
            "com.sample.player.Audioplayer_1595754077_404bedde58.PlaylistManager",
            android.content.Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor preferenceeditor = settings.edit();
            if (preferenceeditor != null) {
                preferenceeditor.putString(key, status.name());
                preferenceeditor.commit();
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null ||
            "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The field now holds a loader that wraps the playlist, so onDestroy sees this save
            // rather than an earlier load.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                // Only a save that finishes without IOException sets SAVED and sends the saved
                // broadcast; the return skips the error path below.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * These checks read the persisted status, so they answer from the last status written, even
     * when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(action_playlist_saved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra_filename, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // In case of an error, inform with intent
    private void broadcastError(String filename, String playlistid) {
        // The status extra comes from the field, so it carries whatever setStatus recorded last;
        // the filename and ID extras are left out when null.
        Intent intent = new Intent();
        intent.setAction(action_error);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra_status, status.name());
        if (filename != null) {
            intent.putExtra(extra_filename, filename);
        }
        if (playlistid != null) {
            intent.putExtra(extra_playlist_id, playlistid);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
