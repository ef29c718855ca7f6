/*
 * Records one finished download in a cache map and saves it, on a foreground IntentService worker
 * thread. The map comes from AudioCacheService.findMap. If none is registered, it is read from the
 * file, or created empty when the file is missing, and then registered so later requests reuse it.
 * The entry is marked cached and DOWNLOADED under the download's file name, and the whole map is
 * written with AudioCacheSaver.write.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download (KEY, PATH) in the map of the cache file AUDIO_CACHE_FILENAME, which
 * need not be the current one, and saves that file. Broadcasts SAVED, or ERROR, with the request's
 * extras.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.player.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.example.player.extra.KEY");
        String path = intent.getStringExtra("com.example.player.extra.PATH");
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.findMap(filename);
            if (map == null) {
                try {
                    map = AudioCacheLoader.read(this, filename);
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
                // Registration happens before the update, so if writing fails the registered map
                // still holds the change.
                AudioCacheService.registerMap(filename, map);
            }
            // Only the last segment of PATH is stored; full paths are rebuilt from getDirectory.
            map.setFileName(key, new File(path).getName());
            map.setCached(key, true);
            // setState calls the map's status listener, if one is set, on this worker thread.
            map.setState(key, CacheItem.CacheItemState.DOWNLOADED);
            AudioCacheSaver.write(this, filename, map);
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            FileDownloader.reply(intent, "com.example.player.AudioCacheUpdater.broadcast." + result));
    }
}
