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
 * IntentService runs queued intents one at a time on a worker thread. Only a cancel is acted on as
 * it arrives, in onStartCommand. Every status change is written to shared preferences so the
 * static checks below can read it from other components.
 */
public class Audioplayer_1595754077_a1ec3f2174_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_a1ec3f2174.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.";
	private static final String SHARED_PREFS_NAME = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_a1ec3f2174.PlaylistManager";
	private static final String SHARED_PREF_STATUS = "STATUS";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/**
	 * Static, so callers and the worker thread share one playlist. Expand and save take their
	 * input from here, not from extras. A successful load or expansion replaces it.
	 */
	private static Playlist sharedPlaylist;

    /**
     * These are volatile because onStartCommand and onDestroy touch them on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel and never reset here, so any later load or expand handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    
    private LocalBroadcastManager broadcaster;

	public Audioplayer_1595754077_a1ec3f2174_PlaylistManager() {
		super("Audioplayer_1595754077_a1ec3f2174_PlaylistManager");
	}
	
    /**
	 * Builds an Intent that makes this service load a Playlist from a file,
	 * ignoring the age of the file.
	 * @param context The context with which to create the Intent object.
	 * @param filename The location of the file from which to load the Playlist.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754077_a1ec3f2174_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero makes loadPlaylist ignore the file's timestamp. If this extra is missing,
		// onHandleIntent falls back to a one-day limit instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Loads a Playlist object from a specified file in local storage. Running on the current thread.
	 * @param filename The file from which to load the Playlist.
	 * @param maxAgeMillisecs The maximum allowable age of a file in order for it to be considered
	 * "fresh enough" to be loaded. If the file is older than this, then null is returned and
	 * the status is set to STALE. Specify zero as the value of maxAgeMillisecs to
	 * ignore the timestamp when loading. 
	 * @return The Playlist object or null if it could not be loaded.
	 */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist playlist = null;
    	storage = new Playlist.PlaylistLoader();
    	if (storage != null) {
            try {
            	// The clock is read before opening, so time spent opening does not count toward
            	// the file's age. With maxAgeMillisecs of 86400000 and a timestamp 90000000 ms
            	// old, the result is STALE. A timestamp in the future gives a negative age, which
            	// is also STALE.
            	long now = System.currentTimeMillis();
            	storage.open(this, filename);
            	// If open is cancelled or fails without throwing, null is returned. A cancel leaves
            	// the status as the caller set it; a failure sets ERROR_LOADING.
            	if (!storage.isCancelled() && !storage.hasError()) {
            		long age = now - storage.timestamp;
            		if (maxAgeMillisecs > 0) {
            			if (age < 0 || age > maxAgeMillisecs) {
            				setStatus(PlaylistStatus.STALE);
            				return playlist;
            			}
            		}
		            playlist = storage.readPlaylist(this);
		            setStatus(PlaylistStatus.FRESH);
            	} else if (storage.hasError()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            } catch (FileNotFoundException fnfe) {
	       		 setStatus(PlaylistStatus.NOT_FOUND);
	       	} catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
    	}
        return playlist;
    }
    
    /** 
     * Reads the last status that this service persisted.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	// Returns UNKNOWN until something has been persisted. The stored string must be a
    	// PlaylistStatus name, since valueOf throws on anything else.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusFile = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (statusFile != null && statusFile.contains(SHARED_PREF_STATUS)) {
        	status = PlaylistStatus.valueOf(statusFile.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status; 
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    /**
     * Keeps the current Playlist in memory so that it can be shared with this service.
     * Passing null releases the previous playlist.
     * @param playlist The playlist to share.
     */
    static void setSharedPlaylist(Playlist playlist) {
    	sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
    	return sharedPlaylist;
    }

	/**
	 * Saves a playlist to file storage.
	 * @param playlist The playlist to be saved
	 * @param filename The name under which to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Both invalid arguments and an IOException land here, so exactly one error broadcast is
		// sent. Its filename may be null.
		Boolean saveError = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
		        try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					saveError = true;
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			saveError = true;
		}
		if (saveError) {
			broadcastError(filename, null);
		}
	}
    
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

    private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// setStatus always runs before broadcastError, so this names the step that failed.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcast);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences file = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (file != null) {
			SharedPreferences.Editor editor = file.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit blocks until the write finishes. Every setStatus call runs on the worker
				// thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * The field feeds this instance's broadcasts. The preferences feed the static checks.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(SHARED_PREF_STATUS, status);
	}
    
	/*
	 * The following checks read the status persisted by this service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	/* Results are reported through local broadcasts. */
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Stops any load or expansion still in progress, unless a save is underway.
     */
    @Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING && storage != null && (storage.isLoading() || storage.isSaving())) {
    		storage.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}		
		super.onDestroy();
    } 

    @Override
    protected void onHandleIntent(Intent intent) {
    	String action;
        String filename;
        long maxAgeMillisecs;
        
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is persisted before the filename is checked, so an empty filename still
            	// goes LOADING then ERROR_LOADING.
            	setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent. buildLoadIntent
                // always sets 0.
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                } else {
	                playlist = loadPlaylist(filename, maxAgeMillisecs);
	                // Cancellation outranks a result. Even if a playlist was read, only an error is
	                // broadcast, AudioService is not told and the shared playlist is not
	                // replaced. An expander cancelled during an earlier expand also counts here.
	                if (cancelled
	                		|| (storage != null && storage.isCancelled())
	                		|| (expander != null && expander.isCancelled())) {
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                }
	                else if (playlist != null) {
	                	AudioService.onPlaylistLoaded(playlist);
	                	broadcastPlaylistLoaded(filename, playlist);
	                } else {
	                	broadcastPlaylistNotLoaded(filename);
	                }
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	Boolean expandError = false;
            	Playlist playlist = null;
            	
            	/*
            	 * The playlist to expand is the one shared through the class scope static reference.
            	 */
            	Playlist current = sharedPlaylist;
            	if (current != null) {
	            	String playlistId = current.id;
	            	// All four ids must name string arrays. 0, the default when an extra is
	            	// missing, is never a valid resource id, so getStringArray would throw.
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
	            	boolean saveAfterExpanding = false;
	            	if (saveFilename != null && !"".equals(saveFilename)) {
	            		saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	}
	                if (cancelled) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	playlist = null;
	                	broadcastError(null, playlistId);
	                	return;
	                } else {
	                	if (current != null) {
	                		Resources resources = getResources();
	                		if (resources != null) {
	                			// Only the id and title go to the constructor. The other
	                			// metadata is copied before expand runs.
	                			expander = new Playlist.PlaylistExpander(current.id, current.title);
	                			if (expander != null) {
	                				String[] originalFiles = resources.getStringArray(filesResId);
		        	            	String[] originalTitles = resources.getStringArray(titlesResId);
		        	            	String[] originalDescriptions = resources.getStringArray(descriptionsResId);
		        	            	String[] originalTrackTypes = resources.getStringArray(trackTypesResId);
		        	            	expander.subtitle = current.subtitle;
		        	            	expander.description = current.description;
		        	            	expander.author = current.author;
		        	            	expander.imageUrl = current.imageUrl;
		                			playlist = expander
		                				.expand(originalFiles, originalTitles, originalDescriptions, originalTrackTypes)
		                				.build();
	                			}
	                		} else {
	                			playlist = null;
	                		}
	                	}
	                }
	                // A cancel that arrives during expand is seen only after expand returns, and
	                // its result is then discarded.
	                if (expander != null && expander.isCancelled()) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	playlist = null;
	                	broadcastError(null, playlistId);
	                }
	                else if (playlist != null) {
	                	// AudioService receives the expanded playlist. The broadcast then installs it as
	                	// shared, and an optional save writes it, leaving SAVED or ERROR_SAVING as the
	                	// final status.
	                	setStatus(PlaylistStatus.EXPANDED);
	                	AudioService.onPlaylistExpanded(playlist);
	        		    broadcastPlaylistExpanded(playlist);
	        		    if (saveAfterExpanding) {
	        		    	savePlaylist(playlist, saveFilename);
	        		    }
	                } else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	                }
            	} else {
            		// With no shared playlist, ERROR_EXPANDING is broadcast with neither a
            		// filename nor an id.
            		expandError = true;
            	}
            	if (expandError) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
            	// The save uses whatever is shared when this intent runs, which can be a playlist
            	// expanded by an earlier queued intent.
            	setStatus(PlaylistStatus.SAVING);
            	/* 
            	 * The playlist to save is the one shared through the class scope static reference.
            	 */
            	savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME)); 
            }            

            else if (ACTION_CANCEL.equals(action)) {
            	/* Cancelling is handled in onStartCommand. */
            }
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        	/* Update the shared playlist. */
        	setSharedPlaylist(playlist);
			// setSharedPlaylist above runs before the broadcast goes out, so a receiver calling
			// getSharedPlaylist gets this playlist.
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	/* Update the shared playlist. */
    	setSharedPlaylist(playlist);
		// As with expansion, the shared playlist is set before receivers are notified.
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * A cancel request is acted on at once instead of waiting in the IntentService queue.
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action;
    	if (intent != null) {
    		action = intent.getAction();
    		// Handled here on the main thread, because onHandleIntent would only see it after the
    		// running intent had finished.
    		if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (storage != null) {
            		storage.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
    			stopSelf();
            }
    	}
        // A cancel is also passed on and queued. onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
