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
 * An IntentService that controls Playlists.
 * This service manages the lifecycle of playlist objects by serving intents that
 * trigger loading, expanding, and saving,
 * and broadcasting events that give status information about its work.
 *
 */
public class Audioplayer_1595754078_8d6c5ff07f_PlaylistManager extends IntentService {

	/**
	 * IntentService uses this name for its worker thread. onHandleIntent runs there, one intent at
	 * a time, in arrival order.
	 */
	public Audioplayer_1595754078_8d6c5ff07f_PlaylistManager() {
		super(Audioplayer_1595754078_8d6c5ff07f_PlaylistManager.class.getSimpleName());
	}

	// actions
	/** An intent action for loading a playlist. Make sure to set the "FILENAME" extra. */
	public static final String ACTION_LOAD = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.action.LOAD";
	/** An intent action for expanding a playlist that has already been loaded. The resource IDs of the string arrays to expand it with are passed in the *_RES_ID extras. */
	public static final String ACTION_EXPAND = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.action.EXPAND";
	/** An intent action for saving the currently loaded playlist. Make sure to set the "FILENAME" extra. */
	public static final String ACTION_SAVE = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.action.SAVE";
	/** An intent action for cancelling the currently running activity of the PlaylistManager service, if any. */
	public static final String ACTION_CANCEL = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.action.CANCEL";

	// extras
	/** An extra for the service intent that specifies the name of a playlist resource to load or a file to save. */
	public static final String EXTRA_FILENAME = "com.example.tunes.PlaylistManager.extra.FILENAME";
	/** An extra for the service intent that specifies the resource ID of a string array resource containing the files of a playlist to expand. */
	public static final String EXTRA_FILES_RES_ID = "com.example.tunes.PlaylistManager.extra.FILES_RES_ID";
	/** An extra for the service intent that specifies the resource ID of a string array containing titles of a playlist to expand. */
	public static final String EXTRA_TITLES_RES_ID = "com.example.tunes.PlaylistManager.extra.TITLES_RES_ID";
	/** An extra for the service intent that specifies the resource ID of a string array containing descriptions of a playlist to expand. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.tunes.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** An extra for the service intent that specifies the resource ID of a string array containing track types of a playlist to expand. */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.tunes.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** An extra for the service intent that specifies the maximum age of the playlist file to load. If the age of the file exceeds this value, the playlist is not loaded from it. */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.tunes.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** An extra for the service broadcast intent that transfers the current PlaylistStatus. */
	public static final String EXTRA_STATUS = "com.example.tunes.PlaylistManager.extra.STATUS";
	/** An extra for the service broadcast intent that specifies the ID of a playlist. */
	public static final String EXTRA_PLAYLIST_ID = "com.example.tunes.PlaylistManager.extra.PLAYLIST_ID";
	/** An extra for the service intent that specifies whether the loaded playlist should be saved to a file after its expansion or not. The name of the file must be stored in the EXTRA_FILENAME extra. */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.tunes.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// broadcasts
	/** A broadcast that is sent when a playlist is successfully loaded by the service. Playlist name is in EXTRA_FILENAME, ID in EXTRA_PLAYLIST_ID. */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** A broadcast that is sent when a playlist is successfully saved by the service. */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** A broadcast that is sent when a playlist that has been loaded successfully is expanded by the service. Playlist ID is in EXTRA_PLAYLIST_ID. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** A broadcast that is sent when an error occurs during playlist loading, expanding, or saving. The filename (or playlist ID) and the status is passed in the intent. */
	public static final String BROADCAST_ERROR = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.broadcast.ERROR";
	/** A broadcast that is sent when no playlist could be loaded. The status is in EXTRA_STATUS, the playlist name in EXTRA_FILENAME. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// preference file keys
	/** The prefs key for the PlaylistStatus value of the last run of PlaylistManager. */
	public static final String STATUS = "STATUS";
	/** Name of the shared preferences file of PlaylistManager. */
	public static final String SHARED_PREFS_FILE_NAME = "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager";

