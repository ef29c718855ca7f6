/*
 * Runs playlist load, expand and save requests one at a time as a background IntentService, and
 * reports each outcome to the app through local broadcasts. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so other components can read the latest status
 * through the static getters without holding this service. A successful load or expand stores the
 * result in the static currentPlaylist, which later expand and save requests read, so a playlist
 * must be loaded or set before it can be expanded or saved. Cancel requests are caught in
 * onStartCommand and flag the loader and expander that onHandleIntent is using.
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

public class Audioplayer_1595754077_e1e41eea08_PlaylistManager extends IntentService {

    /**
     * Mirror of the last status written by setStatus; broadcastError and the not-loaded broadcast
     * copy its name into their extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by the worker thread for each load or save but read and cancelled from
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it is shared by every instance of the service in the process and outlives a
     * single request.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a cancel request and never cleared, so once set it stays set for this service
     * instance and any later load or expand it runs is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Reads the persisted status rather than the field, so it works from any component that has a
     * context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper wrapper) {
    	return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing has been saved yet; the preferences file name matches the one
     * used by saveStatus and getPreferencesName.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = wrapper.getSharedPreferences(
                "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager", MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                // The stored string must be an enum constant name, which holds because saveStatus
                // only ever writes name().
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public static String getPreferencesName() {
        return "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager";
    }

    public static final String ACTION_LOAD =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.action.LOAD";

    public static final String ACTION_SAVE =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.action.SAVE";

    public static final String ACTION_EXPAND =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.action.EXPAND";

    public static final String ACTION_CANCEL =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME =
        "com.example.player.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_FILES_RES_ID =
        "com.example.player.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
        "com.example.player.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.example.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.example.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.example.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.example.player.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS =
        "com.example.player.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID =
        "com.example.player.PlaylistManager.extra.PLAYLIST_ID";

    public static final String ERROR_BROADCAST =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.broadcast.ERROR";

    static final String PLAYLIST_LOADED_BROADCAST =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String PLAYLIST_EXPANDED_BROADCAST =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String PLAYLIST_SAVED_BROADCAST =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String PLAYLIST_NOT_LOADED_BROADCAST =
        "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * A maximum age of 0 switches the freshness check off, so a playlist loaded this way is
     * accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_e1e41eea08_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Lets other code supply the playlist that a later expand or save request will use.
     */
    static void setCurrentPlaylist(Playlist currentPlaylistObject) {
    	currentPlaylist = currentPlaylistObject;
    }
    
    public Audioplayer_1595754077_e1e41eea08_PlaylistManager() {
        super("Audioplayer_1595754077_e1e41eea08_PlaylistManager");
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough, otherwise null. A load that is
     * cancelled returns null without touching the status, leaving the LOADING set by the caller;
     * one that reports an error sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before open so the age is measured from when the request
                // started, not from when the file finished opening.
                long timeNowUtcMillis = System.currentTimeMillis();
                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {
                    // For example, with a maximum age of one day (86,400,000 ms) and a timestamp
                    // two days old, the age is 172,800,000 ms, which is over the limit, so the
                    // status becomes STALE and null is returned; a timestamp in the future gives a
                    // negative age and is also STALE.
                    long playlistAgeMilliSecs = (timeNowUtcMillis - loader.timestamp);

                    // The age limit only applies when a positive maximum age was given
                    if (!((maxAgeMilliSecs > 0) && ((playlistAgeMilliSecs < 0)
                            || (playlistAgeMilliSecs > maxAgeMilliSecs)))) {
                        loadedPlaylist = loader.readPlaylist(this);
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

        return loadedPlaylist;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from falling through to the error status
                // and broadcast below, which an IOException reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the status to the field and to preferences together, so the instance state and what
     * getStatus reports stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences(
                "com.example.player.Audioplayer_1595754077_e1e41eea08.PlaylistManager", MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the current status, so callers must call setStatus before this to report the right
        // cause.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader still loading is stopped, but one saving while the status is SAVING is left to
     * finish; a running or pending expander is cancelled.
     */
    @Override
    public void onDestroy() {
        // A save is allowed to finish during shutdown so that the file is not left half written,
        // while a load is simply marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
            loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, so requests are handled in the order they arrive
     * and never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        Playlist playlist;

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            playlist = null;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If the extra is missing the limit is one day; createLoadIntent always passes 0
            // instead.
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
	            playlist = loadPlaylist(filename, maxAgeMilliSecs);
	
	            // A load counts as cancelled if a cancel request arrived, if the loader was marked
	            // cancelled, or if an expander from an earlier request was cancelled.
	            if (!cancelled && (!((loader != null) && loader.isCancelled()))
	                    && (!((expander != null) && expander.isCancelled()))) {
	                if (playlist != null) {
	                    AudioService.onPlaylistLoaded(playlist);
	                    if (playlist != null) {
	                        Intent intentSend = new Intent();
	                        intentSend.setAction(PLAYLIST_LOADED_BROADCAST);
	                        intentSend.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The static playlist is set before the broadcast is sent, so
	                        // receivers calling getCurrentPlaylist get the new one.
	                        currentPlaylist = playlist;
	                        intentSend.putExtra(EXTRA_FILENAME, filename);
	                        intentSend.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                        broadcastManager.sendBroadcast(intentSend);
	                    }
	                } else {
	                	Intent intentSend = new Intent();
	                	intentSend.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
	                	intentSend.addCategory(Intent.CATEGORY_DEFAULT);
	                	// The status tells why nothing was loaded: STALE, NOT_FOUND or
	                	// ERROR_LOADING.
	                	intentSend.putExtra(EXTRA_STATUS, status.name());
	                	intentSend.putExtra(EXTRA_FILENAME, filename);
	                	broadcastManager.sendBroadcast(intentSend);
	                }
	            } else {
	                setStatus(PlaylistStatus.CANCELLED_LOADING);
	                broadcastError(filename, null);
	            }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the playlist kept from an earlier load, expand or
            // setCurrentPlaylist call; without one the request ends in ERROR_EXPANDING.
            Playlist originalPlaylist = currentPlaylist;

            if (originalPlaylist != null) {
                String playlistId = originalPlaylist.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename still counts as not empty here, so an expand asked to save
                // with no filename ends in savePlaylist's ERROR_SAVING path.
                boolean saveAfterExpanding = (!"".equals(filename)) && (intent
                		.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.id);
                    playlist = null;
                    return;
                } else if (originalPlaylist != null) {
                    Resources resources = getResources();
                    if (resources == null) {
                        playlist = null;
                    } else {
                        expander = new Playlist.PlaylistExpander(originalPlaylist.id,
                                originalPlaylist.title);

                        if (expander != null) {
                            // The four string arrays come from resource ids in the intent and are
                            // passed together to expand, which builds the new playlist from them.
                            String[] playlistFiles = resources.getStringArray(filesResId);
                            String[] trackTitles = resources.getStringArray(titlesResId);
                            String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.author = originalPlaylist.author;
                            expander.subtitle = originalPlaylist.subtitle;
                            expander.description = originalPlaylist.description;
                            expander.imageUrl = originalPlaylist.imageUrl;
                            playlist = expander.expand(
                            		playlistFiles, trackTitles, trackDescriptions, trackTypes)
                            		.build();
                        } else {
                            playlist = null;
                        }
                    }
                } else {
                    playlist = null;
                }

                // The expander is checked again after expand because onStartCommand or onDestroy
                // may cancel it while it runs.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentSend = new Intent();
                            intentSend.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            intentSend.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentSend.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentSend);
                        }

                        // Saving after an expand moves the status through SAVING to SAVED or
                        // ERROR_SAVING, replacing EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever playlist is currently held; if none is held, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel can reach a load or
        // expand that is already running on the worker thread.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;

            if (loader != null) {
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
