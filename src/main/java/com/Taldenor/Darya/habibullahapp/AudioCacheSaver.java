/*
 * Saves a registered audio cache map from an IntentService that runs in the foreground. onCreate
 * enters the foreground before any request is handled. onHandleIntent looks the map up with
 * AudioCacheService.findMap and, if one exists, calls write, then broadcasts the reply
 * FileDownloader.reply builds from the request. write is shared with AudioCacheUpdater and fixes
 * the format that AudioCacheLoader.read reads back.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the map that AudioCacheService registered under FILENAME to the app's file of that name,
 * then broadcasts SAVED, or ERROR, with the request's extras.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this);
    }

    // A service started with startForegroundService has to enter the foreground.
    static void startForeground(Service service) {
        // AudioCacheUpdater calls this from its own onCreate, so both services post the same
        // notification id and channel.
        service.startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(service, "audio_cache")
            .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.findMap(filename);
        // A name with no registered map leaves ERROR and leaves the file untouched.
        String result = "ERROR";
        if (map != null) {
            try {
                write(this, filename, map);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            FileDownloader.reply(intent, "com.example.player.AudioCacheSaver.broadcast." + result));
    }

    // The entries, oldest use first, so that reading them back keeps their order.
    static void write(Context context, String filename, AudioCacheMap map) throws IOException {
        // Counting and iterating one copy keeps the count written first equal to the number of
        // records that follow.
        Map<String, CacheItem> entries = map.entries();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                // Null is written as an empty string, which read turns back into null.
                out.writeUTF(item.fileName != null ? item.fileName : "");
                out.writeBoolean(item.cached);
                out.writeUTF(item.state.name());
                out.writeInt(item.status);
            }
        }
    }
}
