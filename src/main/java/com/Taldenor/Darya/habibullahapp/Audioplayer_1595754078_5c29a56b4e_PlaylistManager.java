/*
 * Background IntentService that loads a playlist from a file, expands the current playlist from
 * string-array resources, or saves it, and reports each outcome as a local broadcast. Callers
 * start it with an action string and extras. onHandleIntent runs the intents one at a time on the
 * service's worker thread, while ACTION_CANCEL is caught earlier in onStartCommand so it can flag
 * the loader or expander already running. Every status change goes through setStatus, which also
 * persists it so other components can query it through the static helpers. The static
 * currentPlaylist is replaced after each successful load or expand, and it is the input to expand
 * and save.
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

public class Audioplayer_1595754078_5c29a56b4e_PlaylistManager extends IntentService {
	
	private static final String EXTRA_FILENAME = "com.example.player.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.example.player.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.player.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.player.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.player.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.example.player.PlaylistManager.extra.STATUS";

	
	/**
	 * Each action and broadcast name is getPackagePrefix followed by a suffix such as action.LOAD,
	 * so senders and receivers must use these constants rather than retyping the text.
	 */
	private static final String ACTION_LOAD = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "action.EXPAND";
	static final String ACTION_SAVE = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "action.SAVE";
	static final String ACTION_CANCEL = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getPackagePrefix() + "broadcast.ERROR";

	/**
	 * SharedPreferences file and key under which the status enum's name() is stored; getStatus
	 * reads the same pair back.
	 */
	public static final String PREFS_NAME = "com.example.player.Audioplayer_1595754078_5c29a56b4e.PlaylistManager";
	public static final String PREFS_PLAYLIST_STATUS = "STATUS";
	/**
	 * volatile because cancelled is set on the main thread in onStartCommand and read on the
	 * worker thread, and status is written on the worker and read in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives each run of the service and is shared across the process; set by
	 * broadcastLoaded, broadcastExpanded and setCurrentPlaylist, and read by the expand and save
	 * actions.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Replaced by each load, save and expand; kept in fields so a cancel or onDestroy can reach
	 * the operation in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	public static String getPackagePrefix() {
		return "com.example.player.Audioplayer_1595754078_5c29a56b4e.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}	

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the status last written by setStatus, from any context, and returns UNKNOWN when none
	 * has been stored yet. The stored text is an enum name(), so valueOf maps it back.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
			PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_PLAYLIST_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(
				PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}	
	
	/**
	 * Like the two helpers below, this is derived from the persisted status, so it reflects the
	 * last setStatus call even after the service instance is gone.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
		
	/* 
	 * Load / save operations may take a while, so the result is broadcast
	 * back to the listeners.
	 */	
	public Audioplayer_1595754078_5c29a56b4e_PlaylistManager() {
		super(Audioplayer_1595754078_5c29a56b4e_PlaylistManager.class.getSimpleName());
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts are local to this process and are sent through this manager, which exists
		// only after onCreate.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel must be caught here: onHandleIntent handles intents one after another, so a
		// queued cancel would only be reached after the current load or expand finished. Setting
		// the flags lets the worker thread notice the cancel, and stopSelf leads to onDestroy.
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
		// The cancel intent is still passed to super, which queues it; onHandleIntent then does
		// nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}	
	
	@Override
    protected void onHandleIntent(Intent intent) {
       	if (intent != null) {
       		final String action = intent.getAction();         		
       		
	       	if (ACTION_LOAD.equals(action)) {
	       		// LOADING is persisted first so isLoadingOrExpanding reports true while the file
	       		// is read.
	       		setStatus(PlaylistStatus.LOADING);

	       		final String filename = intent
	       	 			.getStringExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_FILENAME);	       		
	       	 	// Without the extra the maximum age defaults to one day; a value of 0 or less
	       	 	// turns the age check off in loadPlaylist.
	       	 	final long maxAgeMillisecs = intent
	       	 			.getLongExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	       	 	
	       	 	// A null filename gives an error broadcast with no filename extra; an empty one is
	       	 	// sent as an empty extra.
	       	 	if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
	       	 		return;
	       	 	}
				
	       		Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	       		        		
	       		// The result is dropped if the service flag, the loader or an expander left from
	       		// an earlier expand in this instance has been cancelled. In that case the status
	       		// becomes CANCELLED_LOADING even if the load succeeded.
	       		if (!this.cancelled && 
	       			(this.loader == null || !this.loader.isCancelled()) && 
	       			(this.expander == null || !this.expander.isCancelled())) {
	       			
		       		// A null playlist means STALE, NOT_FOUND or ERROR_LOADING. broadcastNotLoaded
		       		// passes that status on.
		       		if (playlist != null) {
		       			// The service is told before listeners; the status stays FRESH as set by
		       			// loadPlaylist, and broadcastLoaded also makes this the current playlist.
		       			AudioService.onPlaylistLoaded(playlist);
		       			broadcastLoaded(playlist, filename);			    			
		       		}
		       		else {
		       			broadcastNotLoaded(filename);
		       		}
	       		}
	       		else { 
	       			setStatus(PlaylistStatus.CANCELLED_LOADING);   				    
					broadcastError(filename, null);					
	       		}				
	       	}
	       	else if (ACTION_EXPAND.equals(action)) {
	       		setStatus(PlaylistStatus.EXPANDING);
	       		
		       	final Playlist defaultPlaylist = 
	       	 			Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getCurrentPlaylist();

	       		// Stays null when there is no current playlist, so error broadcasts then carry no
	       		// playlist id.
	       		String defaultPlaylistId = null; 		               		
	       		if (defaultPlaylist != null) {
					defaultPlaylistId = defaultPlaylist.id;

					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_FILES_RES_ID,
							0);
		       		int namesResId = intent.getIntExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_TITLES_RES_ID,
		       				0);
		       		int descriptionsResId = intent.getIntExtra(
		       				com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
		       		int trackTypesResId = intent.getIntExtra(
		       				com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);		       	 	
		       		final String filename = intent
		       	 			.getStringExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_FILENAME);     		
		       	 	// An empty filename turns saving off whatever the extra says. A null filename
		       	 	// does not, and savePlaylist then reports ERROR_SAVING after the expand has
		       	 	// succeeded.
		       	 	final boolean saveAfterExpanding = !"".equals(filename) && 
		       	 			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, 
		       	 			false);
		       	 	
		       	 	Playlist playlist = null;
		       	 	// A cancel that arrived before this point stops the expand before any
		       	 	// resources are read.
		       	 	if (this.cancelled) {
		       	 		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		       	 		broadcastError(null, defaultPlaylistId);
		       	 		return;
		       	 	}
		       	 	else if (defaultPlaylist != null) {
	       				Resources resources = getResources();
	       				if (resources != null) {
		       	 			// The expanded playlist keeps the current playlist's id, title,
		       	 			// description, image URL, author and subtitle.
		       	 			this.expander = new Playlist.PlaylistExpander(defaultPlaylist.id,
		       	 					defaultPlaylist.title);
		       	 			if (this.expander != null) {	
		       	 				final String[] files = resources.getStringArray(filesResId);
		       	 				final String[] names = resources.getStringArray(namesResId);
		       	 				final String[] descriptions = resources
		       	 						.getStringArray(descriptionsResId);
		       	 				final String[] trackTypes = resources.getStringArray(trackTypesResId);
		       	 				this.expander.description = defaultPlaylist.description;
		       	 				this.expander.imageUrl = defaultPlaylist.imageUrl;
		       	 				this.expander.author = defaultPlaylist.author;
		       	 				this.expander.subtitle = defaultPlaylist.subtitle;
		       	 				playlist = expander.expand(files, names, descriptions, trackTypes).build();					
		       	 			}
	       				}
		       	 	}			   		       	 	
		       	 		
		       		// A cancelled expander wins over a built playlist, so a cancel that lands
		       		// during expand discards the result.
		       		if (this.expander != null && this.expander.isCancelled()) {
		       			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		       			broadcastError(null, defaultPlaylistId);
		       		}				
		       		else if (playlist != null) { 
		       			// Order matters: the service and listeners learn of the expanded playlist
		       			// first, and only then does an optional save move the status on to SAVING
		       			// and SAVED.
		       			setStatus(PlaylistStatus.EXPANDED);
		       			AudioService.onPlaylistExpanded(playlist);
		       			broadcastExpanded(playlist);
		       			if (saveAfterExpanding) {
		       				savePlaylist(playlist, filename);
		       			}
		       		}
		       		else {
		       			setStatus(PlaylistStatus.ERROR_EXPANDING);
		       			broadcastError(null, defaultPlaylistId);			
		       		}				
	       		}
	       		else {
					// No current playlist to expand: error status and a broadcast with neither
					// filename nor playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		       		broadcastError(null, null);
		       		return;
	       		}
	       	}

	       	else if (ACTION_SAVE.equals(action)) {
	       		// Saves whatever currentPlaylist holds; savePlaylist turns a null playlist or a
	       		// null or empty filename into ERROR_SAVING.
	       		setStatus(PlaylistStatus.SAVING);
	       		
		       	final Playlist defaultPlaylist = 
		       				Audioplayer_1595754078_5c29a56b4e_PlaylistManager.getCurrentPlaylist();
		       	final String filename = intent
		       	 			.getStringExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_FILENAME);	       				       	 	

	       		savePlaylist(defaultPlaylist, filename);	       		
	       	}
	       	
	       	else if (ACTION_CANCEL.equals(action)) {
	       		// cancelling is handled in onStartCommand
	       	}
       	}
    }
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone so the save can finish. Otherwise a
		// loader that is still loading or saving is cancelled by setting its state directly.
		if (this.status != PlaylistStatus.SAVING && this.loader != null) {
			if (this.loader.isLoading() || this.loader.isSaving()) {
				this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}					
		}
		// Only an expander that is running or pending is cancelled.
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}		
		super.onDestroy();
	}
	
	/**
	 * Opens the file with a fresh loader and reads the playlist only if it is new enough,
	 * otherwise returning null. The status it sets (FRESH, STALE, NOT_FOUND or ERROR_LOADING)
	 * tells the caller why. A loader cancelled without an error leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		
		if (this.loader != null) {				
			try {
				// now is taken before open, so the age is measured from the start of the load.
				final long now = System.currentTimeMillis();				
				this.loader.open(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasError()) {									
					final long playlistAge = (now - this.loader.timestamp);
					// Example: maxAgeMillisecs 86,400,000 and a timestamp 7,200,000 ms before now
					// gives age 7,200,000, so the playlist is read. An age of 90,000,000 gives
					// STALE, and a negative age (timestamp after now) is also STALE. A limit of 0
					// or less reads the file regardless of age.
					if (maxAgeMillisecs <= 0 || 
						(playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {					
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (this.loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}									
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {		
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);					
			}			
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist to filename with a new loader built around it. Every path that misses
	 * the successful return ends in ERROR_SAVING and an error broadcast: a null playlist, a null
	 * or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {			
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);	
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}									
				catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;			
	}	
	
	/**
	 * Keeps the in-memory status and the persisted copy in step, so the static helpers and the
	 * status extras in broadcasts agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_PLAYLIST_STATUS, status);		
	}	
			
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
		    final SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
				editor.putString(key, status.name());				
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows is sent.
				editor.commit();
		    }
		}		
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595754078_5c29a56b4e_PlaylistManager.class);
		intent.putExtra(com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5c29a56b4e_PlaylistManager.EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check, so a load started this way reads the
		// file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastLoaded(com.Taldenor.Darya.habibullahapp.Playlist playlist, String filename) {		 
	 	if (playlist != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);	
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Set before sending so receivers that call getCurrentPlaylist see the new playlist.
			currentPlaylist = playlist;
			
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
	 	}		
	}
	
	private void broadcastNotLoaded(String filename) {		 
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
	
		// The status name (STALE, NOT_FOUND or ERROR_LOADING) tells receivers why nothing was
		// loaded.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}	
	
	private void broadcastExpanded(Playlist playlist) {		 
	 	if (playlist != null) {
	 		Intent broadcastIntent = new Intent();
	 		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);	
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			currentPlaylist = playlist;
			
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
	 	}		
	}
	
	private void broadcastSaved(String filename) {		
		Intent broadcastIntent = new Intent();
 		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);	
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
 	/**
 	 * Every error broadcast carries the current status, but filename and playlist id are added
 	 * only when non-null, so receivers must allow them to be absent.
 	 */
 	private void broadcastError(String filename, String defaultPlaylistId) {
 		Intent broadcastIntent = new Intent();
 		broadcastIntent.setAction(BROADCAST_ERROR);	
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (defaultPlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, defaultPlaylistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
 	}	
}
