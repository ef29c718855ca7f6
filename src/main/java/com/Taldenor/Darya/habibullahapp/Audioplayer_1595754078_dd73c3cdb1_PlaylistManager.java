/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Cancel requests are handled earlier, in
 * onStartCommand on the main thread: they set the volatile cancelled flag, stop the current loader
 * or expander and stop the service. Every status change goes through setStatus, which also writes
 * it to SharedPreferences, so other components can query it with readStatus and the is… helpers.
 * The static currentPlaylist is set when a load or expand broadcast goes out, and later expand and
 * save requests work on it.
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

import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistExpander;
import com.Taldenor.Darya.habibullahapp.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a background thread
 * and reports the results through local broadcasts.
 */
public class Audioplayer_1595754078_dd73c3cdb1_PlaylistManager extends IntentService {

	/**
	 * Intent extra keys used both in request intents and in result broadcasts; EXTRA_STATUS
	 * carries a PlaylistStatus name.
	 */
	public static final String EXTRA_FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Built from getActionPrefix in static initialisers, which works because that method returns a
	 * constant and needs no instance.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	/**
	 * Key of the persisted status inside the PLAYLIST_MANAGER_DATA_NAME preferences file.
	 */
	public static final String STATUS_NAME = "STATUS";
	public static final String PLAYLIST_MANAGER_DATA_NAME = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_dd73c3cdb1.PlaylistManager";
	/**
	 * Broadcast sent when a playlist has been loaded
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast sent when a playlist has been saved
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast sent when a playlist could not be loaded
	 */
	public static final String BROADCAST_NOT_FOUND = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast sent as a result of the playlist expansion
	 */
	public static final String BROADCAST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Sent for failures and cancellations; receivers tell them apart by EXTRA_STATUS.
	 */
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	/**
	 * Set in onCreate, which the service lifecycle runs before any intent is handled.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * These four fields are volatile because the worker thread writes them while onStartCommand
	 * and onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist callers for as long as the process lives.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1595754078_dd73c3cdb1_PlaylistManager() {
		super("Audioplayer_1595754078_dd73c3cdb1_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754078_dd73c3cdb1.PlaylistManager.";
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * would get DAY_IN_MILLIS instead.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595754078_dd73c3cdb1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null on cancel, error, staleness, missing file or IOException, with the status set
	 * for each case except cancel. The loader is kept in a field so onStartCommand and onDestroy
	 * can cancel it mid-load.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Captured before open, so the age is measured from the start of the load.
				long now = System.currentTimeMillis();
				loader.open(this, fileName);
				// A cancel leaves the status unchanged for onHandleIntent to report; an error sets
				// ERROR_LOADING.
				if (loader.isCancelled() || loader.hasError()) {
					if (loader.hasError()) setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				// Example: timestamp 1000 ms before now with maxAgeMillis 500 gives age 1000 > 500,
				// so STALE. A negative age (timestamp after now) also counts as stale.
				long age = now - loader.timestamp;
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// Reached only when the file is young enough or maxAgeMillis is 0 or less.
				playlist = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been written yet. The stored string must be a
	 * PlaylistStatus constant name, which setStatus guarantees, or valueOf throws.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_DATA_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_NAME)) {
				String str = prefs.getString(STATUS_NAME, result.name());
				result = PlaylistStatus.valueOf(str);
			}
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// don't cancel the loader while the status is SAVING
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isLoading() || loader.isSaving()) {
				loader.loadState = PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// Cancellation is checked after the load and overrides its result, so even a
				// playlist read successfully is dropped with CANCELLED_LOADING.
				Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// AudioService is told before the broadcast; broadcastPlaylistLoaded also makes
				// this the currentPlaylist.
				if (playlist != null) {
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(fileName, playlist);
					return;
				}
				// A null playlist without cancellation means stale, not found or a read error;
				// receivers learn which from EXTRA_STATUS.
				broadcastPlaylistNotFound(fileName);
				return;
			}
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a currentPlaylist from an earlier load or setCurrentPlaylist
				// call.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept so the error broadcasts below can name the playlist even when expansion
				// fails.
				String playlistId = playlist.id;
				boolean saveAfterExpanding = false;
				// Missing extras default to 0, so callers must supply all four string-array
				// resource ids for getStringArray to succeed.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is null, which is not "", so the save flag is still read;
				// savePlaylist then rejects null with ERROR_SAVING. Example: no filename and save
				// flag true gives EXPANDED followed by ERROR_SAVING.
				if (!"".equals(fileName)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				Playlist newPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The current playlist's metadata is set before the resource arrays are
							// passed to expand.
							expander.subtitle = playlist.subtitle;
							expander.author = playlist.author;
							expander.description = playlist.description;
							expander.imageUrl = playlist.imageUrl;
							newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that arrives during expand wins over any playlist it produced.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// The order is EXPANDED, AudioService notice, broadcast (which replaces
				// currentPlaylist), then the optional save, which moves the status on to SAVING
				// and then SAVED or ERROR_SAVING.
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(newPlaylist);
					broadcastPlaylistExpanded(fileName, newPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				// Setting SAVING here, and again in savePlaylist, keeps onDestroy from cancelling
				// the loader during the save.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			}
			// Cancellation was already applied in onStartCommand, so nothing is left to do here.
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	/**
	 * Null or empty input gives ERROR_SAVING without touching the loader. Otherwise a new loader
	 * wraps the playlist and replaces the loader field, so cancel and onDestroy act on the save.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null
				|| fileName == null
				|| "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Updates currentPlaylist before sending; the broadcast carries only the new playlist id.
	 */
	private void broadcastPlaylistExpanded(String fileName, Playlist newPlaylist) {
		if (newPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = newPlaylist;
			intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotFound(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_FOUND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets receivers see why nothing was loaded, for example NOT_FOUND or STALE.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sendBroadcast, so a receiver that calls getCurrentPlaylist sees this
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Always carries the current status; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Keeps the in-memory status and the persisted copy in step for readers in other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_NAME, status);
	}

	private void saveStatus(String itemName, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_DATA_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(itemName, status.name());
				// commit writes synchronously, which is acceptable on the worker thread and lets
				// readStatus see the new value as soon as this returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the cached current playlist.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1595754078_dd73c3cdb1_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * These read the persisted status, not the instance field, so they work without a service
	 * instance and report the last status written.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.loadState = PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
