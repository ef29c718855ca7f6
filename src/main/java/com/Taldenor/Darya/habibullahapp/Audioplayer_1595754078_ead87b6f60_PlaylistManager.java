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
 * Runs LOAD, EXPAND and SAVE one intent at a time on the IntentService worker thread and reports
 * results through local broadcasts. CANCEL is acted on in onStartCommand() on the main thread, so
 * it can reach a LOAD or EXPAND that is already running. Every status change is also written to
 * shared preferences so the static queries can read it.
 */
public class Audioplayer_1595754078_ead87b6f60_PlaylistManager extends IntentService {

    // Name of the shared preferences file that holds the status
    private static final String PREFS_NAME = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager";
    private static final String SP_STATUS = "STATUS";

    // Extra parameters for actions include:
// - FILENAME (String): name of the playlist file
// - MAX_AGE_MILLISECS (long): optional for LOAD action. Playlist files older than this age (in milliseconds)
//   are considered to be stale (obsolete), and will not be loaded
    private static final String EXTRA_FILENAME = "com.example.musicapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Playlist id extra in the broadcasts
    private static final String EXTRA_PLAYLIST_ID = "com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID";

    // Status extra in the ERROR and PLAYLIST_NOT_LOADED broadcasts
    private static final String EXTRA_STATUS = "com.example.musicapp.PlaylistManager.extra.STATUS";



    private static final String ACTION_LOAD = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.action.LOAD";
    // Expands the current playlist with track data read from string-array resources
    private static final String ACTION_EXPAND = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.action.CANCEL";

    // Extra parameter for the EXPAND action; resource ID of a string array with the track files
    private static final String EXTRA_FILES_RES_ID = "com.example.musicapp.PlaylistManager.extra.FILES_RES_ID";
    // Extra parameter for the EXPAND action; resource ID of a string array with the track titles
    private static final String EXTRA_TITLES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TITLES_RES_ID";
    // Extra parameter for the EXPAND action; resource ID of a string array with the track descriptions
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.musicapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Boolean extra that can be passed to an EXPAND action to control if the playlist should be immediately saved
// after the EXPAND action concludes successfully
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.musicapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_ERROR = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.broadcast.PLAYLIST_SAVED";


    private LocalBroadcastManager broadcastManager;
    // Only one playlist is kept in memory at any one time
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand() and onDestroy() run on the main thread while
     * onHandleIntent() runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
// This flag is set in onStartCommand() (which is called prior to onHandleIntent()) if a CANCEL intent action is received,
// cancelling the current action in progress (LOAD or EXPAND), if any.

    private volatile boolean cancelled;

    /**
     * An IntentService must always have a constructor that calls the super constructor.
     */
    public Audioplayer_1595754078_ead87b6f60_PlaylistManager() {
        super("Audioplayer_1595754078_ead87b6f60_PlaylistManager");
    }


    /**
     * This matches the start of the ACTION_ and BROADCAST_ names, but not the EXTRA_ keys, which
     * use a shorter prefix.
     */
    public static String getPrefix() {
        return "com.example.musicapp.Audioplayer_1595754078_ead87b6f60.PlaylistManager.";
    }


    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754078_ead87b6f60_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist(). The 24-hour default
        // applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Overriding onCreate() allows for initialization that should occur only once when the service is created
// (i.e. not once per onHandleIntent() call)
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * These static checks read the persisted status rather than the instance field, so callers can
     * query them without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        if (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        if (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        if (currentStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Returns UNKNOWN if nothing has been stored yet. The stored text must match a PlaylistStatus
     * constant name, so renaming a constant makes valueOf() throw for a previously saved value.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(SP_STATUS)) {
                String statusString = prefs.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusString);
            }
        }
        return result;
    }

    /**
     * The field feeds the status extra in broadcasts, and the preference feeds readStatus(). Both
     * must change together.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(SP_STATUS, newStatus);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595754078_ead87b6f60_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here because onHandleIntent() only runs after the current intent finishes.
            // Waiting for it there would be too late to stop a running load or expansion.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // Signals the loader to stop
                    playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    // Signals the expander to stop
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // Call the superclass to ensure the IntentService implementation continues to operate in its normal fashion;
        // otherwise onHandleIntent() is never called
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // If the service is ending while a playlist is being saved, don't stop it!
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isLoading() || playlistFile.isSaving()) {
                playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // Cancel an expansion that is still in progress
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
                // Load the playlist in a blocking operation
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long MAX_PLAYLIST_FILE_AGE_MILLISECS = 86400000L; // 24*3600*1000 ms
                // When the extra is missing, the default is 24 h, which is 86,400,000 ms.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_FILE_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is only detected after loadPlaylist() returns, and then no playlist is
                    // published.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Set the status before BROADCAST_ERROR is broadcast, since the broadcast carries the status
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before receivers are told, so a
                            // receiver calling getCurrentPlaylist() sees the new one.
                            setCurrentPlaylist(playlist);
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Besides STALE or NOT_FOUND, this can be ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name()); // The status set by loadPlaylist(), e.g. STALE or NOT_FOUND
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist originalPlaylist = currentPlaylist;
                String playlistId = null;
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. The later savePlaylist() then rejects it
                    // and broadcasts ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A CANCEL that arrived before expansion started skips reading the resources.
                    if (cancelled) {
                        // Set the status before BROADCAST_ERROR is broadcast, since the broadcast carries the status
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (playlistExpander != null) {
                                // All four resource IDs must name existing string arrays. A
                                // missing extra defaults to 0, and getStringArray(0) throws
                                // Resources.NotFoundException.
                                String[] trackFiles = r.getStringArray(filesResId);
                                String[] trackTitles = r.getStringArray(titlesResId);
                                String[] trackDescriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypeResId);
                                playlistExpander.author = originalPlaylist.author;
                                playlistExpander.imageUrl = originalPlaylist.imageUrl;
                                playlistExpander.description = originalPlaylist.description;
                                playlistExpander.subtitle = originalPlaylist.subtitle;
                                playlist = playlistExpander.expand(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }
                    if (playlistExpander == null || !playlistExpander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(playlistExpandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand(), not onHandleIntent()
            }
        }
    }

    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                // now is taken before reading, so time spent reading does not count toward the
                // file's age.
                playlistFile.open(this, playlistFilename);
                if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
                    // Skip a cancelled or failed load
                    long fileAgeMillis = now - playlistFile.timestamp;
                    // A negative age means the file's timestamp lies in the future. For example,
                    // with the 86,400,000 ms default, a file written 25 h earlier has an age of
                    // 90,000,000 ms and is STALE.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        // The file is too old, or its timestamp lies in the future
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename produces ERROR_SAVING and an error broadcast
     * carrying the filename. An IOException from save() does the same.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isError = false;
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                playlistFile = new Playlist.PlaylistLoader(playlist);
                if (playlistFile != null) {
                    try {
                        playlistFile.save(this, filename);
                        // Set the status before BROADCAST_PLAYLIST_SAVED is broadcast so that receivers read SAVED
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        isError = true;
                    }
                }
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }
        if (isError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


// HELPER METHODS

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String statusKey, PlaylistStatus p) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(statusKey, p.name());
                // commit() writes synchronously, so readStatus() from another component sees the
                // new value as soon as this returns.
                editor.commit(); // Save the changes now!
            }
        }
    }

}
