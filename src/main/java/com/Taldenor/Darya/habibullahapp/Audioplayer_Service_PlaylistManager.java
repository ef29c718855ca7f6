package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the playlist one request at a time. Status is
 * written to shared preferences so static helpers can read it without a service instance, and
 * results go out as local broadcasts.
 */
public class Audioplayer_Service_PlaylistManager extends IntentService {
	
	/**
	 * Every action and broadcast name is built on this prefix; getActionPrefix exposes it so
	 * receivers can build matching filters.
	 */
	private static final String ACTION_PREFIX = 
		"com.example.audioapp.Audioplayer_1595754078_31019ef23f.PlaylistManager.";
	// prefix for the extras of all intents
	private static final String EXTRA_PREFIX = 
		"com.example.audioapp.PlaylistManager.";
    private static final String ACTION_LOAD_PLAYLIST = 
    	ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = 
    	ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = 
    	ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL_LOADING_OR_EXPANDING_PLAYLIST = 
    	ACTION_PREFIX + "action.CANCEL";

    // the broadcast intent action indicating the playlist has been loaded
    private static final String BROADCAST_PLAYLIST_LOADED = 
    	ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    // the broadcast intent action indicating the playlist has been saved
    private static final String BROADCAST_PLAYLIST_SAVED = 
    	ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    // the broadcast intent action indicating the playlist has been expanded
    private static final String BROADCAST_PLAYLIST_EXPANDED = 
    	ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // the broadcast intent action indicating an error loading, expanding or saving the playlist
    private static final String BROADCAST_PLAYLIST_ERROR = 
    	ACTION_PREFIX + "broadcast.ERROR";

    // the broadcast intent action indicating the playlist could not be loaded
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
    	ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    // extras for loading and saving the playlist
    private static final String EXTRA_FILENAME = 
    	EXTRA_PREFIX + "extra.FILENAME";
    // The maximum age of a playlist to get.  If cached playlist is 
    // older than this age in milliseconds then reload it.
    private static final String EXTRA_MAX_AGE_MILLISECS = 
    	EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    // extra for resource IDs for expanding the playlist
    private static final String EXTRA_FILES_RES_ID = 
    	EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 
    	EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
    	EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
    	EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    // extra for whether playlist should be saved after being expanded
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
    	EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    // keys for extras in broadcast intents
    private static final String KEY_STATUS = 
    	EXTRA_PREFIX + "extra.STATUS";
    private static final String KEY_FILENAME = 
    	EXTRA_PREFIX + "extra.FILENAME";
    private static final String KEY_PLAYLIST_ID = 
    	EXTRA_PREFIX + "extra.PLAYLIST_ID";

    // the current playlist
    private static Playlist currentPlaylist;
    // the broadcast manager
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    // the current playlist loader
    private volatile Playlist.PlaylistLoader loader;
    // the current playlist expander
    private volatile Playlist.PlaylistExpander expander;
    // the current status of the playlist
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // whether we've been cancelled
    private volatile boolean cancelled;
    
	public Audioplayer_Service_PlaylistManager() {
		super("Audioplayer_1595754078_31019ef23f_PlaylistManager");
	}
	
