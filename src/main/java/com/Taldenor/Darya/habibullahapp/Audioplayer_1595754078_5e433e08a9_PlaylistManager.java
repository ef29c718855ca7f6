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
 * Background service that loads, expands and saves playlists and broadcasts the results.
 */
public class Audioplayer_1595754078_5e433e08a9_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5e433e08a9.PlaylistManager.";
	public static final String EXTRA_PREFIX = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.";
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ERROR = BROADCAST_PREFIX + "ERROR";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	public static final String STATUS = "STATUS";
	
	private static final String PREFS_NAME = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_5e433e08a9.PlaylistManager";
	
	/**
	 * 24 * 60 * 60000 = 86,400,000 ms. This default applies only when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS, and the product fits in an int before it is widened to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60000; // 1 day
	
	/**
	 * These fields are written on the IntentService worker thread and read by onStartCommand and
	 * onDestroy on the main thread, so they are volatile.
	 */
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader playlistStore;
	
	private volatile Playlist.PlaylistExpander playlistBuilder;
	
	/**
	 * This is static, so the playlist outlives this service instance. getLoadedPlaylist returns
	 * it, and ACTION_SAVE and ACTION_EXPAND both work from it.
	 */
	private static Playlist loadedPlaylist;
	
	private LocalBroadcastManager broadcastManager;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Action: Load a playlist for the current PlaylistManager instance, without an age limit.
	 * @param context context to use for creating the intent
	 * @param filename name for the saved playlist file
	 * @return the intent for requesting that the playlist be loaded
	 */
	static Intent newLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(Audioplayer_1595754078_5e433e08a9_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1595754078_5e433e08a9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a saved file of any age
		// is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Gets the name prefix that is used by this service for its intent actions and broadcasts.
	 * @return the name prefix that is used by this service for its intent actions and broadcasts
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Sets the currently loaded playlist.
	 * @param playlist playlist to set
	 */
	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Gets the currently loaded playlist.
	 * @return the currently loaded playlist, or <code>null</code> if no playlist has been loaded.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Gets an indicator of whether a playlist is being expanded.
	 * @param context current application context
	 * @return an indicator of whether a playlist is being expanded
	 */
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gets an indicator of whether a playlist is being loaded or expanded.
	 * @param context current application context
	 * @return an indicator of whether a playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gets an indicator of whether a playlist is being saved or expanded.
	 * @param context current application context
	 * @return an indicator of whether a playlist is being saved or expanded
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * This reads the persisted status rather than the field, so it works without a running service
	 * instance. It returns UNKNOWN when nothing is stored. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Playlist manager for the application.
	 */
	public Audioplayer_1595754078_5e433e08a9_PlaylistManager() {
		super(Audioplayer_1595754078_5e433e08a9_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent runs queued intents
			// one at a time and would only see it after the current job ends. The cancel intent
			// still goes to super and reaches onHandleIntent, which ignores it.
			if(ACTION_CANCEL.equals(action)) {
				// cancel the action
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if(playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// close the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only loads and expansions are cancelled when the
		// service is destroyed.
		if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if(playlistBuilder != null && (playlistBuilder.isRunning()  || playlistBuilder.isPending())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if(intent == null) {
			return;
		}
		final String action = intent.getAction();
		if(ACTION_LOAD.equals(action)) {
			// set status flag
			setStatus(PlaylistStatus.LOADING);
			// load the playlist from file
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max-age extra falls back to one day. newLoadIntent always passes 0, which
			// means no limit.
			final long maxTrackAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A null or empty filename fails before any loader is created, and the error broadcast
			// carries ERROR_LOADING.
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxTrackAgeMillisecs);
			// A loader that is cancelled after open returned, or a builder cancelled by an
			// earlier ACTION_CANCEL, counts as cancelled even if a playlist was read.
			if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if(playlist != null) {
					AudioService.onPlaylistLoaded(playlist);
					// broadcast that the playlist is loaded
					broadcastLoadedPlaylist(filename, playlist);
				} else {
					// broadcast that the playlist is not loaded; file does not exist or expired
					broadcastPlaylistNotLoaded(filename);
				}
			}
		} else if(ACTION_EXPAND.equals(action)) {
			// set status flag
			setStatus(PlaylistStatus.EXPANDING);
			// create the expanded playlist
			final Playlist initialPlaylist = loadedPlaylist;
			if(initialPlaylist != null) {
				final String playlistId = initialPlaylist.id;
				Playlist expandedPlaylist = null;
				// Each resource id extra defaults to 0, which is not a valid resource id, so
				// getStringArray throws if any of the four is missing.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check. savePlaylist then rejects it and reports
				// ERROR_SAVING after the expand broadcast has gone out.
				final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra
						(EXTRA_SAVE_AFTER_EXPANDING, false);
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, initialPlaylist.id);
					return;
				} else {
					if(initialPlaylist != null) {
						final Resources resources = getResources();
						if(resources != null) {
							playlistBuilder = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
							if(playlistBuilder != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								final Playlist.PlaylistExpander builder = playlistBuilder;
								builder.subtitle = initialPlaylist.subtitle;
								builder.author = initialPlaylist.author;
								builder.description = initialPlaylist.description;
								builder.imageUrl = initialPlaylist.imageUrl;
								expandedPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// This is checked after building, so a cancel that arrived during expand wins
				// over a finished playlist.
				if(playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// broadcast that the playlist is expanded
					broadcastExpandedPlaylist(expandedPlaylist);
					if(saveAfterExpand) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if(ACTION_SAVE.equals(action)) {
			// set status flag
			setStatus(PlaylistStatus.SAVING);
			// This saves whatever loadedPlaylist holds. If it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if(ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Returns null when the file is missing, stale or unreadable, or when the loader is cancelled
	 * or has failed after open. Status becomes NOT_FOUND, STALE or ERROR_LOADING in the first
	 * three cases, ERROR_LOADING for a failed loader, and stays LOADING for a cancelled one.
	 */
	private Playlist loadPlaylist(final String filename, final long maxTrackAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if(playlistStore != null) {
			try{
				// Time is sampled before open, so the time spent loading does not count toward
				// the age.
				final long now = System.currentTimeMillis();
				playlistStore.open(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.hasError()) {
					final long savedAt = playlistStore.timestamp;
					final long playlistAgeMillisecs = now - savedAt;
					// Age is now minus the saved timestamp. With a one-day limit, a file saved
					// 90,000,000 ms ago is STALE. A future timestamp gives a negative age and is
					// also STALE. A limit of 0 or less accepts any age.
					if(maxTrackAgeMillisecs <= 0 || (playlistAgeMillisecs >= 0 && playlistAgeMillisecs <= maxTrackAgeMillisecs)) {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(playlistStore.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				// file does not exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(final Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			// SAVING keeps onDestroy from cancelling this write.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if(playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch(final IOException e1) {
				e1.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field feeds EXTRA_STATUS in broadcasts, and the preference lets readStatus see the
	 * status from other components.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(STATUS, newStatus);
	}
	
	private void putStatus(final String name, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so a readStatus call right after setStatus already
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastLoadedPlaylist(final String filename, final Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is set before the intent goes to broadcastManager.sendBroadcast, so a receiver calling
		// getLoadedPlaylist gets this playlist.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpandedPlaylist(final Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is set before the intent goes to broadcastManager.sendBroadcast, so receivers see the expanded
		// playlist.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS carries the current status, so setStatus must come before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