	/**
	 * Static, so it is shared by every instance of the service. It outlives the service for as
	 * long as the process lives. EXPAND and SAVE read it, and it is written only through
	 * setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist = null;

	/** The current status of the service as a sequence of PlaylistStatus values. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** PlaylistLoader object the service is working with. */
	private volatile Playlist.PlaylistLoader loader = null;
	/** PlaylistExpander object the service is working with. */
	private volatile Playlist.PlaylistExpander expander = null;

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Nothing shown resets it, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled = false;

	/** An object for sending broadcasts to registered receivers. */
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the first broadcast. onCreate runs before any intent reaches
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// Cancel the loader if it is still loading
		if (status != PlaylistStatus.SAVING) {
			// While SAVING the loader is not cancelled, so a save in progress is allowed to finish
			// when the service is destroyed.
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					// Cancels by writing the loader's state directly.
					loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		// Cancel the expander if it is still expanding
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			// get the action of the intent
			final String action = intent.getAction();

			// If the action is LOAD
			if (ACTION_LOAD.equals(action)) {
				// The status is persisted here, before any work, so isLoadingOrExpanding already
				// reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				// Get filename from the intent.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is 86400000 ms, which is 24 hours. createLoadIntent always passes 0,
				// which accepts a file of any age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// If there is no filename data, don't try to load it
				if (filename == null || "".equals(filename)) {
					// A null or empty name never reaches the loader. The error broadcast then
					// carries ERROR_LOADING and no filename extra for null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// load the playlist
				final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
				// A CANCEL can arrive while loadPlaylist runs. Any result is dropped if either the
				// flag or the loader or expander state shows cancellation.
				if (!cancelled) {
					if ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// If playlist has been loaded successfully,
					if (loadedPlaylist != null) {
						AudioService.onPlaylistLoaded(loadedPlaylist);
						// broadcast a playlist loaded message
						if (loadedPlaylist != null) {
							Intent rintent = new Intent();
							rintent.setAction(BROADCAST_PLAYLIST_LOADED);
							rintent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces the shared playlist. A stale,
							// missing or failed load leaves the previous one in place.
							setLoadedPlaylist(loadedPlaylist);
							rintent.putExtra(EXTRA_FILENAME, filename);
							rintent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(rintent);
						}
					}
					// otherwise
					else {
						// broadcast a message that no playlist has been loaded
						Intent fintent = new Intent();
						fintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						fintent.addCategory(Intent.CATEGORY_DEFAULT);
						// Holds NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist.
						fintent.putExtra(EXTRA_STATUS, status.name());
						fintent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(fintent);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}

			}
			// If the action is EXPAND
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// This local hides the static field of the same name.
				final Playlist loadedPlaylist = getLoadedPlaylist();
				// there is nothing to expand without a loaded playlist
				if (loadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = loadedPlaylist.id;
				Playlist expandedPlaylist = null;
				// get the resource ids from the intent
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename disables saving. A null filename passes this check, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// expand the playlist
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylist.id);
					return;
				} else if (loadedPlaylist != null) {
					// get application resources
					final Resources resources = getResources();
					if (resources != null) {
						// The new expander replaces the field, so a CANCEL arriving from here on
						// reaches it.
						expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
						// if the expander has been created,
						if (expander != null) {
							// get the string arrays from the application resources using the ids
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypes = null;
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							// set expander meta-information from the loaded playlist
							expander.author = loadedPlaylist.author;
							expander.imageUrl = loadedPlaylist.imageUrl;
							expander.description = loadedPlaylist.description;
							expander.subtitle = loadedPlaylist.subtitle;
							// expand the playlist with files, titles, descriptions and track types
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation wins over a result, even when build() returned a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					// if playlist has been expanded successfully
					setStatus(PlaylistStatus.EXPANDED);

					// broadcast a playlist expanded message
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent eintent = new Intent();
						eintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						eintent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes the shared one before any save. A later
						// SAVE intent therefore writes the expanded version.
						setLoadedPlaylist(expandedPlaylist);
						eintent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(eintent);
					}

					// if playlist must be saved, save the playlist
					if (saveAfterExpanding) {
						// The status then moves EXPANDED, SAVING, and finally SAVED or
						// ERROR_SAVING, each with its own broadcast.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// otherwise
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			// If the action is SAVE
			else if (ACTION_SAVE.equals(action)) {
				// get filename from the intent
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// get the loaded playlist
				final Playlist playlist = getLoadedPlaylist();
				// With no loaded playlist or no filename, this ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// onStartCommand runs on the main thread before the intent is queued. CANCEL is therefore
		// acted on at once instead of waiting behind the job running on the worker thread.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Cancel the loader if it is still loading
			if (loader != null)
				loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
			// Cancel the expander if it is still expanding
			if (expander != null)
				expander.cancel();
			// Stopping the service runs onDestroy, which cancels the loader and expander again
			// unless the status is SAVING.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Creates and returns an intent for loading a playlist with the defined parameters.
	 *
	 * @param context
	 *            the context
	 * @param filename
	 *            the file name
	 * @return the new intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {

		// Create a new Intent to start this service
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754078_8d6c5ff07f_PlaylistManager.class);
		// add filename extra
		intent.putExtra(EXTRA_FILENAME, filename);
		// add maximum age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		// A maximum age of 0 makes loadPlaylist accept the file whatever its timestamp.
		return intent;
	}

	/**
	 * Loads the playlist from the given file.
	 *
	 * @param playlistFilename
	 *            the file name of the playlist
	 * @param maxAgeMillis
	 *            the maximum age of the file, or 0 for any age
	 * @return the playlist
	 */
	private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// try to load the playlist object
			try {
				// read the playlist source
				long readTime = System.currentTimeMillis();
				// readTime is taken before the read, so the time spent loading is not counted in
				// the file's age.
				loader.open(this, playlistFilename);

				if (!loader.isCancelled() && !loader.hasError()) {
					// For example, a timestamp 25 h before readTime gives 90000000 ms. With the
					// 86400000 default that is STALE.
					long age = readTime - loader.timestamp;
					// A non-positive maximum accepts any age. Otherwise a negative age, meaning a
					// timestamp after readTime, is rejected as STALE.
					if (maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis))) {
						playlist = loader.readPlaylist(this);
						// the playlist has been loaded.
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separately from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Saves the provided playlist to a file.
	 *
	 * @param playlist
	 *            Playlist object to be saved
	 * @param playlistFilename
	 *            file name of the playlist to save
	 */
	private void savePlaylist(final Playlist playlist, final String playlistFilename) {
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later CANCEL or onDestroy targets the saver.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}

			try {
				loader.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFilename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	/**
	 * Sets the service status to a given value and writes it to the shared preferences.
	 *
	 * @param status
	 *            the status
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// Every status change is persisted, so other components can read it through readStatus
		// without binding to the service.
		saveStatusValue(STATUS, status);
	}

	/*
	 * Sends a broadcast indicating that a playlist has been saved successfully.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusValue(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is on disk before the next step
				// of the worker.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
		// constant.
		if (prefs != null && prefs.contains(STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	/**
	 * Reads the persisted value. If the process died mid-run, this still reports LOADING or
	 * EXPANDING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns the package prefix.
	 *
	 * @return the package prefix
	 */
	public static String getPackagePrefix() {
		// Matches the prefix of the action and broadcast names. The extras use a shorter prefix.
		return "com.example.tunes.Audioplayer_1595754078_8d6c5ff07f.PlaylistManager.";
	}

	/**
	 * Returns the playlist object that has been loaded by the PlaylistManager.
	 *
	 * @return the playlist object
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1595754078_8d6c5ff07f_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/*
	 * Sends a broadcast indicating that an error has occurred.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status as set just before the call, such as ERROR_LOADING or
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

}