	// creates a LOAD_PLAYLIST intent
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = 
    		new Intent(
    			ACTION_LOAD_PLAYLIST,
    			null,
    			context,
    			Audioplayer_Service_PlaylistManager.class);
    	// A null or empty filename is rejected in onHandleIntent with ERROR_LOADING and an error
    	// broadcast.
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// if cached playlist is older than this age then reload it.
    	// value of 0 will force the playlist to be loaded from cache.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    // loads the playlist from the file cache, if it exists
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null when loading is cancelled, fails, is stale, is missing or cannot be read.
		// Cancellation during open leaves the status unchanged, so it stays LOADING; failure sets
		// ERROR_LOADING.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (null != loader) {
			try {
	        	// get the current time before loading the playlist
	        	long currentTime = System.currentTimeMillis();
				// load the playlist
				loader.open(this, filename);
				if (loader.hasError()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasError()) return playlist;
				// Example: maxAgeMillis 86400000 (one day) with a file modified two days ago gives
				// an age of 172800000, which is STALE. A negative age, from a modification time in
				// the future, is also treated as stale.
				long cacheAgeMillis = currentTime - loader.timestamp;
				// A maxAgeMillis of 0 or less skips the age check entirely.
				if (maxAgeMillis > 0 && 
					(cacheAgeMillis < 0 || cacheAgeMillis > maxAgeMillis)) {
		        	setStatus(PlaylistStatus.STALE);
		        	return playlist;
				}
				playlist = loader.readPlaylist(this);
	        	setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				// the playlist has not been cached
	        	setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// gets the current status from shared preferences
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	// UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if the
    	// stored name matches no constant.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// This preferences file name must match the one used in putStatus.
    	SharedPreferences prefs =
    		contextWrapper.getSharedPreferences(
    			"com.example.audioapp.Audioplayer_1595754078_31019ef23f.PlaylistManager",
    			android.content.Context.MODE_PRIVATE
    		);
    	if (null != prefs && prefs.contains("STATUS"))
    		status = PlaylistStatus.valueOf(
    				prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return status;
    }

    // the action prefix for all constants in this class
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// sets the playlist
    static void setCurrentPlaylist(Playlist playlist) {
    	Audioplayer_Service_PlaylistManager.currentPlaylist = playlist;
    }
    
    // saves the playlist to a file
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null filename is left out of the error broadcast; an empty one is included.
    	if (null == playlist || null == filename || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
    		return;
    	}
    	// set status as saving before writing
    	setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (null != loader) {
			try {
				// The loader is reused as the writer, so onDestroy checks for SAVING before
				// cancelling it.
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast only after the status is SAVED, so receivers that poll getStatus see
				// the final value.
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_SAVING);
	        	broadcastError(filename, null);
			}
		}
	}
    
    // updates the current status in shared preferences
    private void setStatus(PlaylistStatus status) {
    	// set the current value
    	this.status = status;
    	// store the value in shared preferences
    	putStatus("STATUS", status);
    }

    // sends a broadcast that a playlist has been saved 
    private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	// Receivers must list CATEGORY_DEFAULT, since a filter matches only if it contains every
    	// category on the intent.
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(KEY_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
    }

    // stores a string value in shared preferences
	private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs =
			getSharedPreferences(
				"com.example.audioapp.Audioplayer_1595754078_31019ef23f.PlaylistManager",
				android.content.Context.MODE_PRIVATE
			);
		if (null != prefs) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor) {
				prefsEditor.putString(name, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				prefsEditor.commit();
			}
		}
	}

	// broadcasts an error with the current status of the playlist
    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Carries the status set just before the call, e.g. ERROR_SAVING or CANCELLED_EXPANDING,
    	// which tells receivers which step failed.
    	intent.putExtra(KEY_STATUS, status.name());
    	// add playlist filename and id, if known
    	if (null != filename) intent.putExtra(KEY_FILENAME, filename);
    	if (null != playlistId) intent.putExtra(KEY_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(intent);
    }

	// gets the current playlist
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// returns true if the playlist is currently being expanded
    static boolean isExpanding(ContextWrapper context) {
    	// see if the playlist is currently being expanded
    	return 
        	Audioplayer_Service_PlaylistManager.getStatus(context) == 
        		PlaylistStatus.EXPANDING;
    }

	// returns true if the playlist is currently being loaded or expanded
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	// see if the playlist is currently being loaded or expanded
    	PlaylistStatus status = 
    		Audioplayer_Service_PlaylistManager.getStatus(context);
    	// Reads the persisted status, not the in-memory field, so this works without a service
    	// instance.
    	return 
    		(status == PlaylistStatus.LOADING) ||
    		(status == PlaylistStatus.EXPANDING);
    }

	// returns true if the playlist is currently being saved or expanded
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	// see if the playlist is currently being saved or expanded
    	PlaylistStatus status = 
    		Audioplayer_Service_PlaylistManager.getStatus(context);
    	return 
    		(PlaylistStatus.SAVING == status)
    		||
    		(PlaylistStatus.EXPANDING == status);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// All broadcast methods use this manager, so they must only run after onCreate.
		broadcastManager = 
			android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

    /**
     * A loader doing a save is never cancelled here. A pending or running load or expansion is
     * cancelled.
     */
    @Override
	public void onDestroy() {
    	// cancel the loader if it is running and not saving
    	if (PlaylistStatus.SAVING != status && null != loader &&
    			(loader.isLoading() || loader.isSaving())) {
	    	// cancel the loader
	    	loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	}
    	// cancel the expander if it is running
    	if (null != expander &&
			(expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	/**
	 * The <code>IntentService</code> framework invokes this method on a worker thread.
	 * One request at a time is sent to <code>onHandleIntent</code> so no need to use synchronized 
	 * blocks.  It blocks until the playlist has been loaded, expanded or saved.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
    	if (null == intent) return;
        String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
        	Playlist playlist;
        	setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	long maxAge = 
        		intent.getLongExtra(
        			EXTRA_MAX_AGE_MILLISECS, 
        			DateUtils.DAY_IN_MILLIS);
        	if (null == filename || "".equals(filename)) {
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
                return;
        	} else playlist = loadPlaylist(filename, maxAge);
        	// cancelled loading the playlist?
        	if (cancelled || 
        			(null != loader && loader.isCancelled()) ||
        			(null != expander && expander.isCancelled())) {
        		// One cancel action covers both loading and expanding, so the expander is checked
        		// here too.
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);
                return;
        	}
        	// was the playlist loaded successfully?
        	if (null == playlist) {
            	Intent playlistIntent = new Intent();
            	playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            	playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	// This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
            	playlistIntent.putExtra(KEY_STATUS, status.name());
            	playlistIntent.putExtra(KEY_FILENAME, filename);
            	broadcastManager.sendBroadcast(playlistIntent);
            	return;
        	}
        	if (null == playlist) return;
        	// AudioService hears of the playlist before currentPlaylist is set and before
        	// PLAYLIST_LOADED is broadcast.
        	AudioService.onPlaylistLoaded(playlist);
        	// send a broadcast that the playlist has been loaded from cache
        	Intent playlistIntent = new Intent();
        	playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        	playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	// Set before the broadcast so receivers can call getCurrentPlaylist straight away.
        	currentPlaylist = playlist;
        	playlistIntent.putExtra(KEY_FILENAME, filename);
        	playlistIntent.putExtra(
    			KEY_PLAYLIST_ID, 
    			playlist.id);
        	broadcastManager.sendBroadcast(playlistIntent);
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        	// Expands currentPlaylist, so a load or setCurrentPlaylist must come first. Otherwise
        	// this ends with ERROR_EXPANDING.
        	setStatus(PlaylistStatus.EXPANDING);
        	// the playlist that is current before expanding
        	Playlist playlist = currentPlaylist;
        	// was a valid playlist current before expanding?
        	if (null == playlist) {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, null);
                return;
        	}
        	// get the current playlist ID
        	String playlistId = playlist.id;
        	Playlist expandedPlaylist = null;
        	// get the resource IDs for arrays of filenames, titles, 
        	// descriptions and track types
        	int filesResId = 
        		intent.getIntExtra(
        			EXTRA_FILES_RES_ID, 
        			0);
        	int titlesResId = 
        		intent.getIntExtra(
        			EXTRA_TITLES_RES_ID,
        			0);
        	int descriptionsResId = 
        		intent.getIntExtra(
        			EXTRA_DESCRIPTIONS_RES_ID, 
        			0);
        	int trackTypesResId = 
        		intent.getIntExtra(
        			EXTRA_TRACK_TYPES_RES_ID, 
        			0);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// False for an empty filename. A null filename still passes, and savePlaylist then
        	// reports ERROR_SAVING.
        	boolean saveAfterExpanding = 
        		!("".equals(filename)) && 
        		intent.getBooleanExtra(
        			EXTRA_SAVE_AFTER_EXPANDING, 
        			false);
        	// Set by onStartCommand on the main thread. It is checked once before expanding and
        	// once after, through the expander.
        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
            	return;
        	} else {
	        	// get the application resources
	        	Resources resources = getResources();
	        	if (null != resources) {
		        	// expand the playlist
					expander = 
						new Playlist.PlaylistExpander(
							playlist.id, 
							playlist.title
						);
		        	if (null != expander) {
		    			// get the files
		    			String files[] = 
		    				resources.getStringArray(filesResId);
		    			// get the titles
		    			String titles[] = 
		    				resources.getStringArray(titlesResId);
		    			// get track descriptions
		    			String descriptions[] = 
		    				resources.getStringArray(descriptionsResId);
		    			// get track types
		    			String trackTypes[] = 
		    				resources.getStringArray(trackTypesResId);
		    			// copy data common to entire playlist to the expander
		    			expander.subtitle = playlist.subtitle;
		    			expander.author = playlist.author;
		    			expander.description = playlist.description;
		    			expander.imageUrl = playlist.imageUrl;
		    			// expand the playlist
		    			expandedPlaylist = 
		    				expander.expand(files, titles, descriptions, trackTypes).build();
		        	} else expandedPlaylist = null;
	        	}
        	}
        	// cancelled expanding the playlist?
        	if (null != expander && expander.isCancelled()) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
                return;
        	}
        	// was the playlist expanded?
        	if (null != expandedPlaylist) {
            	setStatus(PlaylistStatus.EXPANDED);
            	// hand the expanded playlist to the service
            	AudioService.onPlaylistExpanded(expandedPlaylist);
            	} else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
            	return;
        	}
        	// send a broadcast that the playlist has been expanded
        	if (null != expandedPlaylist) {
	        	Intent expandedIntent = new Intent();
	        	expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        	expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	// The expanded playlist replaces the one that was current before expanding.
	        	currentPlaylist = expandedPlaylist;
	        	expandedIntent.putExtra(
	    			KEY_PLAYLIST_ID, 
	    			expandedPlaylist.id);
	        	broadcastManager.sendBroadcast(expandedIntent);
        	}
        	// Saving overwrites the EXPANDED status with SAVING and then SAVED or ERROR_SAVING.
        	if (saveAfterExpanding)
        		// save the expanded playlist
        		savePlaylist(expandedPlaylist, filename);
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        	// savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
        	// missing.
        	setStatus(PlaylistStatus.SAVING);
        	savePlaylist(
        		Audioplayer_Service_PlaylistManager.currentPlaylist, 
        		intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL_LOADING_OR_EXPANDING_PLAYLIST.equals(action)) {
        }
	}
	
	/**
	 * Cancels loading or expanding the playlist.
	 */
	@Override
    public int onStartCommand(Intent i, int flags, int startId) {
    	// Runs on the main thread while onHandleIntent may be busy on the worker. This lets a
    	// cancel take effect mid-request instead of waiting in the queue.
    	if (null != i) {
	        String action = i.getAction();
	        if (ACTION_CANCEL_LOADING_OR_EXPANDING_PLAYLIST.equals(action)) {
	        	// Stays set for the life of this service instance, so later requests on it also
	        	// count as cancelled.
	        	cancelled = true;
	        	// cancel the loader
	        	if (null != loader) {
	    	    	loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
	        	}
	        	// cancel the expander
	        	if (null != expander) expander.cancel();
	        	stopSelf();
	        }
    	}
        // The cancel intent is still queued for onHandleIntent, where its branch does nothing.
        return super.onStartCommand(i, flags, startId);
    }
}
