/*
 * Keeps an in-memory AudioCacheMap of downloaded audio keyed by URL for the current cache file,
 * and drives the helper services that save, load, update and download it. Clients bind or send
 * actions that reach download, selectCache, mergeCache and deleteCachedFile. Those calls start
 * FileDownloader, AudioCacheLoader, AudioCacheSaver or AudioCacheUpdater by intent. Replies come
 * back as local broadcasts to four inner receivers, which update item states, rebroadcast under
 * AudioCache actions and release one foreground hold per finished download. A static registry lets
 * a map be found by file name. Comparing lastChangeTime with lastSaveTime decides whether a save
 * is due, and a save is started when the last active download ends and on destroy.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheStatusCallback so that one client listener, set through setCacheStatusListener,
 * receives the status changes of whichever map is in use.
 */
public class AudioCacheService extends Service implements CacheStatusCallback
{
    /**
     * Registry of maps by cache file name. It is static, so it outlives any one service instance.
     * It is null until the first registerMap call with a non-empty name, and until then findMap
     * returns null.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Used to post download progress under the same notification id that startForeground uses,
     * which updates the foreground notification in place.
     */
    private NotificationManager notificationManager;
    LocalBroadcastManager broadcastManager;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Number of foreground holds taken. showForeground adds one for each download that starts, and
     * the receivers subtract one when a download finishes. The count is clamped at zero, and
     * reaching zero triggers saveIfChanged and stopForeground.
     */
    private int activeDownloads;
    /**
     * URLs of downloads started here that have not finished yet. The set is set back to null once
     * its last entry is removed, so every reader checks for null. download uses it to refuse
     * duplicates, and the receivers use it to decide whether a finish releases a foreground hold.
     */
    private Set<String> pendingDownloads;

    /**
     * Start time of the last save that completed, copied from the TIMESTAMP echoed in SAVED.
     * Example: a change at 100, a save started at 120 and another change at 130 leave lastSaveTime
     * at 120, so 130 > 120 still reads as unsaved.
     */
    private long lastSaveTime;
    /**
     * Stamped on every item status change and after each load or merge. A save is due only while
     * this is strictly later than lastSaveTime.
     */
    private long lastChangeTime;

    /**
     * Name of the save in flight, or empty when none. Saver replies for other names are ignored,
     * and a second save of the same name is skipped while this is set.
     */
    private String savingFile;
    /**
     * Name of the non-merge load in flight, or empty. Loader CANCELLED, ERROR and FILE_NOT_FOUND
     * replies are matched against it.
     */
    private String loadingFile;
    /**
     * File to load once the running save ends. Every saver outcome loads it and then clears it to
     * empty.
     */
    private String queuedFile;
    /**
     * Name the in-use map belongs to, or empty when none has been selected. It is sent as
     * AUDIO_CACHE_FILENAME with each download and cancel request so that replies can be matched
     * back to it.
     */
    private String currentFile;
    /**
     * The map in use. switchMap and a merge replace it, and onDestroy sets it to null, which is
     * why most public methods check it for null first.
     */
    private AudioCacheMap cache;
    /**
     * Built lazily once and shared by every notification, so a field a caller does not set keeps
     * the value from the previous build.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The client listener. cacheStatusListener forwards each change to it after broadcasting
     * STATUS_CHANGE.
     */
    private CacheStatusCallback.CacheStatusListener statusListener;

