package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistExpander;
import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous requests to load, expand & save playlists.
 * 
 * onStartCommand() is overridden to allow the service to be stopped.
 */
public class Audioplayer_1595754067_b8cc9ef0ba_PlaylistManager extends IntentService {

	/**
	 * Prefix returned by getPrefix(). The action strings are written out in full rather than built
	 * from it, and the extra keys use a different prefix, so changing this constant changes
	 * neither.
	 */
	private static final String PREFIX = "com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.";
	
	/**
	 * Key for the stored status name. getStatus() and saveStatus() must use the same key and the
	 * same preferences file name.
	 */
	private static final String STATUS = "STATUS";
	
    private LocalBroadcastManager broadcastManager;
    
    // Status updated whenever a load/save/expand request is received.
    // Stored in SharedPreferences so that it can be retrieved when the service is not running.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // The currently loaded/expanded playlist. Static so that the same instance is accessible to other components.
    private static Playlist currentPlaylist;
    
    // Set when a cancel request is received.
    private volatile boolean cancelled;
    
    /**
     * Each load or save replaces these, so onDestroy() and CANCEL act only on the latest one. They
     * are volatile because CANCEL is handled on the main thread while onHandleIntent() runs on the
     * worker thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    
    public Audioplayer_1595754067_b8cc9ef0ba_PlaylistManager() {
		super("Audioplayer_1595754067_b8cc9ef0ba_PlaylistManager");
	}
	
	/**
	 * Create an Intent to run the load action.
	 * 
	 * @return	The Intent
	 */
    static Intent createLoadIntent(Context context, String filename) {
    	
    	// A max age of 0 means no age limit, so loads started from here are never STALE. The 24
    	// hour default in onHandleIntent() applies only when the extra is absent.
    	Intent intent = new Intent("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.LOAD", null, context, Audioplayer_1595754067_b8cc9ef0ba_PlaylistManager.class);
		intent.putExtra("com.example.musicapp.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.example.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
    
    /**
	 * Gets the status of the PlaylistManager service.
	 * 
	 * @param ctx	Context
     * @return  The status (see PlaylistStatus).
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
    	
    	// Stays UNKNOWN until a status has been stored at least once.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = ctx.getSharedPreferences("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		if (prefs.contains(STATUS)) {
    			// valueOf() throws IllegalArgumentException if the stored string is not the name
    			// of a current PlaylistStatus constant.
    			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return status;
    }
    
    
    public static String getPrefix() {return PREFIX;}
    
    /**
     * Set the current playlist.
     * 
     * @param pl    The playlist
     */
    static void setCurrentPlaylist(Playlist pl) {
    	currentPlaylist = pl;
    }
    
    
    /**
     * Attempt to load a playlist file.
     * 
     * @param path  The path to the playlist file
     * @param maxAgeMillis	Maximum age of the playlist in milliseconds (no limit if 0 or less).
     * 						Older playlists will not be loaded.
     * @return  The 'loaded' playlist. Returns null if the playlist could not be loaded or if expired.
     */
    private Playlist loadPlaylist(String path, long maxAgeMillis) {
    	
    	// Null is returned on every path that does not read the file. If the loader reports
    	// cancelled, no status is set here, so the caller still sees LOADING. A failure sets
    	// ERROR_LOADING.
    	Playlist pl = null;
    	
    	loader = new PlaylistLoader();
    	
    	if (loader != null) {
    		try {
    			// Get the current time in milliseconds. Used to determine if any playlist is too old.
    			long now = System.currentTimeMillis();
    			
	    		loader.open(this, path);
	    		if (!loader.isCancelled() && !loader.hasError()) {
	    			boolean allowed = true;
	    			// Do not load if a maximum age is specified and the playlist is older than the maximum.
	    			if (maxAgeMillis > 0) {
		    			long filetime = loader.timestamp;
		    			// For example, with maxAgeMillis 86400000 (24 h), a file stamped 25 h ago
		    			// gives ageMillis 90000000, which is STALE. A negative age (timestamp
		    			// later than now) is also STALE.
		    			long ageMillis = now - filetime;
		    			if ((ageMillis < 0) || (ageMillis > maxAgeMillis)) {
		    				allowed = false;
		    				setStatus(PlaylistStatus.STALE);
		    			}
	    			}
	    			if (allowed) {
		    			pl = loader.readPlaylist(this);
		    			// FRESH is set only after readPlaylist() returns. If readPlaylist() throws, the status
		    			// becomes ERROR_LOADING and AudioService is not told.
		    			setStatus(PlaylistStatus.FRESH);
	    			}
	    		}
	    		else if (loader.hasError()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
    		}
    		catch (FileNotFoundException e1) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e2) {
    			e2.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return pl;
    }
    
    private void savePlaylist(Playlist pl, String path) {
    	
    	// A null playlist or a null or empty path falls through to ERROR_SAVING and an error
    	// broadcast, the same as a failed save.
    	if ((pl != null) && (path != null) && !"".equals(path)) {
	    	setStatus(PlaylistStatus.SAVING);
	    	
	    	loader = new PlaylistLoader(pl);
	    	if (loader == null) return;
	    	try {
	    		loader.save(this, path);
	    		setStatus(PlaylistStatus.SAVED);
	    		broadcastSaved(path);
	    		// Skips the error status and broadcast below.
	    		return;
	    	}
	    	catch (IOException e) {
	    		e.printStackTrace();
	    	}
    	}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(path, null);
    }
    
    /**
     * Update the status variable and save the status in SharedPreferences.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
    	// The field is set first because broadcastError() reads it to fill the STATUS extra.
    	this.status = status;
    	saveStatus(STATUS, status);
    }
    
    /**
     * Retrieve whether the expansion operation is running.
     * 
     * @param ctx	Context
     * @return		True if an expansion started by PlaylistManager is running, otherwise false.
     */
 	static boolean isExpanding(ContextWrapper ctx) {
    	// Reads the stored status, so the answer is the last status written, which can outlast the
    	// service.
    	PlaylistStatus status = getStatus(ctx);
    	return (status == PlaylistStatus.EXPANDING);
    }
 	
 	/**
 	 * Retrieve whether either the loading operation or the expanding operation is running.
 	 * 
 	 * @param ctx	Context
 	 * @return	True if a loading operation started by PlaylistManager is running or
 	 * 			if an expansion started by PlaylistManager is running, otherwise false.
 	 */
 	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
 	
 	/**
 	 * Retrieve whether either the saving operation or the expanding operation is running.
 	 * 
 	 * @param ctx	Context
 	 * @return	True if a saving operation started by PlaylistManager is running or
 	 * 			if an expansion started by PlaylistManager is running, otherwise false.
 	 */
 	static boolean isSavingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

	/**
	 * Retrieve the currently loaded playlist.
	 * 
	 * @return the playlist
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
     * Get broadcast manager (does not exist until onCreate() has been called).
     */
    @Override
    public void onCreate() {
    	super.onCreate();
    	// broadcastManager is null before this runs, and every broadcast helper depends on it.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	/**
	 * Cancel loading/expansion, if such operations are currently running when this service is destroyed.
	 */
	@Override
    public void onDestroy() {
        // If a load is in progress, try to stop it.
		if ((status != PlaylistStatus.SAVING) && (loader != null)) {
			if ((loader.isLoading()) || (loader.isSaving())) loader.loadState = PlaylistLoader.LoadState.CANCELLED;
		}
		// If an expansion is in progress, try to stop it.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time, in arrival order, on the worker thread. The intent
		// may be null when the system restarts the service.
		if (intent != null) {
			// Get the action
			final String action = intent.getAction();
			if ("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Extract extra information from the Intent
				String filename = intent.getStringExtra("com.example.musicapp.PlaylistManager.extra.FILENAME");
				// 86400000 ms = 24 h. This is used only when the intent carries no max age extra.
				long maxAgeMillis = intent.getLongExtra("com.example.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if ((filename != null) && !"".equals(filename)) {
					Playlist pl = loadPlaylist(filename, maxAgeMillis);
					// A cancel reports CANCELLED_LOADING and leaves currentPlaylist unchanged even
					// when a playlist was read, and AudioService is not told of the load.
					if (!cancelled
							&& ((loader == null) || !loader.isCancelled())
							&& ((expander == null) || !expander.isCancelled())) {
						if (pl != null) {
							// Let AudioService know about the loaded playlist.
							AudioService.onPlaylistLoaded(pl);
							if (pl != null) {
								// Broadcast that the playlist has been loaded.
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set only after a load that was not cancelled. Being static, it
								// outlives this service instance.
								currentPlaylist = pl;
								
								loadedIntent.putExtra("com.example.musicapp.PlaylistManager.extra.FILENAME", filename);
								loadedIntent.putExtra("com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID", pl.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else {
							// Broadcast that the playlist has not been loaded.
							Intent notloadedIntent = new Intent();
							notloadedIntent.setAction("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason set during loading: STALE, NOT_FOUND or
							// ERROR_LOADING.
							notloadedIntent.putExtra("com.example.musicapp.PlaylistManager.extra.STATUS", status.name());
							notloadedIntent.putExtra("com.example.musicapp.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(notloadedIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static field, so a later setCurrentPlaylist() does not change
				// what is expanded.
				Playlist oldPL = currentPlaylist;
				Playlist pl = null;
				if (oldPL != null) {
					String oldPlaylistId = oldPL.id;
					// All four ids must be supplied. 0 is not a valid resource id, and
					// getStringArray() throws Resources.NotFoundException for it, which is not
					// caught here.
					int filesResId = intent.getIntExtra("com.example.musicapp.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.example.musicapp.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrsResId = intent.getIntExtra("com.example.musicapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.example.musicapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.example.musicapp.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so the save is still attempted
					// and ends in ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) 
							&& intent.getBooleanExtra("com.example.musicapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// cancelled is never cleared, so after CANCEL every later request handled by
					// this instance reports as cancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPL.id);
						return;
					}
					else if (oldPL != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(oldPL.id, oldPL.title);
							if (expander != null) {
								String files[] = res.getStringArray(filesResId);
								String titles[] = res.getStringArray(titlesResId);
								String descriptions[] = res.getStringArray(descrsResId);
								String trackTypes[] = res.getStringArray(typesResId);
								
								// Carry the metadata of the old playlist over to the expansion
								expander.subtitle = oldPL.subtitle;
								expander.author = oldPL.author;
								expander.description = oldPL.description;
								expander.imageUrl = oldPL.imageUrl;
								
								pl = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked before the result, so a cancel during build wins even if a playlist
					// was produced.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
						return;
					}
					
					// AudioService is notified before currentPlaylist is replaced and receives the
					// expanded playlist.
					if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Let AudioService know about the expanded playlist.
						AudioService.onPlaylistExpanded(pl);
						
						if (pl != null) {
							// Broadcast that the playlist has been expanded.
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = pl;
							
							
							expandedIntent.putExtra("com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID", pl.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// Saving moves the status from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(pl, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				}
				else {
					// There is no current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Uses the playlist current when this intent is handled, not when it was sent.
				Playlist pl = currentPlaylist;
				savePlaylist(pl, intent.getStringExtra("com.example.musicapp.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect while an
		// earlier request is still in onHandleIntent().
		if ((intent != null) && "com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.loadState = PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stop the service
			stopSelf();
		}
		// CANCEL is still queued, and onHandleIntent() ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.musicapp.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.example.musicapp.PlaylistManager.extra.FILENAME", filename);
	    if (playlistId != null) intent.putExtra("com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.example.musicapp.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences("com.example.musicapp.Audioplayer_1595754067_b8cc9ef0ba.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
	    		editor.putString(key, status.name());
	    		// commit() writes synchronously, so getStatus() sees the new value once
	    		// setStatus() returns.
	    		editor.commit();
    		}
    	}
    }
}
