/*
 * Runs playlist loading, saving and expansion as queued service work, driven by LOAD, SAVE and
 * EXPAND intents and stopped by CANCEL. Each step records a PlaylistStatus in a field and in
 * private shared preferences, so other components can poll it through the static readStatus
 * helpers. Results go out as local broadcasts carrying a filename, a playlist id or a status name.
 * A loaded or expanded playlist becomes the static current playlist, which SAVE and EXPAND then
 * work on. A loader object does the file work and an expander object builds the expanded playlist;
 * cancellation marks them from the main thread, and the worker checks them once its call returns.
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

/**
 * IntentService handles one intent at a time on a single worker thread, so LOAD, SAVE and EXPAND
 * never overlap within one instance; onStartCommand and onDestroy run on the main thread, which is
 * why the shared fields are volatile.
 */
public class Audioplayer_1595754077_ef4b478073_PlaylistManager extends IntentService {
	/**
	 * Each ACTION_ and broadcast constant below begins with this prefix; the extra keys do not,
	 * because they leave out the Audioplayer segment.
	 */
	static public String getActionPrefix() {return ("com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.");}
	static public final String ACTION_LOAD = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.action.LOAD";
	static public final String ACTION_SAVE = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.action.SAVE";
	static public final String ACTION_EXPAND = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.action.EXPAND";
	static public final String ACTION_CANCEL = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.action.CANCEL";

	static public final String PLAYLIST_LOADED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static public final String PLAYLIST_NOT_LOADED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static public final String PLAYLIST_EXPANDED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static public final String PLAYLIST_SAVED = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static public final String ERROR = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager.broadcast.ERROR";

	static public final String FILENAME = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILENAME";
	static public final String PLAYLIST_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
	static public final String FILES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
	static public final String DESCRIPTIONS_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static public final String TITLES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
	static public final String TRACK_TYPES_RES_ID = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static public final String STATUS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.STATUS";
	static public final String MAX_AGE_MILLISECS = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static public final String SAVE_AFTER_EXPANDING = "com.Taldenor.Darya.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the private preferences file that holds the last status under PREF_STATUS.
	 */
	static private final String STATUS_PREFERENCES = "com.Taldenor.Darya.habibullahapp.Audioplayer_1595754077_ef4b478073.PlaylistManager";
	static private final String PREF_STATUS = "STATUS";
	/**
	 * Shared by every instance and by callers through the static accessors; it is set just before
	 * a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast and read by SAVE and EXPAND.
	 */
	static private Playlist currentPlaylist = null;