    /**
     * Each call takes one more hold in activeDownloads. Calling startForeground again with the
     * same id replaces the notification rather than adding another one.
     */
    private void showForeground(Notification notification)
    {
        activeDownloads += 1;
        this.startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Capacity passed to every AudioCacheMap this service creates.
     */
    static int defaultCacheSize()
    {
        return 1024;
    }

    /**
     * Fields with initializers, deleteListener and cacheStatusListener included, are assigned
     * before this body runs, so the new map gets a non-null delete listener. Its status listener
     * is attached later, in onCreate. The empty names keep the equals checks from meeting null.
     */
    public AudioCacheService()
    {
        currentFile = "";
        queuedFile = "";
        cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
    }

    /**
     * Ignores a null or empty name. A null cache removes the entry for that name instead of
     * storing it, so callers use this call both to register and to unregister.
     */
    public static void registerMap(String filename, AudioCacheMap cache)
    {
        if (filename != null && filename.length() > 0)
        {
            if (cacheMaps == null)
            {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null)
            {
                if (cache != null)
                {
                    cacheMaps.put(filename, cache);
                }
                else
                {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, for a name never registered, or when nothing has been
     * registered yet.
     */
    public static AudioCacheMap findMap(String filename)
    {
        AudioCacheMap result = null;
        if (filename != null && filename.length() > 0 && cacheMaps != null)
        {
            result = cacheMaps.get(filename);
        }
        return result;
    }

    /**
     * Writes the flag "notfound_" plus the name to the private preferences file
     * "AudioCacheService", which mergeCache reads to skip the file. apply writes the change
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename)
    {
        if (filename != null && filename.length() > 0)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null)
                {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Does nothing for an empty name, a null map, or a name that is already being saved. The map
     * is registered under the name first, because the saver intent carries only the name. The
     * saver is started as a foreground service.
     */
    private void startSave(String filename, AudioCacheMap cache)
    {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerMap(filename, cache);
            intent.putExtra("com.example.player.extra.FILENAME", filename);
            // Set before the start so that the SAVED, CANCELLED or ERROR reply can be matched to
            // this save.
            savingFile = filename;
            // SAVED stamps lastSaveTime with this start time, so changes made while the save runs
            // still count as unsaved.
            intent.putExtra("com.example.player.extra.TIMESTAMP", System.currentTimeMillis());
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * If no map is registered under the name, a fresh empty map becomes current and a load is
     * requested. When LOADED then arrives for this file, switchMap runs again with load true and
     * takes whatever map is registered by then. If a map is found, it is rewired to this service's
     * listeners, and with load true the entries of the map in use are merged into it through
     * mergeFrom before it replaces cache.
     */
    private void switchMap(String filename, boolean load)
    {
        AudioCacheMap map = findMap(filename);
        if (map == null)
        {
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cache.statusListener = cacheStatusListener;
            registerMap(filename, cache);
            loadFile(filename);
        }
        else
        {
            // Rewired so that deletions and status changes on this map reach this service, even if
            // another instance attached its own listeners earlier.
            map.deleteListener = deleteListener;
            map.statusListener = cacheStatusListener;
            if (load && cache != null && map != cache)
            {
                map.mergeFrom(cache);
            }
            cache = map;
        }
        currentFile = filename;
    }

    /**
     * By Android's rules, returning true makes the system call onRebind, rather than onBind, when
     * clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // All clients have unbound with unbindService()
        return true;
    }

    /**
     * Registers each receiver with LocalBroadcastManager only while its field is null, so a
     * receiver is never registered twice.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtils.init(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O, a notification needs an existing channel. The id "audio_cache" matches
        // the one used in getNotificationBuilder. The channel is low importance, hidden on the
        // lock screen, and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel mChannel = new NotificationChannel("audio_cache", name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The constructor normally leaves a map here. This replaces it only if it is null or the
        // EMPTY map, and then attaches the status listener, which the constructor's map does not
        // get.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        cache.statusListener = cacheStatusListener;

        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.player.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.player.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.player.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.player.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.player.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.player.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.player.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.player.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Cleared so that no stale name blocks the first save. The same is done for
                // loadingFile below.
                savingFile = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.player.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.player.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.player.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.player.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFile = "";
            }
        }
        if (updaterReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.player.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.player.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.player.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
            {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are unregistered before the save starts, so no replies reach this instance while
     * it tears down, and the SAVED reply for this last save is never handled here. savingFile has
     * just been cleared, so the save is not skipped as a duplicate.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null)
        {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // The map stays in the static registry after the save, so its listeners are detached to
        // stop it calling into this destroyed service.
        if (cache != null)
        {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Dispatches on the intent's action. Results are not returned here; they arrive later as
     * broadcasts from the helper services.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();
        if (action.equals("com.example.player.AudioCache.action.START"))
        {
            // start service
        }
        else if (action.equals("com.example.player.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
            // With no FILENAME extra, falls back to currentFile. If both are empty, startSave
            // ignores the request.
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0)
            {
                filename = currentFile;
            }
            // With ONLY_IF_CHANGED set, saves only when a change is newer than the last completed
            // save. Without it, the save always runs.
            if (!intent.getBooleanExtra("com.example.player.extra.ONLY_IF_CHANGED", false) ||
                hasChangedSinceSave())
            {
                saveCache(filename);
            }
        }
        else if (action.equals("com.example.player.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0)
            {
                filename = currentFile;
            }
            // The result arrives in AudioCacheLoaderReceiver, and a LOADED reply is applied only
            // if this name equals currentFile at that time.
            loadFile(filename);
        }
        else if (action.equals("com.example.player.AudioCache.action.SET_ITEM"))
        {
            // nothing to do
        }
        else if (action.equals("com.example.player.AudioCache.action.DOWNLOAD"))
        {
            String uri = intent.getStringExtra("com.example.player.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.player.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.player.extra.AUTOPLAY", false);
            PendingIntent pi = intent.getParcelableExtra("com.example.player.extra.AUTOPLAY_INTENT");
            // Returns the same result download gives a bound client. The return value is dropped
            // here.
            download(uri, overwrite, autoplay, pi);
        }
        else if (action.equals("com.example.player.AudioCache.action.DELETE"))
        {
            String uri = intent.getStringExtra("com.example.player.extra.FROM_URI");
            deleteCachedFile(uri);
        }
        // START_NOT_STICKY asks the system not to recreate the service after it is killed just to
        // redeliver nothing.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Saves the current map under currentFile only when hasChangedSinceSave is true. An empty
     * currentFile makes startSave do nothing.
     */
    private void saveIfChanged()
    {
        if (hasChangedSinceSave())
        {
            startSave(currentFile, cache);
        }
    }

    /**
     * ArraySet keeps each URL once, so adding a URL that is already pending changes nothing.
     */
    private void addPending(String uri)
    {
        if (pendingDownloads == null)
        {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * The comparison is strict, so equal stamps, including both still at their initial zero, count
     * as saved.
     */
    private boolean hasChangedSinceSave()
    {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * AudioCacheMap reports each file deletion here. A success goes out as DELETED with the URL
     * and file name, and a failure goes out as ERROR with a localized message.
     */
    private AudioCacheMap.CacheDeleteListener deleteListener = new AudioCacheMap.CacheDeleteListener()
    {
        @Override
        public final void onDeleted(String url, String filename, boolean result)
        {
            if (result)
            {
                broadcastDeleted(url, filename);
            }
            else
            {
                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, filename));
            }
        }
    };

    /**
     * Channel "audio_cache" is created in onCreate on Android O and later. The builder is ongoing,
     * alerts only once and hides its timestamp. Callers overwrite the content text, and the
     * progress callback also sets the bar.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                                        .setContentTitle(getString(R.string.status_downloading))
                                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                                        .setSmallIcon(android.R.drawable.stat_sys_download)
                                        .setTicker("")
                                        .setOnlyAlertOnce(true)
                                        .setOngoing(true)
                                        .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Handles replies only for the name in savingFile. Each of the three outcomes clears
     * savingFile and then starts the load held in queuedFile, if there is one.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.player.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    // The stamp is the start time sent by startSave, so changes made during the
                    // save stay newer than it. A missing extra yields 0, which leaves any recorded
                    // change counted as unsaved.
                    lastSaveTime = intent.getLongExtra("com.example.player.extra.TIMESTAMP", 0);
                    broadcastSaved(filename);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0)
                    {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            }
            else if ("com.example.player.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0)
                    {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            }
            else if ("com.example.player.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    broadcastError();
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0)
                    {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles two kinds of reply. Those with MERGE_AND_DELETE set come from mergeCache, and the
     * rest come from loadFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.player.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                if (filename != null && filename.length() > 0)
                {
                    if (intent.getBooleanExtra("com.example.player.extra.MERGE_AND_DELETE", false))
                    {
                        // A merge reply for the current file is ignored. So is one whose map is
                        // not registered, in which case nothing is deleted or broadcast.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFile))
                        {
                            AudioCacheMap map = findMap(filename);
                            if (map != null)
                            {
                                if (map != null)
                                {
                                    map.deleteListener = deleteListener;
                                    map.statusListener = cacheStatusListener;
                                    // The merged file's map absorbs the entries of the map in use
                                    // and becomes current. It is then re-registered under
                                    // currentFile, so the combined data is saved under the current
                                    // name.
                                    if (map != cache && cache != null)
                                    {
                                        map.mergeFrom(cache);
                                    }
                                    cache = map;
                                    registerMap(currentFile, cache);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The file is deleted in the background once its
                                // entries live in the current map.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists())
                                {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener()
                                    {
                                        @Override
                                        public void onResult(boolean success)
                                        {
                                            // the merged file's deletion result is not reported
                                        }
                                    });
                                    task.execute(path);
                                }
                                // Flagging the name and dropping it from the registry stop
                                // mergeCache from loading it again. The change stamp makes the
                                // next saveIfChanged write the combined map.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 && cacheMaps != null)
                                {
                                    cacheMaps.remove(filename);
                                }
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    }
                    else if (filename.equals(currentFile))
                    {
                        // Applied only while the file is still current, so a load that finishes
                        // after the user has switched files is ignored. switchMap with load true
                        // merges the provisional map into the loaded one.
                        switchMap(filename, true);
                        if (filename.equals(queuedFile))
                        {
                            queuedFile = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    }
                }
            }
            else if ("com.example.player.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile))
                {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            }
            else if ("com.example.player.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                // A merge source that is missing is only flagged, so later merges skip it, and
                // nothing is broadcast. A missing file from a normal load goes out as an error.
                if (intent.getBooleanExtra("com.example.player.extra.MERGE_AND_DELETE", false))
                {
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFile))
                {
                    broadcastError();
                    loadingFile = "";
                }
            }
            else if ("com.example.player.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                final String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
                // Errors from merge loads are dropped without a broadcast.
                if (!intent.getBooleanExtra("com.example.player.extra.MERGE_AND_DELETE", false) &&
                    filename != null && filename.equals(loadingFile))
                {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheUpdater, which FileDownloaderReceiver starts for downloads
     * tagged with a file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.player.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    final String path = intent.getStringExtra("com.example.player.extra.PATH");
                    // The AUTOPLAY extras are present when FileDownloaderReceiver copied the
                    // downloader's extras into the updater request. A PendingIntent that has been
                    // cancelled is skipped.
                    if (intent.getBooleanExtra("com.example.player.extra.AUTOPLAY", false))
                    {
                        PendingIntent pi = intent.getParcelableExtra("com.example.player.extra.AUTOPLAY_INTENT");
                        if (pi != null)
                        {
                            try
                            {
                                pi.send();
                            }
                            catch(PendingIntent.CanceledException e)
                            {
                                // just drop it
                            }
                        }
                    }
                    // The hold is released only if the key is still pending. Example: a download
                    // tagged "a" finishes while "b" is current. If "b"'s map has the key,
                    // FileDownloaderReceiver already released it, and this only rebroadcasts. If
                    // not, the key is still pending and is released here.
                    if (isPending(key))
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads -= 1;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else
                    {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.example.player.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    if (isPending(key))
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads -= 1;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.example.player.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.KEY");
                if (key !=null && key.length() > 0)
                {
                    if (isPending(key))
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads -= 1;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a URL whose file already exists, with its path under TO_PATH, so the caller can use
     * it without downloading.
     */
    private void broadcastAlreadyInCache(String uri, String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FROM_URI", uri);
        intent.putExtra("com.example.player.extra.TO_PATH", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String key, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FROM_URI", key);
        intent.putExtra("com.example.player.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The bare ERROR carries an empty FILE and no message. broadcastErrorMessage below sends the
     * same action with the key and a message.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String key, String message)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.example.player.extra.FILE", key);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns false when nothing is pending or the key is null, so callers need not check either.
     */
    final boolean isPending(String key)
    {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    final void broadcastDeleted(String key, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FROM_URI", key);
        intent.putExtra("com.example.player.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The AUDIO_CACHE_FILENAME tag is the currentFile value when the download or cancel was
     * requested. A reply is handled when it is tagged with the current file or when the map in use
     * has the URL, so a download still counts after a switch to a map that also lists it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.example.player.extra.AUDIO_CACHE_FILENAME");
            boolean taggedWithCurrentFile = filename != null && filename.equals(currentFile);
            if ("com.example.player.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    // The map in use is dereferenced here without a null check, so this receiver
                    // relies on cache being set while it is registered.
                    if (taggedWithCurrentFile || cache.hasItem(key))
                    {
                        String path = intent.getStringExtra("com.example.player.extra.TO_PATH");

                        // actions
                        cache.setState(key, CacheItem.CacheItemState.DOWNLOADING);

                        // pendingDownloads should contain the key here, just make sure
                        addPending(key);
                        // broadcast
                        broadcastDownloading(key, path);
                    }
                }
            }
            if ("com.example.player.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (taggedWithCurrentFile || cache.hasItem(key))
                    {
                        String path = intent.getStringExtra("com.example.player.extra.TO_PATH");

                        // actions
                        cache.setCached(key, true);
                        // The cached flag is set before the state, so a listener reacting to
                        // DOWNLOADED already sees the item as cached.
                        cache.setState(key, CacheItem.CacheItemState.DOWNLOADED);

                        if (intent.getBooleanExtra("com.example.player.extra.AUTOPLAY", false))
                        {
                            PendingIntent pi = intent.getParcelableExtra("com.example.player.extra.AUTOPLAY_INTENT");
                            if (pi != null)
                            {
                                try
                                {
                                    pi.send();
                                }
                                catch(PendingIntent.CanceledException e)
                                {
                                    // just drop it
                                }
                            }
                        }

                        // Decided before the key leaves pendingDownloads, because afterwards
                        // isPending would always be false.
                        boolean release = taggedWithCurrentFile || isPending(key);

                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }

                        // broadcast
                        broadcastDownloaded(key, path);

                       if (release)
                        {
                            activeDownloads -= 1;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download tagged with another, non-empty file is handed to
                    // AudioCacheUpdater as SET_DOWNLOADED for that file, carrying the original
                    // extras plus KEY and PATH. A download started with no current file has an
                    // empty tag and is not forwarded.
                    if (!taggedWithCurrentFile)
                    {
                        final String path = intent.getStringExtra("com.example.player.extra.TO_PATH");
                        if (filename != null && filename.length() > 0 && key != null && key.length() > 0 && path != null && path.length() > 0)
                        {
                            Intent updaterIntent = new Intent("com.example.player.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null)
                            {
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.example.player.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.example.player.extra.KEY", key);
                            updaterIntent.putExtra("com.example.player.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }
            else if ("com.example.player.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (taggedWithCurrentFile || cache.hasItem(key))
                    {
                        long progress = intent.getLongExtra("com.example.player.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.example.player.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.example.player.extra.TO_PATH");
                        String name = "";
                        if (path != null)
                        {
                            // Shows only the file name. "/data/x/song.mp3" shows "song.mp3", a
                            // backslash is used when there is no slash, and a path with neither
                            // separator is shown whole.
                            int i = path.lastIndexOf('/');
                            if (i < 0)
                            {
                                i=path.lastIndexOf('\\');
                            }
                            if (i >= 0)
                            {
                                name = path.substring(i+1);
                            }
                            else
                            {
                                name = path;
                            }
                        }
                        // setProgress takes ints, so the byte counts are narrowed. Counts past
                        // Integer.MAX_VALUE do not fit. A total of 0, which is also the default
                        // when the extra is missing, gives a bar with no range.
                        Notification notification = getNotificationBuilder()
                                .setContentText(name)
                                .setProgress((int)total, (int)progress, false)
                                .build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            else if ("com.example.player.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (taggedWithCurrentFile || cache.hasItem(key))
                    {
                        // actions
                        cache.setState(key, CacheItem.CacheItemState.CANCELLED);

                        // Only a download tagged with the current file or still pending gives back
                        // a hold. Otherwise the state change alone is recorded.
                        boolean release = taggedWithCurrentFile || isPending(key);
                        if (release)
                        {
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty())
                                {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads -= 1;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if ("com.example.player.FileDownloader.broadcast.ERROR".equals(action))
            {
                final String key = intent.getStringExtra("com.example.player.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (taggedWithCurrentFile || cache.hasItem(key))
                    {
                        // actions
                        cache.setState(key, CacheItem.CacheItemState.ERROR);

                        final String message = intent.getStringExtra("com.example.player.extra.ERROR_MESSAGE");
                        // A downloader message is passed on with the URL under FILE. Without one,
                        // the bare error broadcast is sent.
                        if (message != null && message.length() > 0)
                        {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.example.player.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.example.player.extra.ERROR_MESSAGE", message);
                            errorIntent.putExtra("com.example.player.extra.FILE", key);
                            broadcastManager.sendBroadcast(errorIntent);
                        }
                        else
                        {
                            broadcastError();
                        }

                        boolean release = taggedWithCurrentFile || isPending(key);
                        if (release)
                        {
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty())
                                {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads -= 1;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports that a URL has started downloading, with its target path, to local listeners.
     */
    private void broadcastDownloading(String from, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.player.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.player.extra.FROM_URI", from);
        intent.putExtra("com.example.player.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder wrapping this service, through which clients call the
        // public methods directly.
        return new ServiceBinder<>(this);
    }

    /**
     * Saves the map in use under the given name, using startSave's checks.
     */
    private void saveCache(String filename)
    {
        startSave(filename, cache);
    }

    /**
     * A request for the name already loading is ignored. loadingFile is set so that replies can be
     * matched. Unlike a save, the loader is started with startService, not as a foreground
     * service.
     */
    final void loadFile(String filename)
    {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFile))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.example.player.extra.FILENAME", filename);
            loadingFile = filename;
            startService(intent);
            if (filename.equals(queuedFile))
            {
                queuedFile = "";
            }
        }
    }

    /**
     * filename must not be null. Before switching away from a current file, that file is
     * registered and saved, and the switch does not merge, so the old entries stay with the old
     * file. With no current file, the new map takes in the map in use.
     */
    public final void selectCache(String filename)
    {
        if (filename.length() > 0)
        {
            if (cache != null)
            {
                if (filename.equals(currentFile))
                {
                    // nothing to do
                    return;
                }
                // With no current file, the map in use, which may hold entries added before any
                // file was chosen, is merged into the selected one.
                if (currentFile == null || currentFile.length() <= 0)
                {
                    switchMap(filename, true);
                    return;
                }
                // keep the current map registered and save it before switching
                registerMap(currentFile, cache);
                saveCache(currentFile);
            }
            // Also reached when cache is null, switching without any save.
            switchMap(filename, false);
        }
    }

    /**
     * filename must not be null. Files flagged not found and the current file are skipped. The
     * loader's reply arrives in AudioCacheLoaderReceiver with MERGE_AND_DELETE set.
     */
    public final void mergeCache(String filename)
    {
        if (filename.length() > 0)
        {
            // A name flagged by markNotFound, after an earlier merge or a missing file, is never
            // requested again.
            boolean notFound = false;
            if (filename.length() > 0)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sharedPreferences != null)
                {
                    notFound = sharedPreferences.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound && !filename.equals(currentFile))
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.player.extra.FILENAME", filename);
                intent.putExtra("com.example.player.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Returns an empty string when no map is in use.
     */
    public final String getCacheDirectory()
    {
        String result = "";
        if (cache != null)
        {
            result = cache.getDirectory();
        }
        return result;
    }

    // downloads a file without overwriting and without autoplay
    public final boolean download(String url)
    {
        return download(url, false, false, null);
    }

    /**
     * Returns true if the URL is already pending, already cached with its file on disk, or just
     * handed to FileDownloader. Returns false with no map, an empty URL or no network. A cached
     * entry whose file has gone falls through to a fresh download.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent pi)
    {
        if (isPending(url))
        {
            // no dupes on queue
            return true;
        }

        if (cache != null && url != null && url.length() > 0)
        {
            // file is already cached: mark it ready and stop here
            if (!overwrite && cache.isCached(url))
            {
                String filename = cache.getFilePath(url);
                // Relies on getFilePath returning a non-null path for a cached URL.
                if (new File(filename).exists())
                {
                    cache.setState(url, CacheItem.CacheItemState.READY);
                    broadcastAlreadyInCache(url, filename);
                    return true;
                }
            }
            if (NetworkUtils.isAvailable())
            {
                // Counted only for a download that starts; the receivers release it when it ends.
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();

                // The hold is taken before the request goes out, so a reply arriving before the
                // function returns still finds a count to release.
                showForeground(notification);

                cache.setState(url, CacheItem.CacheItemState.QUEUED);
                File directory = new File(cache.getDirectory());
                // The result of mkdirs is ignored. It is also false when the directory already
                // exists.
                directory.mkdirs(); // just ensure dir

                // because the filename is computed in cache,
                // we need to set it here, too.
                String filename = cache.createFileName(url);
                cache.setFileName(url, filename);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.example.player.extra.FROM_URI", url);
                String path = cache.getFilePath(url);
                intent.putExtra("com.example.player.extra.TO_PATH", path);
                intent.putExtra("com.example.player.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.example.player.extra.AUTOPLAY", autoplay);
                // Tags the request with the current file, which FileDownloaderReceiver compares
                // against currentFile when replies arrive.
                intent.putExtra("com.example.player.extra.AUDIO_CACHE_FILENAME", currentFile);
                intent.putExtra("com.example.player.extra.TIMESTAMP", System.currentTimeMillis());
                if (pi != null)
                {
                    intent.putExtra("com.example.player.extra.AUTOPLAY_INTENT", pi);
                }
                // overwrite only bypasses the cached-file check above. The downloader is always
                // sent false.
                intent.putExtra("com.example.player.extra.OVERWRITE", false);

                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.example.player.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

                this.startService(intent);

                // Added after the start. A duplicate call made before this line is not caught by
                // the isPending check.
                addPending(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the URL is cached in the map in use and the network is available, even
     * if the file is already gone. A missing file only resets the flags, with no broadcast.
     */
    public final boolean deleteCachedFile(final String url)
    {
        // returns true when the cached entry was handled here
        if (cache != null && url != null && url.length() > 0 && NetworkUtils.isAvailable() && cache.isCached(url))
        {
            final String filename = cache.getFilePath(url);
            if (filename != null && filename.length() > 0)
            {
                File file = new File(filename);
                if (file.exists())
                {
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        @Override
                        public void onResult(boolean success)
                        {
                            if (success)
                            {
                                // cache is read when the delete result arrives, so the flags
                                // change on whichever map is in use at that moment.
                                cache.setCached(url, false);
                                cache.setState(url, CacheItem.CacheItemState.READY);
                                broadcastDeleted(url, filename);
                            }
                            else
                            {
                                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, filename));
                            }
                        }
                    });
                    task.execute(filename);
                }
                else
                {
                    // file is no longer there
                    cache.setCached(url, false);
                    cache.setState(url, CacheItem.CacheItemState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * These lookups answer false or an empty string when no map is in use, for example after
     * onDestroy.
     */
    public final boolean hasItem(String url)
    {
        final boolean result;
        if (cache != null)
        {
            result = cache.hasItem(url);
        }
        else
        {
            result = false;
        }
        return result;
    }

    public final boolean isCached(String url)
    {
        final boolean result;
        if (cache != null)
        {
            result = cache.isCached(url);
        }
        else
        {
            result = false;
        }
        return result;
    }

    public final String getFilePath(String url)
    {
        final String result;
        if (cache != null)
        {
            result = cache.getFilePath(url);
        }
        else
        {
            result = "";
        }
        return result;
    }

    public final String getFileName(String url)
    {
        final String result;
        if (cache != null)
        {
            result = cache.getFileName(url);
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The state change comes later, when
     * FileDownloader's CANCELLED reply reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String url)
    {
        if (cache != null && url != null && url.length() > 0)
        {
            CacheItem.CacheItemState status = cache.getState(url);
            if (status == CacheItem.CacheItemState.QUEUED || status == CacheItem.CacheItemState.DOWNLOADING)
            {
                Intent intent = new Intent("com.example.player.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.example.player.extra.FROM_URI", url);
                intent.putExtra("com.example.player.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.example.player.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(intent);
            }
        }
    }

    /**
     * These setters pass through to the map in use and do nothing when there is none. A change
     * that fires the status listener also marks the cache as changed.
     */
    public final void setStatus(String url, int status)
    {
        if (cache != null)
        {
            cache.setStatus(url, status);
        }
    }

    public final void setCached(String url, boolean status)
    {
        if (cache != null)
        {
            cache.setCached(url, status);
        }
    }

    public final void setState(String url, CacheItem.CacheItemState status)
    {
        if (cache != null)
        {
            cache.setState(url, status);
        }
    }

    public final void setStatus(String url, int status, CacheItem.CacheItemState downloadStatus)
    {
        if (cache != null)
        {
            cache.setStatus(url, status, downloadStatus);
        }
    }

    /**
     * Returns CacheItem.empty() rather than null when no map is in use.
     */
    public final CacheItem getItem(String url)
    {
        if (cache != null)
        {
            return cache.getItem(url);
        }
        return CacheItem.empty();
    }

    /**
     * Holds one client listener. A new call replaces the old one, and null stops forwarding.
     */
    @Override
    public final void setCacheStatusListener(CacheStatusCallback.CacheStatusListener listener)
    {
        statusListener = listener;
    }

    /**
     * Attached to every map this service makes current. Each change stamps lastChangeTime, so the
     * next saveIfChanged writes the map, broadcasts STATUS_CHANGE with the state's enum name and
     * the URL under FILE, and then forwards the change to the client listener.
     */
    private CacheStatusCallback.CacheStatusListener cacheStatusListener = new CacheStatusCallback.CacheStatusListener()
    {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheItemState state)
        {
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.example.player.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.example.player.extra.STATUS", state.name());
            intent.putExtra("com.example.player.extra.FILE", key);
            broadcastManager.sendBroadcast(intent);
            if (statusListener != null)
            {
                statusListener.onStatusChanged(key, state);
            }
        }
    };

}
