/*
 * Activity that shows the playlist's tracks as text rows and links them to the audio cache.
 * onCreate registers a local receiver for playlist and cache broadcasts, binds AudioCacheService
 * and starts the playlist load. The receiver fills tracks, and the connection selects the cache
 * file and refreshes rows on status changes. cacheService stays null until bound, so every use
 * checks it. Detail lookups run through TrackInfoFetcher, whose callbacks fill the detail fields
 * and dialogs. onDestroy ends any lookup, unregisters the receiver and unbinds.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v1;

import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: the playlist's tracks in a grid. A tap downloads a track into the audio
 * cache, a long press shows its details (dialog 3 while they are looked up, then dialog 2).
 */
public class Audioplayer extends Activity {

    /**
     * These names are passed to the playlist load, the expansion and the cache selection.
     */
    static final String PLAYLIST_FILE = "playlist";
    static final String CACHE_FILE = "audio_cache";

    /**
     * The detail fields start empty, and detailsText formats them in this order into
     * R.string.track_details.
     */
    String detailTitle = "";
    String detailArtist = "";
    String detailAlbum = "";
    String detailYear = "";
    String detailComment = "";
    String detailUrl = "";
    boolean detailsReady;
    // The track whose info lookup failed last.
    String failedTrackId;

    /**
     * The adapter's backing list, changed only by showPlaylist on the main thread.
     */
    final List<AudioItem> tracks = new ArrayList<>();
    final TrackAdapter adapter = new TrackAdapter();
    AudioCacheService cacheService;
    private final CacheConnection cacheConnection = new CacheConnection();
    private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();
    private TrackInfoFetcher lookup;
    private AlertDialog detailsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(adapter);
        setContentView(list);

        String prefix = PlaylistManager.getActionPrefix();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.example.player.AudioCache.broadcast.LOADED");
        // Every broadcast from the playlist manager carries CATEGORY_DEFAULT, and an intent
        // matches only if all of its categories are in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

