/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences. The preferences let static helpers such as
 * isLoading check progress from any ContextWrapper, and the field supplies the status for error
 * broadcasts. A static current playlist links the jobs: a successful load or expand replaces it,
 * while expand and save read it, so those two need a prior load or setCurrentPlaylist. A CANCEL
 * intent is handled in onStartCommand before it is queued, so it can flag the loader and expander
 * of a job already running.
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
 * An IntentService that loads, saves and expands playlists in the background
 * and reports the results through local broadcasts.
 */
public class Audioplayer_1595754078_de1a67b5f9_PlaylistManager extends IntentService {
    /**
     * Shared across service instances and callers through getCurrentPlaylist and
     * setCurrentPlaylist; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy mark these cancelled on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; load and expand jobs check it, saves do not.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value given to setStatus; broadcastError reads this field, not the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Every action string begins with ACTION_NAME, which getActionPrefix exposes.
     */
    private static final String ACTION_LOAD = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.action.CANCEL";
    private static final String ACTION_NAME = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.";

    private static final String EXTRA_FILENAME = "com.example.musicplayer.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.example.musicplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.example.musicplayer.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.musicplayer.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.example.musicplayer.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.musicplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.musicplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.musicplayer.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.musicplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file holding the STATUS key written by putStatus.
     */
    private static final String PREFS_ID = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.example.musicplayer.Audioplayer_1595754078_de1a67b5f9.PlaylistManager.broadcast.ERROR";
    
    /**
     * Creates an intent that loads the given playlist file without an age limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit class makes the intent start this service; a max age of 0 turns off the age
        // check in loadPlaylist, unlike the 24-hour default used when the extra is absent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754078_de1a67b5f9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }
    
    /*
     * Returns a Playlist instance based on the passed filename,
     * if the playlist file exists and is not out of date.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
        Playlist pls = null;
        PlaylistStatus status = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before open, so opening time does not count toward the
                // file's age.
                long loadStartMillis = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    long age = loadStartMillis - loader.timestamp;
                    // Example: with maxAgeMs 86,400,000 and a file timestamp two days before the
                    // start, age is 172,800,000, so nothing is read and STALE is recorded; a
                    // timestamp later than the start gives a negative age and is also stale.
                    if (maxAgeMs <= 0L || (age >= 0 && age <= maxAgeMs)) {
                        pls = loader.readPlaylist(this);
                        // FRESH is set only after readPlaylist returns; if it throws an
                        // IOException the catch records ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        //playlist is older than maxAgeMs
                        status = PlaylistStatus.STALE;
                    }
                } else if (loader.hasError()) {
                    status = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException ex) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                status = PlaylistStatus.ERROR_LOADING;
                ex.printStackTrace();
            }
            // Stays null on the FRESH path and when the loader was cancelled; the stored
            // status is then left as the caller set it, LOADING when called from onHandleIntent.
            if (status != null) {
                setStatus(status);
            }
        }
        return pls;
    }
    
    /**
     * Reads the status persisted by putStatus, so any ContextWrapper in the app can call it
     * without a service instance; returns UNKNOWN when nothing is stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    public static String getActionPrefix() {
        return ACTION_NAME;
    }
    
    static void setCurrentPlaylist(final Playlist pls) {
        currentPlaylist = pls;
    }
    
    /**
     * Needs a non-null playlist and a non-empty filename; otherwise nothing is written and
     * ERROR_SAVING is broadcast with the given filename.
     */
    private void savePlaylist(final Playlist pls, final String filename) {
        if (pls != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the shared field, so a CANCEL intent arriving during the save marks this
            // loader cancelled.
            loader = new Playlist.PlaylistLoader(pls);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                // Reached only when save returns normally; an IOException falls through to the
                // error path below.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The field feeds this instance's error broadcasts and the preference feeds readStatus, so
     * both must be written together.
     */
    private void setStatus(final PlaylistStatus thisStatus) {
        status = thisStatus;
        putStatus(PREF_STATUS, thisStatus);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void putStatus(final String key, final PlaylistStatus thisStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, thisStatus.name());
                // commit writes synchronously, so once setStatus returns, readStatus sees the new
                // value.
                editor.commit();
            }
        }
    }
    
