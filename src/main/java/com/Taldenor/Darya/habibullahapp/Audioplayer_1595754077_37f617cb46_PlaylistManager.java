/*
 * Loads, expands and saves playlists on an IntentService worker thread and reports each outcome as
 * a local broadcast under BROADCAST_PREFIX. A load reads a stored playlist through
 * Playlist.PlaylistLoader and, on success, stores it in currentPlaylist and passes it to
 * AudioService. An expansion builds a new playlist from currentPlaylist's metadata and four string
 * arrays, optionally saving it. A save writes currentPlaylist. Status is kept both in an instance
 * field, which broadcasts carry, and in SharedPreferences. Cancel requests are acted on in
 * onStartCommand, which flags the service and its current loader or expander.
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
 * IntentService that runs load, expand, save and cancel requests one at a time on its worker
 * thread. Every status change is written to SharedPreferences so other components can query it
 * through getStatus. Results go out as local broadcasts.
 */
public class Audioplayer_1595754077_37f617cb46_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty;
	 * later instances and callers read it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Private, so a load request can only be built inside this class, through newLoadIntent.
	 */
	private static final String ACTION_LOAD = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager.action.CANCEL";
	public static final String EXTRA_PREFIX = "com.example.audioapp.PlaylistManager.extra.";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	/**
	 * TAG is also the SharedPreferences file name, so every instance of this service shares the
	 * stored status, and it persists after the process ends.
	 */
	private static final String TAG = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager";
	private static final String BROADCAST_PREFIX = "com.example.audioapp.Audioplayer_1595754077_37f617cb46.PlaylistManager.broadcast.";
	/**
	 * Every broadcast also carries CATEGORY_DEFAULT, so receivers' filters must include that
	 * category.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";

	/**
	 * Sent for every failure and cancellation; EXTRA_STATUS tells which one.
	 */
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader of the latest load or save so a cancel or onDestroy can mark it; it is not
	 * cleared afterwards.
	 */
	private volatile Playlist.PlaylistLoader worker;
	/**
	 * Set only by expand requests.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set in onCreate, which runs before any request reaches onHandleIntent.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a cancel request in onStartCommand. onHandleIntent checks it after a load and
	 * before an expansion.
	 */
	private volatile boolean cancelled;

	/**
	 * Preference key shared by getStatus and saveStatus; both must use the same one.
	 */
	private static final String STATUS = "STATUS";

	public Audioplayer_1595754077_37f617cb46_PlaylistManager() {
		super("Audioplayer_1595754077_37f617cb46_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, so a stored playlist loads however old its
	 * timestamp is.
	 */
	static Intent newLoadIntent(Context context, String playlistFilename) {
		// Naming the component class sends the intent to this service alone.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595754077_37f617cb46_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. Stale,
	 * missing, failed and read errors set their own status. A cancelled loader leaves the status
	 * as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stored in the field before open, so a cancel arriving during the read can reach it.
		worker = new Playlist.PlaylistLoader();
		Playlist pl = null;
		if (worker != null) {
			try {
				// Age is measured from before open(). Example: maxAgeMillis 86,400,000 with a file
				// saved 25 hours earlier gives 90,000,000, which is over the limit, so STALE. A
				// negative age (timestamp in the future) is also treated as stale.
				long currentMillis = System.currentTimeMillis();
				// A FileNotFoundException from here leads to NOT_FOUND. Any other IOException,
				// here or in readPlaylist, leads to ERROR_LOADING.
				worker.open(this, filename);
				// When the loader is cancelled, no status is set here, and onHandleIntent then
				// reports CANCELLED_LOADING.
				if (!worker.isCancelled()) {
					if (!worker.hasError()) {
						long millis = currentMillis - worker.timestamp;
						// Only a positive limit is checked, so a negative maxAgeMillis acts like
						// 0. Example: limit 3,600,000 and age 1,800,000 reads the playlist.
						if (maxAgeMillis > 0
								&& (millis < 0 || millis > maxAgeMillis)) {
							pl = null;
							setStatus(PlaylistStatus.STALE);
						} else {
							// If readPlaylist returns null, the status is still FRESH, and
							// onHandleIntent sends PLAYLIST_NOT_LOADED carrying FRESH.
							pl = worker.readPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the stored status to this app.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	/**
	 * read the current status of the playlist library.
	 * 
	 * @param context
	 *            Context to get the SharedPreferences from
	 * @return a constant value from the {@link PlaylistStatus} enum class
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
		// name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = getSharedPreferences(context);
		// Before any status has been stored, UNKNOWN is returned.
		if (settings != null && settings.contains(STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	public static String getPrefix() {
		// getPrefix() + "broadcast.PLAYLIST_LOADED" equals BROADCAST_PLAYLIST_LOADED, because
		// BROADCAST_PREFIX is TAG followed by ".broadcast.".
		return TAG + ".";
	}
	static void setCurrentPlaylist(Playlist playlist) {
		// Lets a caller set the base playlist whose id, title and metadata the next expand request
		// copies.
		currentPlaylist = playlist;
	}
	/**
	 * A null or empty filename is reported as ERROR_SAVING. The error broadcast carries an empty
	 * filename but leaves out a null one.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader wrapping the playlist is also kept in worker, so a cancel request marks
			// it too.
			worker = new Playlist.PlaylistLoader(playlist);
			if (worker != null) {
				try {
					worker.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	/**
	 * The field feeds EXTRA_STATUS in broadcasts from this instance. The preference feeds the
	 * static isLoading, isSaving and isExpanding checks.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		// Carries only the file name: no status and no playlist id.
		intent.setAction(Audioplayer_1595754077_37f617cb46_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(this);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored as the enum name, which getStatus turns back with valueOf. A stored name
				// that no longer matches a constant makes getStatus throw.
				editor.putString(key, status.name());
				// commit() is synchronous, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1595754077_37f617cb46_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports whatever status was set last, so callers set the error status before calling
		// this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * read the current playlist library.
	 */
	static Playlist getCurrentPlaylist() {
		// Null until a successful load or expansion, or a setCurrentPlaylist call.
		return currentPlaylist;
	}

	/**
	 * is the playlist library being expanded by tracks?
	 * 
	 * @param context
	 *            Context from which to get access to shared preferences
	 * @return true, if the playlist library is being expanded, or false
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * is the playlist library being loaded or expanded?
	 * 
	 * @return true, if the playlist library is being loaded or expanded, or
	 *         false.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts here and also in isSaving, so during an expansion both checks return
		// true.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * is the playlist library being saved or expanded?
	 * 
	 * @return true, if the playlist library is being saved or expanded, or
	 *         false.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// IntentService calls onCreate before handling requests, so every broadcast has a manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Pending or running loads and expansions are
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (worker != null) {
				// Only the loader's state is changed; the worker sees it through isCancelled.
				if (worker.isLoading() || worker.isSaving()) {
					// If not already finished (or cancelled), cancel loading
					// the data immediately
					worker.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// Only a pending or running expander is cancelled; a finished one is left as it is.
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the file name is checked, so even a request without one
				// briefly reads as loading.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the default is 24 hours (86,400,000 ms). newLoadIntent
				// always sets it to 0.
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				Playlist pl = null;
				// A missing or empty file name fails with ERROR_LOADING without creating a loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					pl = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked before the null result, so a cancelled load is
					// reported as CANCELLED_LOADING and not as NOT_LOADED.
					if (cancelled || (worker != null && worker.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl == null) {
						Intent loadFailedIntent = new Intent();
						loadFailedIntent
								.setAction(Audioplayer_1595754077_37f617cb46_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadFailedIntent.putExtra(
								Audioplayer_1595754077_37f617cb46_PlaylistManager.EXTRA_STATUS,
								status.name());
						loadFailedIntent.putExtra(
								Audioplayer_1595754077_37f617cb46_PlaylistManager.EXTRA_FILENAME,
								filename);
						broadcastManager.sendBroadcast(loadFailedIntent);
					} else {
						// AudioService is told about the playlist before the load result is
						// broadcast.
						AudioService.onPlaylistLoaded(pl);
						if (pl != null) {
							Intent loadSuccessIntent = new Intent();
							loadSuccessIntent
									.setAction(Audioplayer_1595754077_37f617cb46_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							loadSuccessIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only after a successful load.
							currentPlaylist = pl;
							loadSuccessIntent
									.putExtra(
											Audioplayer_1595754077_37f617cb46_PlaylistManager.EXTRA_FILENAME,
											filename);
							loadSuccessIntent
									.putExtra(
											Audioplayer_1595754077_37f617cb46_PlaylistManager.EXTRA_PLAYLIST_ID,
											pl.id);
							broadcastManager.sendBroadcast(loadSuccessIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl1 = null;
				// Builds a new playlist from the current one's metadata plus tracks from four
				// string-array resources. With no current playlist, expanding is an error.
				Playlist pl2 = currentPlaylist;
				if (pl2 != null) {
					String playlistId = pl2.id;
					// Each missing resource id defaults to 0. getStringArray throws
					// Resources.NotFoundException for any id that is not a string-array resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					// Example: with SAVE_AFTER_EXPANDING true, filename "playlist" is saved after
					// expanding, while an empty filename is never saved, whatever the flag.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, but savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					pl1 = null;
					// A cancel received earlier is reported here with the base playlist's id,
					// before any resource is read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl2.id);
						return;
					} else if (pl2 != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the base's id and title; the other metadata
							// is copied just below.
							expander = new Playlist.PlaylistExpander(pl2.id, pl2.title);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								expander.author = pl2.author;
								expander.description = pl2.description;
								expander.imageUrl = pl2.imageUrl;
								expander.subtitle = pl2.subtitle;

								// A NotFoundException from getStringArray above is not caught in
								// this method. In that case the status stays EXPANDING and nothing
								// is broadcast from here.
								pl1 = expander.expand(files, titles, descriptions,
										trackTypes).build();
							}
						}
					}
					// Cancellation takes precedence over the result, even when build returned a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (pl1 == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// EXPANDED is stored before the playlist is published or broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist. currentPlaylist switches to pl1 just
						// below.
						AudioService.onPlaylistExpanded(pl1);
						if (pl1 != null) {
							Intent expandSuccessIntent = new Intent();
							expandSuccessIntent
									.setAction(Audioplayer_1595754077_37f617cb46_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							expandSuccessIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the base, so the next expand or save
							// uses it.
							currentPlaylist = pl1;
							expandSuccessIntent
									.putExtra(
											Audioplayer_1595754077_37f617cb46_PlaylistManager.EXTRA_PLAYLIST_ID,
											pl1.id);
							broadcastManager.sendBroadcast(expandSuccessIntent);
						}
						if (saveAfterExpanding) {
							// The save runs after the expanded broadcast, so listeners get
							// EXPANDED before SAVED or the error.
							savePlaylist(pl1, filename);
						}
					}
				} else {
					// Without a base playlist there is no id to report, so the error carries
					// neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the static currentPlaylist. If it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audioplayer_1595754077_37f617cb46_PlaylistManager.currentPlaylist,
						filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread as soon as the intent arrives, ahead of
				// queued requests, so it can reach a load or expansion in progress.
				cancelled = true;
				if (worker != null) {
					worker.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without a start id stops the service regardless of queued requests,
				// which leads to onDestroy and its own cancellations.
				stopSelf();

			}
		}
		// The cancel intent still goes to the queue, where onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