        // Binding is asynchronous; until CacheConnection runs, rows show titles alone and taps do
        // nothing.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // The outcome of the load arrives at PlaylistReceiver.
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
    }

    @Override
    protected void onDestroy() {
        endTrackInfoLookup(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    void showPlaylist(Playlist playlist) {
        // A null playlist leaves the list empty.
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
        }
        adapter.notifyDataSetChanged();
    }

    // Dialog 3 stays up while the item's tags are read; the answer comes to Audioplayer$16.
    void showTrackDetails(AudioItem item) {
        // Any earlier lookup is ended first, so lookup holds at most one at a time.
        endTrackInfoLookup(this);
        showDialog(3);
        // The cached file is passed only when the service is bound and the URL is cached;
        // otherwise path is null.
        String path = cacheService != null && cacheService.isCached(item.url)
            ? cacheService.getFilePath(item.url) : null;
        lookup = new TrackInfoFetcher();
        lookup.fetch(item.url, path, new Audioplayer$16(this, item), new Audioplayer$19(this));
    }

    /**
     * Runs on the lookup's thread: reads the tags, ID3v2 before ID3v1, and hands them to
     * Audioplayer$17; an item with nothing to read goes to Audioplayer$18.
     */
    static void readTrackDetails(final Audioplayer player, final AudioItem item, TrackInfo2 info) {
        if (info == null) {
            player.runOnUiThread(new Audioplayer$18(player, item));
            return;
        }
        // An ID3v2 tag is held as an ID3v1, so from either kind only artist, album and year are
        // taken.
        ID3v1 tag = info.file.hasId3v2Tag() ? info.file.getId3v2Tag()
            : info.file.hasId3v1Tag() ? info.file.getId3v1Tag() : null;
        // No tag gives null details, which are still handed on.
        final TrackInfo details = tag == null ? null
            : new TrackInfo(text(tag.getArtist()), text(tag.getAlbum()), text(tag.getYear()));
        player.runOnUiThread(() -> new Audioplayer$17(player, item).onDetails(details));
    }

    // Ends the running lookup, if any.
    static void endTrackInfoLookup(Audioplayer player) {
        if (player.lookup != null) {
            player.lookup.end();
            // Cleared so a second call, such as from onDestroy, does nothing.
            player.lookup = null;
        }
    }

    // Puts the detail fields into dialog 2.
    static void fillDetailsDialog(Audioplayer player) {
        // Only a dialog already built by onCreateDialog(2) is updated. Until then, the message
        // comes from detailsText when the dialog is made.
        if (player.detailsDialog != null) {
            player.detailsDialog.setMessage(player.detailsText());
        }
    }

    // Drops a dialog 2 made for earlier details.
    static void removeDetailsDialog(Audioplayer player) {
        // After removeDialog, the next showDialog(2) calls onCreateDialog again and builds a
        // dialog from the current fields.
        player.removeDialog(2);
        player.detailsDialog = null;
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    String detailsText() {
        return getString(R.string.track_details, detailTitle, detailArtist, detailAlbum, detailYear,
            detailComment, detailUrl);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // These are managed dialogs: the activity keeps what this returns for each id until
        // removeDialog.
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.track_info_lookup));
            progress.setIndeterminate(true);
            return progress;
        } else if (id == 2) {
            // Kept in detailsDialog so fillDetailsDialog can change its message later.
            detailsDialog = new AlertDialog.Builder(this)
                .setMessage(detailsText())
                .setPositiveButton(android.R.string.ok, null)
                .create();
            return detailsDialog;
        }
        return super.onCreateDialog(id);
    }

    String rowText(AudioItem item) {
        // hasItem comes first because getItem returns an empty item for unknown URLs. Example: a
        // known entry in state DOWNLOADED shows "title – DOWNLOADED", and an unknown one just
        // "title".
        CacheItem.CacheItemState state = cacheService != null && cacheService.hasItem(item.url)
            ? cacheService.getItem(item.url).state : null;
        return state != null ? item.title + " – " + state.name() : item.title;
    }

    final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // 16 dp converted to pixels for this screen's density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            return new TrackHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            holder.text.setText(rowText(item));
            // Listeners are set on every bind because a holder is reused for other positions.
            holder.text.setOnClickListener(view -> {
                if (cacheService != null) {
                    // Taps made before the service is bound are ignored.
                    cacheService.download(item.url);
                }
            });
            holder.text.setOnLongClickListener(view -> {
                showTrackDetails(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TrackHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    // Binds the audio cache: its status listener refreshes the rows.
    final class CacheConnection implements ServiceConnection {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder that is not a ServiceBinder throws ClassCastException here.
            cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
            // Status changes may be reported off the main thread, so the refresh is posted to it.
            cacheService.setCacheStatusListener((key, state) -> runOnUiThread(adapter::notifyDataSetChanged));
            cacheService.selectCache(CACHE_FILE);
            // Rows bound before the connection lacked cache states, so they are redrawn now.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From now on, rows fall back to plain titles and taps are ignored.
            cacheService = null;
        }
    }

    /**
     * Shows the loaded or expanded playlist. Where none could be loaded, an empty one is expanded
     * from the sample playlist's arrays and saved.
     */
    final class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matching is by suffix only. The cache's LOADED action matches none of the playlist
            // suffixes and falls to the last branch.
            if (action.endsWith("broadcast.PLAYLIST_NOT_LOADED")) {
                PlaylistManager.setLoadedPlaylist(new Playlist(PLAYLIST_FILE, getString(R.string.app_name)));
                startService(PlaylistManager.createExpandIntent(Audioplayer.this, PLAYLIST_FILE,
                    R.array.playlist_files, R.array.playlist_titles, R.array.playlist_descriptions,
                    R.array.playlist_track_types));
            } else if (action.endsWith("broadcast.PLAYLIST_LOADED") || action.endsWith("broadcast.PLAYLIST_EXPANDED")) {
                showPlaylist(PlaylistManager.getLoadedPlaylist());
            } else {
                // A loaded cache only changes row labels, so the rows are redrawn.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