	/**
	 * Mirrors the persisted status for this instance; broadcasts copy its name into STATUS, and
	 * onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on every load and every save, so a cancel reaches whichever loader was created
	 * last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Nothing in this class clears it, so once set, any later LOAD or EXPAND handled by the same
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled; // set by ACTION_CANCEL

	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds a LOAD request with MAX_AGE_MILLISECS set to 0, so the stored copy is accepted
	 * however old it is; a LOAD intent that lacks this extra gets a one-day limit instead.
	 */
	static final Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				Audioplayer_1595754077_ef4b478073_PlaylistManager.ACTION_LOAD,
				null,
				context,
				Audioplayer_1595754077_ef4b478073_PlaylistManager.class);

		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME, filename);
		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.MAX_AGE_MILLISECS, 0L); // 0 disables the age check

		return intent;
	}

	/**
	 * Returns the last status any instance committed, or UNKNOWN when nothing is stored; a stored
	 * name that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static final PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(Audioplayer_1595754077_ef4b478073_PlaylistManager.STATUS_PREFERENCES, MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains(Audioplayer_1595754077_ef4b478073_PlaylistManager.PREF_STATUS)) {
				String statusString = prefs.getString(Audioplayer_1595754077_ef4b478073_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}

		return (status);
	}

	static final Playlist getCurrentPlaylist() {return (Audioplayer_1595754077_ef4b478073_PlaylistManager.currentPlaylist);}

	/**
	 * This check and the two below it read the persisted status afresh each time, so they reflect
	 * the last committed setStatus call rather than any instance field.
	 */
	static final boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audioplayer_1595754077_ef4b478073_PlaylistManager.readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static final boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audioplayer_1595754077_ef4b478073_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static final boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audioplayer_1595754077_ef4b478073_PlaylistManager.readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static final void setCurrentPlaylist(Playlist playlist) {Audioplayer_1595754077_ef4b478073_PlaylistManager.currentPlaylist = playlist;}

	public Audioplayer_1595754077_ef4b478073_PlaylistManager() {
		super("Audioplayer_1595754077_ef4b478073_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while saving, so stopping mid-save does not mark it cancelled;
		// an active expander is cancelled in every case.
		if(this.status != PlaylistStatus.SAVING) {
			if(this.loader != null) {
				if(this.loader.isLoading() ||
						this.loader.isSaving()) {
					this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}

		if(this.expander != null) {
			if(this.expander.isPending() ||
					this.expander.isRunning()) {
				this.expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			// This runs on the main thread, so cancellation lands while onHandleIntent is still
			// busy on the worker; the flags are checked there once the load or expansion returns.
			if(Audioplayer_1595754077_ef4b478073_PlaylistManager.ACTION_CANCEL.equals(action)) {
				this.cancelled = true;

				// Cancel any loads or expansions
				if(this.loader != null) {
					this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if(this.expander != null) {
					this.expander.cancel();
				}

				this.stopSelf();
			}
		}

		// The CANCEL intent still goes to the superclass and is queued for onHandleIntent, where
		// no branch matches it, so it is ignored.
		return (super.onStartCommand(intent, flags, startId));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			// There are four outcomes: a missing or empty filename gives ERROR_LOADING;
			// cancellation seen by any of the three flags gives CANCELLED_LOADING; a playlist goes
			// to AudioService and then out in PLAYLIST_LOADED; otherwise PLAYLIST_NOT_LOADED
			// carries the status loadPlaylist left, such as STALE or NOT_FOUND.
			if(Audioplayer_1595754077_ef4b478073_PlaylistManager.ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME);
				final long maxAgeMillis = intent.getLongExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if((filename == null) ||
						"".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					if(this.cancelled ||
							((this.loader != null) && this.loader.isCancelled()) ||
							((this.expander != null) && this.expander.isCancelled())) {
						// User cancelled
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if(playlist != null) {
						AudioService.onPlaylistLoaded(playlist);
						this.broadcastPlaylistLoaded(playlist, filename);
					} else {
						this.broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if(Audioplayer_1595754077_ef4b478073_PlaylistManager.ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);

				// SAVE writes whatever playlist is current at this moment, not one named in the
				// intent; a null current playlist or filename ends in ERROR_SAVING.
				final Playlist playlist = Audioplayer_1595754077_ef4b478073_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME);
				this.savePlaylist(playlist, filename);
			} else if(Audioplayer_1595754077_ef4b478073_PlaylistManager.ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				// Adds the tracks from the given resource arrays to the current playlist
				final Playlist currentPlaylist = Audioplayer_1595754077_ef4b478073_PlaylistManager.getCurrentPlaylist();
				if(currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					Playlist expandedPlaylist = null;

					// A missing resource-id extra defaults to 0, which Resources.getStringArray
					// rejects with Resources.NotFoundException, so callers must supply all four
					// ids.
					int filesResId = intent.getIntExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME);
					// Saving needs SAVE_AFTER_EXPANDING and a non-empty filename; a null filename
					// passes this test, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean save = (!"".equals(filename) &&
							intent.getBooleanExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before this point stops the work before any expander
					// is built.
					if(this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, currentPlaylist.id);
						return;
					} else if(currentPlaylist != null) {
						Resources resources = this.getResources();
						if(resources != null) {
							// Stored in the field so onStartCommand and onDestroy can cancel it
							// while expand runs.
							this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if(this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the metadata so the expanded playlist keeps the same
								// subtitle, author, description and image URL.
								this.expander.subtitle = currentPlaylist.subtitle;
								this.expander.author = currentPlaylist.author;
								this.expander.description = currentPlaylist.description;
								this.expander.imageUrl = currentPlaylist.imageUrl;
								expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked before the result, so a playlist that finished
					// building just as cancel() was called is discarded.
					if((this.expander != null) && this.expander.isCancelled()) { // cancel() was called
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if(expandedPlaylist != null) {
						// The order is: status becomes EXPANDED, AudioService is told, the
						// playlist becomes current and is broadcast, and only then is it
						// optionally saved, which moves the status on to SAVING and then SAVED.
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						this.broadcastPlaylistExpanded(expandedPlaylist);
						if(save) {
							this.savePlaylist(expandedPlaylist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
		}
	}

	/**
	 * Opens the file and accepts it only if its timestamp lies within maxAgeMillis of the time
	 * taken before opening. With the default limit of 86,400,000 ms, a file stamped two hours
	 * earlier has age 7,200,000, so it is read and marked FRESH; one stamped 25 hours earlier is
	 * STALE and yields null. A timestamp in the future gives a negative age, which is STALE unless
	 * the limit is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null) {
			try {
				final long now = System.currentTimeMillis();
				this.loader.open(this, filename);
				if(!this.loader.isCancelled() &&
						!this.loader.hasError()) {
					long ageMillis = (now - this.loader.timestamp);
					if((maxAgeMillis <= 0L) || // no age limit
							((ageMillis >= 0L) && (ageMillis <= maxAgeMillis))) {
						playlist = this.loader.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if(this.loader.hasError()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException fnfe) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (playlist);
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
	 * the playlist in a new loader, which replaces this.loader, writes it, and broadcasts
	 * PLAYLIST_SAVED, or ERROR_SAVING with the filename on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if((playlist == null) ||
				(filename == null) ||
				"".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				} catch(IOException ioe) {
					ioe.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The field is written before the preferences, so a broadcast sent after this call carries the
	 * same status that the static checks will read.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.putStatus(Audioplayer_1595754077_ef4b478073_PlaylistManager.PREF_STATUS, status);
	}

	/**
	 * The playlist is made current before sending, so receivers can fetch it through
	 * getCurrentPlaylist while handling PLAYLIST_LOADED.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1595754077_ef4b478073_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME, filename);
			intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.STATUS, this.status.name());
		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1595754077_ef4b478073_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * STATUS always holds an enum name that receivers can pass to PlaylistStatus.valueOf; filename
	 * and id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1595754077_ef4b478073_PlaylistManager.ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.STATUS, this.status.name());
		if(filename != null) {intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.FILENAME, filename);}
		if(playlistId != null) {intent.putExtra(Audioplayer_1595754077_ef4b478073_PlaylistManager.PLAYLIST_ID, playlistId);}
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the calling thread, so the new status is stored before
	 * setStatus returns.
	 */
	private void putStatus(String preferenceKey, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(Audioplayer_1595754077_ef4b478073_PlaylistManager.STATUS_PREFERENCES, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(preferenceKey, status.name());
				editor.commit();
			}
		}
	}
}