    /*
     * Broadcast an error while processing one of the playlist commands:
     * load, save, or expand
     */
    private void broadcastError(final String filename, final String pid) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the field, so every caller first calls setStatus with the failure state; status
        // starts as UNKNOWN and is never null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (pid != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, pid);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * isLoading and isSaving also return true for EXPANDING, since an expand job can end by
     * saving.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1595754078_de1a67b5f9_PlaylistManager() {
        super("Audioplayer_1595754078_de1a67b5f9_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which runs before any intent is delivered; every broadcast method
        // depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still loading or saving is marked cancelled unless the recorded status is
        // SAVING, which leaves a save in progress to finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        //read and process command
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before validation, so readers see the job start even when the
            // filename check fails right after.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the limit is 60*60*24*1000 = 86,400,000 ms; createLoadIntent
            // passes 0, which disables the check.
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE, 60*60*24*1000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist pls = loadPlaylist(filename, maxAgeMs);
            // Three checks in turn: the service flag, the loader state, and an expander left from
            // an earlier expand job; each failing one ends with CANCELLED_LOADING and an error
            // broadcast.
            if (!cancelled) {
                if (loader == null || !loader.isCancelled()) {
                    if (expander == null || !expander.isCancelled()) {
                        if (pls != null) {
                            // AudioService gets the playlist before currentPlaylist changes and
                            // before the loaded broadcast; the stored status stays FRESH from
                            // loadPlaylist.
                            AudioService.onPlaylistLoaded(pls);
                            if (pls != null) {
                                final Intent resultIntent = new Intent();
                                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = pls;
                                resultIntent.putExtra(EXTRA_FILENAME, filename);
                                resultIntent.putExtra(EXTRA_PLAYLIST_ID, pls.id);
                                broadcastManager.sendBroadcast(resultIntent);
                            }
                        } else {
                            final Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // With no current playlist, the job skips to ERROR_EXPANDING below and broadcasts no
            // playlist id.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist pls = currentPlaylist;
            String pid = null;
            if (pls != null) {
                pid = pls.id;
                // Each of the four extras must name a string-array resource for getStringArray; 0
                // is only the fallback when an extra is absent.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: filename "" gives false whatever EXTRA_SAVE_AFTER_EXPANDING says; a
                // null filename leaves the choice to that extra, and savePlaylist then rejects the
                // null name with ERROR_SAVING.
                boolean shouldSave = ! "".equals(filename);
                if (shouldSave) {
                    shouldSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                Playlist expanded = null;
                // A cancel already received ends the job before any expander is built.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pls.id);
                    return;
                } else if (pls != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(pls.id, pls.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The expander takes its subtitle, imageUrl, author and description from
                            // the current playlist, not from the intent.
                            expander.subtitle = pls.subtitle;
                            expander.author = pls.author;
                            expander.imageUrl = pls.imageUrl;
                            expander.description = pls.description;
                            // Builds from four parallel arrays; expanded stays null when
                            // getResources returns null.
                            expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation outranks a result: an expander cancelled during expand gives
                // CANCELLED_EXPANDING even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pid);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified, currentPlaylist replaced and the expanded
                    // broadcast sent before any save, so receivers get PLAYLIST_EXPANDED before
                    // PLAYLIST_SAVED or the save error.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        final Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(resultIntent);
                    }
                    if (shouldSave) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, pid);
                }
                // Returns so the no-playlist error below is not also sent.
                return;
            }
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        } else if (ACTION_SAVE.equals(action)) {
            // The playlist saved is whatever currentPlaylist holds when the job runs, not when the
            // intent was sent.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final Playlist pls = currentPlaylist;
            savePlaylist(pls, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            //cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it, so a CANCEL reaches
     * the running job instead of waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to super to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
